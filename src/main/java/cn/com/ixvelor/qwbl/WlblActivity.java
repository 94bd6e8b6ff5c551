/*
 * Shows a paged, searchable list of Ssp_Qwbl entries inside a pull-to-refresh view, with a footer
 * row that loads the next page and a title-bar button that opens AddBlActivity. Every load,
 * whether first, search, refresh, more or after adding, starts a new thread running the one shared
 * WlblRunnable, after interrupting and dropping the previous thread. The protected fields act as
 * state shared with WlblHandler. The handler reads loadStateType, loadmoreCount and
 * newUpdateCount, and it changes pageNum, loadStateType and isLoadingmore. receiveInfoList is the
 * master list, and the adapter only sees it through forSafeNotifyDataSetChanged.
 */
package cn.com.ixvelor.qwbl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.kuozhan.pullDownView.PullDownView;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Constants;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class WlblActivity extends BaseActivity implements PullDownView.onPullDownViewUpdateListener {
	private WlblActivity context = WlblActivity.this;
	protected PullDownView pullDownView;
	protected ListView listView;
	protected WlblAdapter adapter;
	/**
	 * The adapter keeps its own copy of this list, so changes made here show on screen only after
	 * adapter.forSafeNotifyDataSetChanged is called.
	 */
	protected List<Ssp_Qwbl> receiveInfoList = new ArrayList<Ssp_Qwbl>();

	/**
	 * Compared against Constants.PAGE_COUNT by the footer click and by WlblHandler to decide
	 * whether another page may exist.
	 */
	protected int loadmoreCount = 0;// 加载了多少条新记录
	protected int newUpdateCount = 0;// 更新了多少条记录
	/**
	 * The footer raises this by one, pull-to-refresh and search set it back to 1, and WlblHandler
	 * lowers it again when a load-more fails.
	 */
	protected int pageNum = 1;// 页数，默认访问服务器加载第一页的数据
	protected boolean isLoadingmore = false;// 是否正在加载更多

	/**
	 * One runnable instance is shared by every thread that beginUpdateData starts.
	 */
	private WlblRunnable runnable = new WlblRunnable(this);
	protected WlblHandler handler = new WlblHandler(this);
	/**
	 * Holds only the most recently started thread; an earlier thread is referenced here until the
	 * next beginUpdateData replaces it.
	 */
	private Thread updateThread = null;

	protected int loadStateType;// 加载状态类型
	private TextView txtTitle;// 标题
	private LinearLayout llBack;// 返回键
	public View footview;
	private ImageButton imbCancleFocus;// 取消关注按钮
	private ImageButton addBtn;
	RelativeLayout rlLoadMore;// 加载更多布局(包含加载进度条布局和加载文本)
	TextView txtLoadMore;// 加载更多文本
	public String firstTime = "";
	protected String type = "cgdt";
	protected String content = "";
	private EditText souContent;
	private Button souSou;
	private LinearLayout typeline;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.wlbl_list);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		initUI();
		// The login user can be null; calltel then keeps its "" default.
		reportuser=SspApplication.getInstance().getLoginUser();
		if(reportuser!=null){
			calltel=reportuser.getCalltel();
		}
		souContent=(EditText)findViewById(R.id.soucontent);
		souSou=(Button)findViewById(R.id.sousou);
		// A search restarts the list with the typed text: it empties the list, goes back to the
		// first page and clears firstTime, as a return from the add screen also does.
		souSou.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				content=souContent.getText().toString();
				firstTime="";
				receiveInfoList.clear();
				pageNum=1;
				loadStateType=Constants.LOAD_TYPE_LOAD_DEFAULT;
				if("".equals(content)){
					isSelf="";
				}
				// A search for the user's own call number sets isSelf to "0"; any other text sets
				// it to "1".
				if(reportuser!=null&&content.equals(calltel)){
					isSelf="0";
				}else{
					isSelf="1";
				}
				beginUpdateData();
			}

		});
		
		// The first load runs straight away, with loadStateType already set to
		// LOAD_TYPE_LOAD_DEFAULT by initUI.
		beginUpdateData();
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);

		imbCancleFocus = (ImageButton) findViewById(R.id.set_title_saveButton);
		// The title bar's cancel-button slot is reused as the add button, with an add icon put in
		// its place.
		addBtn = (ImageButton) findViewById(R.id.set_title_cancelButton);
		addBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_input_add_1));
		txtTitle.setText("衢城趣事");
		llBack.setOnClickListener(btnBackClickListener);
		addBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent=new Intent(WlblActivity.this,AddBlActivity.class);
				// Request code 11 is the value that onActivityResult checks for.
				startActivityForResult(intent, 11);
			}
		});

		addBtn.setVisibility(View.VISIBLE);
		imbCancleFocus.setImageResource(R.drawable.cancle_focus);
		imbCancleFocus.setVisibility(View.VISIBLE);
		imbCancleFocus.setOnClickListener(btnCancleFocusClickListener);

		// 初始化控件
		pullDownView = (PullDownView) findViewById(R.id.main_pullDownView);
		listView = (ListView) findViewById(R.id.main_listView);
		pullDownView.setUpdateHandle(context);

		SharedPreferences sharedPreferences = getSharedPreferences("news_update_time",
				Context.MODE_PRIVATE);
		// WlblHandler writes this same key after each load. A value of 0 means nothing has been
		// saved yet, so the header falls back to the current time.
		long lDatetime = sharedPreferences.getLong(WlblActivity.class.getName(), 0);
		Date lastUpdateDate = null;
		if (lDatetime == 0) {
			lastUpdateDate = new Date(System.currentTimeMillis());
		} else {
			lastUpdateDate = new Date(lDatetime);
		}
		// The footer is added before setAdapter, an order that older Android ListView versions
		// require for footers.
		footview = LayoutInflater.from(context).inflate(R.layout.item_loadmore_view, null);
		rlLoadMore = (RelativeLayout) footview.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
		txtLoadMore = (TextView) footview.findViewById(R.id.item_loadmore_textView);
		footview.setOnClickListener(footViewClickListener);
		listView.addFooterView(footview);
		pullDownView.setUpdateDate(lastUpdateDate);
		adapter = new WlblAdapter(context);
		listView.setAdapter(adapter);

		// 初始化PullDownHeaderView
		pullDownView.setPulldownBeginLoading();
		// WlblHandler resets the pull-down header only while the state is LOAD_TYPE_LOAD_DEFAULT.
		loadStateType = Constants.LOAD_TYPE_LOAD_DEFAULT;// 设置加载状态为第一次加载
	}
	/**
	 * 返回事件
	 */
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * 加载更多信息事件
	 */
	private View.OnClickListener footViewClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A last batch under the page size of 7 means nothing is left, so 5 only shows the
			// toast while 7 asks for the next page.
			if (loadmoreCount < Constants.PAGE_COUNT) {
				Toast.makeText(context, "已经加载完毕，没有更多数据", Toast.LENGTH_SHORT).show();
			} else {
				isLoadingmore = true;
				rlLoadMore.setVisibility(View.VISIBLE);
				txtLoadMore.setText(R.string.doing_update);
				adapter.forSafeNotifyDataSetChanged();
				loadStateType = Constants.LOAD_TYPE_LOAD_MORE;// 加载更多
				pageNum++;
				beginUpdateData();
			}
		}
	};
	private Reportuser reportuser;
	private String calltel = "";
	protected String isSelf = "1";

	/**
	 * 取消关注事件
	 */
	private View.OnClickListener btnCancleFocusClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			new AlertDialog.Builder(context).setTitle("提示").setMessage("确定移除该功能模块吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					SharedPreferences sp = getSharedPreferences("main_menu_is_show",
							Context.MODE_PRIVATE);
					// Hides this module from the main menu by storing false under a key built from
					// MainAcitivity.text[8], and then closes this screen.
					sp.edit().putBoolean("main_menu_number:" + MainAcitivity.text[8], false).commit();
					finish();
				}
			}).setNegativeButton("取消", null).create().show();
		}
	};

	/**
	 * 开始后台线程更新信息
	 */
	private void beginUpdateData() {
		// interrupt only sets a flag on the older thread. That thread stops early only if
		// WlblRunnable checks the flag, so two loads can overlap.
		if (updateThread != null) {
			// 线程尚未结束
			Thread tempThread = updateThread;
			updateThread = null;
			tempThread.interrupt();
		}
		updateThread = new Thread(runnable);
		updateThread.start();
	}

	@Override
	public void onPullDownViewUpdate() {
		// The list and the search text are kept; WlblHandler sets the state back to
		// LOAD_TYPE_LOAD_DEFAULT when it gets LOAD_STATE_UPDATE_OK.
		loadStateType = Constants.LOAD_TYPE_UPDATE;// 下拉刷新
		pageNum = 1;
		beginUpdateData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This runs for any resultCode, so backing out of the add screen also clears the list and
		// reloads it.
		if(requestCode==11){
			firstTime="";
			receiveInfoList.clear();
			beginUpdateData();
		}
		
	}

}
