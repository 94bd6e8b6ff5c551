/*
 * Lists the user's own entries in a pull-to-refresh ListView that has a tap-to-load-more footer.
 * Every load sets pageNum and loadStateType first, then calls beginUpdateData(), which runs the
 * shared WlblRunnable2 on a fresh thread; WlblHandler2 is built with the same fragment. A delete
 * calls the "deleteQwbl" web method on its own thread and posts the outcome to delhandler.
 * delhandler closes the progress dialog, and on success it reloads from page 1.
 */
package cn.com.ixvelor.qwbl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.kuozhan.pullDownView.PullDownView;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.webservices.webservice;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class MyFragment extends Fragment implements PullDownView.onPullDownViewUpdateListener {

	LayoutInflater inflater;
	/**
	 * runnable and handler are each built around this fragment during field initialisation, before
	 * onCreateView runs.
	 */
	private MyFragment contexts = this;
	private WlblRunnable2 runnable = new WlblRunnable2(contexts);
	protected WlblHandler2 handler = new WlblHandler2(contexts);
	private Thread updateThread = null;
	
	protected PullDownView pullDownView;
	protected ListView listView;
	protected MyQwblAdapter adapter;

	protected int pageNum = 1;	
	protected String type = "cgdt";	
	protected int loadmoreCount = 0; // 表示已经加载了多少次更多
	
	protected boolean isLoadingmore = false;
	protected int loadStateType;
	protected int newUpdateCount = 0;
	
	protected String content = "";
	protected String isSelf = "";
	
	protected List<Ssp_Qwbl> receiveInfoList = new ArrayList<Ssp_Qwbl>();			/** 存放qwbl信息列表 */
	public View footview; 										/** 作为加载更多项的view */
	private SharedPreferences sp;
	
	/**
	 * Because this is static, every instance of the fragment shares it.
	 */
	public static String firstTime ="";
	
	private View.OnClickListener footViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A further page is requested only when loadmoreCount has reached
			// Constants.PAGE_COUNT; otherwise a toast says there is no more data.
			if (loadmoreCount < Constants.PAGE_COUNT){
				Toast.makeText(contexts.getActivity(), "已经加载完毕，没有更多数据", Toast.LENGTH_SHORT).show();
			}else{
				isLoadingmore = true;
				rlLoadMore.setVisibility(View.VISIBLE);
				txtLoadMore.setText(R.string.doing_update);
				adapter.forSafeNotifyDataSetChanged();
				// Each entry point sets its loadStateType (LOAD_TYPE_LOAD_DEFAULT,
				// LOAD_TYPE_UPDATE, LOAD_TYPE_LOAD_MORE) before starting an update.
				loadStateType = Constants.LOAD_TYPE_LOAD_MORE;
				pageNum++;
				beginUpdateData();
			}
		}
	};
	RelativeLayout rlLoadMore;
	TextView txtLoadMore;

	private ProgressDialog pd;
	Handler delhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed first, so it closes whether the delete succeeded or failed.
			if (pd.isShowing()) {
				pd.cancel();
			}
			switch (msg.what) {
			case 2:
				int status = (Integer) msg.obj;
				// Only a successful delete reloads the list, from its first page.
				if (status == 2) {
					Toast.makeText(contexts.getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
					pageNum = 1;
					loadStateType = Constants.LOAD_TYPE_LOAD_DEFAULT;
					beginUpdateData();
				}
				break;
			case 3:
				Toast.makeText(contexts.getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wlbl_list, container, false);
		sp = getActivity().getSharedPreferences("login_user_info", Context.MODE_PRIVATE);
		// isSelf becomes "0" only when a stored "calltel" is non-empty; otherwise it stays "".
		content = sp.getString("calltel", "");
		if (!content.equals(""))
		{
			 isSelf = "0";
		}
		pullDownView = (PullDownView) view.findViewById(R.id.main_pullDownView);
		listView = (ListView) view.findViewById(R.id.main_listView);
		pullDownView.setUpdateHandle(contexts);	// 给下拉刷新控件注册一个监听器
		long lDatetime = getActivity().getSharedPreferences("news_update_time", Context.MODE_PRIVATE).getLong(WlblActivity.class.getName(), 0);// 读取上次刷新的时间
		Date lastUpdateDate;
		// A stored time of 0 means no refresh has been saved yet, so the current time is shown
		// instead.
		if (lDatetime == 0) {
			lastUpdateDate = new Date(System.currentTimeMillis());
		} else {
			lastUpdateDate = new Date(lDatetime);
		}
		
		// 这里开始设置继续加载更多项
		footview = LayoutInflater.from(getActivity()).inflate(R.layout.item_loadmore_view, null);
		rlLoadMore = (RelativeLayout) footview.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
		txtLoadMore = (TextView) footview.findViewById(R.id.item_loadmore_textView);
		footview.setOnClickListener(footViewClickListener);
		// The footer is added before setAdapter, which ListView requires on older Android
		// releases.
		listView.addFooterView(footview);
		
		pullDownView.setUpdateDate(lastUpdateDate);
		adapter = new MyQwblAdapter(contexts);
		listView.setAdapter(adapter);
		pullDownView.setPulldownBeginLoading();
		loadStateType = Constants.LOAD_TYPE_LOAD_DEFAULT;
		// The dialog is built before the first load and before any delete can call pd.show().
		pd = new ProgressDialog(contexts.getActivity(), 0);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条风格，风格为圆形，旋转的
		pd.setTitle("请稍候");
		pd.setMessage("数据删除中...");
		pd.setCancelable(false);
		
		beginUpdateData();
		return view;
	}
	
	/**
	 * Any previous update thread is interrupted and dropped before a new one starts. Both threads
	 * share the same runnable instance.
	 */
	private void beginUpdateData() {
		if (updateThread != null) {
			Thread thread = updateThread;
			updateThread = null;
			thread.interrupt();
		}
		updateThread = new Thread(runnable);
		updateThread.start();
	}

	@Override
	public void onPullDownViewUpdate() { // 实现实体布局的监听接口的下拉刷新函数
		loadStateType = Constants.LOAD_TYPE_UPDATE; // 状态更新为刷新
		pageNum = 1;
		beginUpdateData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 11 is the only result that triggers a reload; all other codes are ignored.
		if (requestCode == 11) {
			// The anchor is cleared so that the new post is on the first page, which is loaded.
			firstTime = "";
			pageNum = 1;
			loadStateType = Constants.LOAD_TYPE_LOAD_DEFAULT;
			beginUpdateData();
		}
	}

	/**
	 * The spinner dialog is shown on the calling thread, and the network call then runs in the
	 * background.
	 */
	public void delMyQwbl(String qwblid) {
		pd.show();
		deleteQwbl(qwblid);
	}

	private void deleteQwbl(final String qwblid) {
		new Thread() {
			@Override
			public void run() {
				webservice webservice = new webservice(contexts.getActivity());
				boolean result = webservice.callFromweb("deleteQwbl", new String[] { "qwblId" }, new String[] { qwblid });
				if (result) {
					String resultString = webservice.getXmlString();
					// Only the exact reply "0" counts as success and sends what=2 with status 2.
					// Any other reply, or a failed call, sends what=3.
					if ("0".equals(resultString)) {
						Message msg = delhandler.obtainMessage(2);
						msg.obj = 2;
						msg.sendToTarget();
					} else {
						Message msg = delhandler.obtainMessage(3);
						msg.obj = 3;
						msg.sendToTarget();
					}
				} else {
					Message msg = delhandler.obtainMessage(3);
					msg.obj = 3;
					msg.sendToTarget();
				}
			}
		}.start();
	}

}
