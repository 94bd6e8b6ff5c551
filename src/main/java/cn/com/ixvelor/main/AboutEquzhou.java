/*
 * Shows a static "about" page for the app inside the shared custom title bar layout. onCreate
 * installs both layouts and then calls initUI, which looks up the views, hides the ones this page
 * does not use, and fills in the title and the long introduction from getNote. The software
 * version is read through GetSoftVersion and written into its view, but that view is left
 * invisible. Both the title bar's back area and the hardware back key close the page with the same
 * slide-out animation.
 */
package cn.com.ixvelor.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.huanying.GetSoftVersion;
import cn.com.ixvelor.ssp.quzhou.R;

public class AboutEquzhou extends BaseActivity {
	/**
	 * 标题栏
	 */
	private TextView txtTitle;
	private LinearLayout llBack;
	/**
	 * 菜单按钮（保存）
	 */
	private ImageButton imbMenu;
	/**
	 * Holds the activity itself; it is passed to GetSoftVersion and used to finish the page in
	 * onKeyDown.
	 */
	private AboutEquzhou context = this;
	private TextView txtVersion;
	private String version;
	private ProgressBar progressBar;

	/**
	 * Builds the introduction by appending one paragraph per feature, each ending in a newline so
	 * every feature starts on its own line in notetv; the result is never empty.
	 */
	private String getNote() {
		String note = "";
		note += "      “e通衢州”是衢州数字城管开发的一款融城市管理与便民服务于一体的手机APP软件，让市民参与城市管理，为市民提供各类公共服务信息，方便市民生活。\n";
		
		note += "    主要功能：\n";
		note += "      “我来爆料”：上报身边的城市问题，如井盖破损、路灯不亮、红绿灯故障等问题，但小区等物业管理范围除外。上报问题被立案的可得到一定的积分。\n";
		note += "      “找找车位”：查询市区停车泊位的实时情况并导航，包括市区停车场、路边停车位的地址、总数量、剩余数量、收费标准等信息。\n";

		note += "      “我要骑车”：查询市区公共自行车的情况，包括网点位置、总数量等信息。\n";

		note += "      “找公交车”：查询公交线路、搜索站点之间公交线路等。\n";

		note += "      “便民服务”：实时查询便民服务站点（如车类维修、钥匙配换、银行、餐饮、加油站等）的位置、联系方式等信息。\n";

		note += "      “找找公厕”：实时查询市区公厕位置等信息。\n";

		note += "      “机构分布”：查询政府机构的地点、热线号码等信息。\n";

		note += "      “城市动态”：实时发布最新的城市管理动态、城市管理政策等。\n";

		note += "      “预警预告”：发布数字城管发现的路面塌陷、井盖丢失、道路积水等安全警示信息，提醒市民注意安全；其他政府部门警示类通告。\n";

		note += "      “每日一题”：市民在线互动问答城市管理类题目，并给予一定的积分。\n";

		note += "      “法律法规”：查阅城市管理相关政策文件、法律法规等。\n";

		return note;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android rejects a window feature request made after content is set, so the custom title
		// is requested first and its layout is attached only after setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.about_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		// Runs after both layouts are in place because it looks up views from the title bar as
		// well as from the page content.
		initUI();

	}

	/**
	 * 返回按钮点击事件监听
	 */
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			AboutEquzhou.this.finish();
			// Called right after finish so the closing slide replaces the default transition;
			// onKeyDown repeats the same pair for the hardware back key.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};

	/**
	 * 初始化用户界面
	 */
	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);

		llBack.setOnClickListener(btnBackClickListener);
		txtTitle.setText("E通衢州");

		// The title bar layout is shared, so its save button and refresh progress bar are hidden
		// here because this page neither saves nor loads anything.
		imbMenu.setVisibility(View.GONE);

		progressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);
		progressBar.setVisibility(View.GONE);

		TextView aboutView = (TextView) findViewById(R.id.abouttv);

		aboutView.setVisibility(View.GONE);

		
		ImageView showimg = (ImageView) findViewById(R.id.showimg);
		showimg.setVisibility(View.GONE);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("E通衢州简介");
		
		TextView notetv = (TextView) findViewById(R.id.notetv);
		notetv.setText(getNote());
		
		TextView notefirst = (TextView) findViewById(R.id.notefirst);
		notefirst.setVisibility(View.GONE);
		notefirst.setTextSize(24.0f);
		
		TextView notesecond = (TextView) findViewById(R.id.notesecond);
		notesecond.setVisibility(View.GONE);		
		
		txtVersion = (TextView) findViewById(R.id.txt_version);
		GetSoftVersion gSoftVersion = new GetSoftVersion(context);
		version = gSoftVersion.getVersion();
		txtVersion.setText("软件版本V" + version);
		// INVISIBLE rather than GONE keeps the version line's space in the layout while its text
		// is not shown.
		txtVersion.setVisibility(View.INVISIBLE);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			context.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			// Returning true marks the back key as handled, so the default back handling does not
			// run after this finish; every other key goes to the superclass.
			flag = true;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}

		return flag;
	}
}
