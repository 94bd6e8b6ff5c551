/*
 * A fragment that lists entries in a pull-down list with a load-more footer. onCreateView builds
 * the list and footer and starts the first load. A pull-down restarts from page 1, the footer asks
 * for the next page, and request code 11 resets and reloads. Every load runs the shared
 * WlblRunnable1 on a new updateThread, and WlblHandler1 is built with this fragment.
 */
package cn.com.ixvelor.qwbl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.kuozhan.pullDownView.PullDownView;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Constants;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class AllFragment extends Fragment implements PullDownView.onPullDownViewUpdateListener {
	protected AllFragment context = this;
	protected PullDownView pullDownView;
	protected ListView listView;
	protected QwblAdapter adapter;

	protected List<Ssp_Qwbl> receiveInfoList = new ArrayList<Ssp_Qwbl>();

	/**
	 * The footer compares this count with Constants.PAGE_COUNT to decide whether another page may
	 * exist.
	 */
	protected int loadmoreCount = 0;
	protected int newUpdateCount = 0;

	/**
	 * A 1-based page number. A pull-down and request 11 reset it to 1, and each footer fetch
	 * increments it.
	 */
	protected int pageNum = 1;
	protected boolean isLoadingmore = false;

	private ImageButton addBtn;
	// 数据加载完成状态（成功与失败）
	protected int loadStateType;
	/**
	 * context is declared above, so it already holds this fragment when these two fields are
	 * built.
	 */
	private WlblRunnable1 runnable = new WlblRunnable1(context);
	protected WlblHandler1 handler = new WlblHandler1(context);
	private Thread updateThread = null;
	// 加载更多
	RelativeLayout rlLoadMore;
	TextView txtLoadMore;
	public String firstTime = "";
	protected String type = "cgdt";
	protected String content = "";
	public View footview;

	private EditText souContent;
	private Button souSou;
	private Reportuser reportuser;
	private String calltel = "";
	protected String isSelf = "1";
	private LinearLayout typeline;
	private ImageButton imbCancleFocus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wlbl_list, container, false);
		pullDownView = (PullDownView) view.findViewById(R.id.main_pullDownView);
		listView = (ListView) view.findViewById(R.id.main_listView);
		pullDownView.setUpdateHandle(context);
		// java.sql.Date extends java.util.Date and is the value handed to setUpdateDate.
		Date lastUpdateDate;
		// The stored time is read under WlblActivity's class name, where the handlers save it.
		// 0 means nothing was saved yet, so the current time is shown.
		long lDatetime = getActivity().getSharedPreferences("news_update_time", Context.MODE_PRIVATE)
				.getLong(WlblActivity.class.getName(), 0);
		if (lDatetime == 0) {
			lastUpdateDate = new Date(System.currentTimeMillis());
		} else {
			lastUpdateDate = new Date(lDatetime);
		}
		footview = LayoutInflater.from(getActivity()).inflate(R.layout.item_loadmore_view, null);
		rlLoadMore = (RelativeLayout) footview.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
		txtLoadMore = (TextView) footview.findViewById(R.id.item_loadmore_textView);
		footview.setOnClickListener(footViewClickListener);
		// The footer is added before setAdapter, because older ListView versions reject
		// addFooterView once an adapter is set.
		listView.addFooterView(footview);
		pullDownView.setUpdateDate(lastUpdateDate);
		adapter = new QwblAdapter(context.getActivity());
		listView.setAdapter(adapter);
		pullDownView.setPulldownBeginLoading();
		// Each entry point sets its own state before loading: LOAD_TYPE_LOAD_DEFAULT here,
		// LOAD_TYPE_UPDATE on pull-down, LOAD_TYPE_LOAD_MORE on load more.
		loadStateType = Constants.LOAD_TYPE_LOAD_DEFAULT;
		beginUpdateData();

		return view;
	}

	@Override
	public void onPullDownViewUpdate() {
		loadStateType = Constants.LOAD_TYPE_UPDATE;
		pageNum = 1;
		beginUpdateData();
	}

	/**
	 * Replaces any earlier load thread: it clears the old reference, interrupts that thread, and
	 * starts a new thread running the shared runnable.
	 */
	private void beginUpdateData() {
		if (updateThread != null) {
			Thread temp = updateThread;
			updateThread = null;
			temp.interrupt();
		}
		updateThread = new Thread(runnable);
		updateThread.start();
	}

	private View.OnClickListener footViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A count below PAGE_COUNT means the last page came back short, so a toast reports
			// that everything is loaded and nothing is fetched.
			if (loadmoreCount < Constants.PAGE_COUNT) {
				Toast.makeText(context.getActivity(), "已经加载完毕，没有更多数据", Toast.LENGTH_SHORT).show();
			} else {
				isLoadingmore = true;
				rlLoadMore.setVisibility(View.VISIBLE);
				txtLoadMore.setText(R.string.doing_update);
				// The adapter is handed the current list and refreshed before the next page is
				// requested.
				adapter.setReceiveInfoList(receiveInfoList);
				adapter.forSafeNotifyDataSetChanged();
				loadStateType = Constants.LOAD_TYPE_LOAD_MORE;
				pageNum++;
				beginUpdateData();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 11 clears the shown list and firstTime, then reloads the first page.
		case 11:
			firstTime = "";
			receiveInfoList.clear();
			pageNum = 1;
			loadStateType = Constants.LOAD_TYPE_LOAD_DEFAULT;
			beginUpdateData();

			break;
		}
	}
}
