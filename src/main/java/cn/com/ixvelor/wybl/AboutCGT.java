/*
 * Shows a fixed introduction to the city's digital urban management system under a custom title
 * bar. onCreate asks for the custom title, sets the page layout and the title layout, and only
 * then calls initUI. initUI finds views in both layouts and fills them with the texts from getNote
 * and getNote1. Leaving through the title bar's back area or the back key finishes the activity
 * with the same slide animation.
 */
package cn.com.ixvelor.wybl;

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

/**
 * 说明：数字城管描述
 */
public class AboutCGT extends BaseActivity {
	private TextView txtTitle;
	private LinearLayout llBack;
	private ImageButton imbMenu;
	private TextView txtVersion;
	/**
	 * A reference to this activity, handed to GetSoftVersion and used to finish on the back key.
	 */
	private AboutCGT context = AboutCGT.this;
	private String version;
	private ProgressBar progressBar;

	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Calling overridePendingTransition right after finish replaces the default exit
			// animation with a slide in from the left.
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		// setFeatureInt then installs the titlebar layout, whose views initUI looks up.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.about_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		this.initUI();
	}

	//获取软件说明内容
	private String getNote() {
		// Builds the text by joining four paragraphs, each opened with spaces as an indent and
		// closed with a newline.
		String noteString="";
		noteString +="      数字城管是应用现代数字技术，采用万米单元网格管理法和城市事部件管理法相结合的方式，再造城市管理流程，保证城市运行中出现的问题能够第一时间发现、第一时间处置、第一时间解决，建立分工明确、责任到位、反应快速、处置及时的城市管理新模式。数字城管体现了城市管理的新理念，构建多部门共同参与的“大城管”格局，最终实现“寓管理于服务、群众参与管理”的目标，提高城市管理精细化、科学化水平。\n";
		noteString +="      衢州市数字城管项目分两期实施，一期覆盖主城区和西区，二期覆盖衢江城区、绿色产业集聚区和巨化集团公司，面积共计76.05平方公里，涵盖16个街道63个社区（村），分为3529个单元网格，于2013年试运行，2014年正式运行。\n";
		noteString +="      数字城管平台管理模式为市指挥中心——二级平台——各级终端联动的模式。市数字城管工作领导小组统一领导全市数字城管工作。市数字城管指挥中心负责全市数字城管的规划建设、组织实施、指挥协调和监督考核工作，实施统一的信息采集、受理、派遣和核查工作。共建成二级平台9个、一级终端19个、二级平台下属终端56个，三级终端16个。同时整合公安“天网”视频监控、96310城市管理服务热线等城市管理资源，极大提高了城市管理效率。\n";
		noteString +="      数字城管管理公用设施、道路交通、市容环境、园林绿化、房屋建筑等7大类86小类283855件城市部件，市容环境、宣传广告、施工管理、突发事件、街面秩序等6大类69小类城市事件。\n";
		return noteString;
	}
	//获取软件说明建设目标
	private String getNote1() {
		String noteString="";
		noteString +="数字城管目标";
		return noteString;
	}
	
	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		txtTitle.setText("数字城管");
		// The menu button, progress bar, abouttv and showimg views are hidden, leaving the titles
		// and note texts in view.
		imbMenu.setVisibility(View.GONE);
		//隐藏进度条
		progressBar=(ProgressBar) findViewById(R.id.refresh_title_progressbar);
		progressBar.setVisibility(View.GONE);
		TextView tv=(TextView) findViewById(R.id.abouttv);
		tv.setVisibility(View.GONE);
		ImageView iv=(ImageView) findViewById(R.id.showimg);
		iv.setVisibility(View.GONE);
		((TextView) findViewById(R.id.title)).setText("数字城管简介");
		TextView notetv=(TextView) findViewById(R.id.notetv);
		notetv.setText(getNote());
		TextView notefirst=(TextView) findViewById(R.id.notefirst);
		notefirst.setText(getNote1());
		// A size given without a unit is read as scaled pixels, so 24 grows with the user's font
		// setting.
		notefirst.setTextSize(24);
		TextView notesecond=(TextView) findViewById(R.id.notesecond);
		notesecond.setText("第一时间发现问题\n第一时间处置问题\n第一时间解决问题\n");
		txtVersion = (TextView) findViewById(R.id.txt_version);
		GetSoftVersion gSoftVersion = new GetSoftVersion(context);
		version = gSoftVersion.getVersion();
		txtVersion.setText("软件版本V" + version);
		// INVISIBLE keeps the version line's space in the layout, unlike the GONE calls above, so
		// the notes do not shift.
		txtVersion.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnKeyCode = false;
		// The back key is consumed here and true is returned, so the default back handling does
		// not run, while other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			context.finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			returnKeyCode = true;
		} else {
			returnKeyCode = super.onKeyDown(keyCode, event);
		}
		return returnKeyCode;
	}
}
