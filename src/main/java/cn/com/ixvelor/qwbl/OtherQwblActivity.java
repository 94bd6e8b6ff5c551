/*
 * Shows one other user's posts, named by the phone and name in the launching Intent's "bundle"
 * extra, in a pull-down list with a tap-to-load-more footer. Every load, whether first, refresh or
 * next page, goes through beginUpdateData, which starts a QwblThread with pageNum, firstTime,
 * phone and loadStateType plus a fresh WlblHandler1. The handler reads a load_state code and a
 * serializable list from each message. By state, it replaces or appends to receiveInfoList,
 * refreshes the adapter, and saves the newest fbtime as the pull view's update time.
 * loadStateType, pageNum, firstTime and loadmoreCount are shared between the listeners and the
 * handler.
 */
package cn.com.ixvelor.qwbl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.kuozhan.pullDownView.PullDownView;
import cn.com.ixvelor.kuozhan.pullDownView.PullDownView.onPullDownViewUpdateListener;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Constants;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * 衢城趣事：查看他人发布的趣事列表
 */
public class OtherQwblActivity extends BaseActivity implements
		onPullDownViewUpdateListener {
	private Intent itIntent;
	private TextView title;
	private LinearLayout llBack;
	protected PullDownView pullDownView;
	protected ListView listView;
	/**
	 * Set when a load-more starts and cleared by the handler on success or no-more.
	 */
	protected boolean isLoadingmore = false;
	/**
	 * Size of the list from the last successful first load; fewer than Constants.PAGE_COUNT means
	 * that page was short and nothing more exists.
	 */
	protected int loadmoreCount = 0;
	protected int newUpdateCount = 0;
	protected QwblAdapter adapter;
	/**
	 * 1-based page for the next request; refresh resets it to 1, load-more increments it, and a
	 * load-more error rolls it back.
	 */
	protected int pageNum = 1;
	protected List<Ssp_Qwbl> receiveInfoList = new ArrayList<Ssp_Qwbl>();
	/**
	 * One of the Constants.LOAD_TYPE_* values; the handler reads it to decide whether to reset the
	 * pull view time and whether to undo pageNum.
	 */
	protected int loadStateType;
	/**
	 * fbtime of the newest item as a string, set by a successful first load and passed with every
	 * later request; empty until then.
	 */
	public String firstTime = "";
	// 提示加载更多
	public View footview;
	// 提示加载更多
	RelativeLayout rlLoadMore;
	TextView txtLoadMore;
	private String username;
	private String userphone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content; setFeatureInt
		// then installs the custom title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.otherqwbl);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		itIntent = getIntent();
		// The launching Intent must carry a Bundle under "bundle"; otherwise getBundleExtra
		// returns null and this line throws NullPointerException.
		userphone = itIntent.getBundleExtra("bundle").getString("phone");
		username = itIntent.getBundleExtra("bundle").getString("name");
		title = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		if (username == null || username.equals("")) {
			username = "无名氏";
		}
		title.setText("衢城趣事-" + username);
		llBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				OtherQwblActivity.this.finish();
			}
		});

		pullDownView = (PullDownView) findViewById(R.id.main_pullDownView);
		listView = (ListView) findViewById(R.id.main_listView);
		pullDownView.setUpdateHandle(this);
		SharedPreferences preferences = getSharedPreferences(
				"news_update_time", MODE_PRIVATE);
		// The time is read under WlblActivity's key in the shared preferences file; 0, meaning
		// nothing stored, falls back to now.
		long lDatetime = preferences.getLong(WlblActivity.class.getName(), 0);
		Date lastUpdateDate;
		if (lDatetime == 0) {
			lastUpdateDate = new Date(System.currentTimeMillis());
		} else {
			lastUpdateDate = new Date(lDatetime);
		}

		// 提示加载更多
		footview = LayoutInflater.from(this).inflate(
				R.layout.item_loadmore_view, null);
		rlLoadMore = (RelativeLayout) footview
				.findViewById(R.id.item_loadmore_progressBar_relativeLayout);
		txtLoadMore = (TextView) footview
				.findViewById(R.id.item_loadmore_textView);
		footview.setOnClickListener(footViewClickListener);
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to appear.
		listView.addFooterView(footview);

		pullDownView.setUpdateDate(lastUpdateDate);
		// 绑定适配器
		adapter = new QwblAdapter(this);
		adapter.setIstoother(false);
		listView.setAdapter(adapter);
		pullDownView.setPulldownBeginLoading();
		// 首次加载
		loadStateType = Constants.LOAD_TYPE_LOAD_DEFAULT;
		beginUpdateData();

	}

	// 查看更多
	private OnClickListener footViewClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A first page shorter than PAGE_COUNT means there is no next page, so only a toast
			// appears.
			if (loadmoreCount < Constants.PAGE_COUNT) {
				Toast.makeText(OtherQwblActivity.this, "已经加载完毕，没有更多数据",
						Toast.LENGTH_SHORT).show();
			} else {
				isLoadingmore = true;
				rlLoadMore.setVisibility(View.VISIBLE);
				txtLoadMore.setText(R.string.doing_update);
				adapter.forSafeNotifyDataSetChanged();
				// 加载更多
				loadStateType = Constants.LOAD_TYPE_LOAD_MORE;
				// The page advances before the request; a LOAD_STATE_ERROR reply decrements it
				// again.
				pageNum++;
				beginUpdateData();
			}
		}
	};

	private void beginUpdateData() {
		// A new handler is made per request, but every one acts on this activity's fields.
		WlblHandler1 handler = new WlblHandler1(OtherQwblActivity.this);
		QwblThread qwblThread = new QwblThread(pageNum, firstTime, userphone,
				"1", handler, loadStateType, OtherQwblActivity.this);
		qwblThread.start();
	}

	@Override
	public void onPullDownViewUpdate() {
		// 下拉刷新
		loadStateType = Constants.LOAD_TYPE_UPDATE;
		// Refresh restarts from page 1, and the handler appends the returned items to the current
		// list rather than replacing it.
		pageNum = 1;
		beginUpdateData();
	}

	/**
	 * 消息处理
	 * 
	 */
	public class WlblHandler1 extends Handler {

		private OtherQwblActivity activity;

		public WlblHandler1(OtherQwblActivity context) {
			activity = context;
		}

		/**
		 * Stores the time with a synchronous commit under the shared key, then tells the pull view
		 * its action finished so it shows that time.
		 */
		private void resetPullDownViewState(long lasttime) {
			if (activity.pullDownView != null) {
				Date date = new Date(lasttime);
				SharedPreferences.Editor editor = activity
						.getSharedPreferences("news_update_time",
								MODE_PRIVATE).edit();
				editor.putLong(WlblActivity.class.getName(), date
						.getTime());
				editor.commit();
				activity.pullDownView.didActionFinished(date);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int state = msg.getData().getInt("load_state");
			List<Ssp_Qwbl> returnlist = (List<Ssp_Qwbl>) msg.getData()
					.getSerializable("list");
			// On a first load, the pull view time becomes the newest item's fbtime, or now if
			// nothing came back (an empty or failed load has no list).
			if (activity.loadStateType == Constants.LOAD_TYPE_LOAD_DEFAULT) {
				long time = System.currentTimeMillis();
				if (returnlist != null && returnlist.size() > 0) {
					time = returnlist.get(0).getFbtime();
				}
				resetPullDownViewState(time);
			}

			// Every reply, whatever its state, hides the footer spinner and restores its label.
			activity.rlLoadMore.setVisibility(View.GONE);
			activity.txtLoadMore.setText(R.string.item_loadmore);
			switch (state) {
			case Constants.LOAD_STATE_SUCCESS: // 数据加载成功
				activity.isLoadingmore = false;
				// LOAD_STATE_SUCCESS needs at least one item, because the first item's fbtime
				// becomes firstTime.
				activity.firstTime = String.valueOf(returnlist.get(0)
						.getFbtime());
				activity.loadmoreCount = returnlist.size();
				// A first load replaces the whole list; clearing before addAll keeps repeated
				// first loads from duplicating items.
				activity.receiveInfoList.clear();
				activity.receiveInfoList.addAll(returnlist);
				// Unqualified receiveInfoList resolves to the enclosing activity of this inner
				// handler, the same object as activity because beginUpdateData passes
				// OtherQwblActivity.this.
				activity.adapter.setReceiveInfoList(receiveInfoList);
				activity.adapter.forSafeNotifyDataSetChanged();
				// A short first page means nothing more to load, so the footer is taken off the
				// list.
				if (activity.loadmoreCount < Constants.PAGE_COUNT) {
					activity.listView.removeFooterView(activity.footview);
				}
				break;
			case Constants.LOAD_STATE_LOAD_MORE_OK: // 加载更多成功
				activity.isLoadingmore = false;
				// Load-more appends to the end, keeping earlier pages in order.
				receiveInfoList.addAll(returnlist);
				activity.adapter.setReceiveInfoList(receiveInfoList);
				activity.adapter.forSafeNotifyDataSetChanged();
				break;
			case Constants.LOAD_STATE_UPDATE_OK:
				// After appending, the state returns to LOAD_TYPE_LOAD_DEFAULT, so the next message
				// also refreshes the pull view time.
				activity.loadStateType = Constants.LOAD_TYPE_LOAD_DEFAULT;
				if (returnlist != null && returnlist.size() > 0) {
					receiveInfoList.addAll(returnlist);
				}
				activity.adapter.setReceiveInfoList(receiveInfoList);
				// Records how many items the refresh returned, 0 when no list came back.
				activity.newUpdateCount = returnlist != null ? returnlist.size() : 0;
				activity.adapter.forSafeNotifyDataSetChanged();
				long time = System.currentTimeMillis();
				// The saved time is the first item's fbtime, or now when the list is still empty.
				if (activity.receiveInfoList.size() > 0) {
					time = activity.receiveInfoList.get(0).getFbtime();
				}
				resetPullDownViewState(time);
				break;
			case Constants.LOAD_STATE_ERROR:
				Toast.makeText(activity, "数据加载错误", Toast.LENGTH_SHORT).show();
				// A failed load-more asks for the same page next time.
				if (activity.loadStateType == Constants.LOAD_TYPE_LOAD_MORE) {
					activity.pageNum--;
				}
				break;
			case Constants.LOAD_STATE_NO_MORE:
				Toast.makeText(activity, "已经加载完毕，没有更多数据", Toast.LENGTH_SHORT)
						.show();
				activity.isLoadingmore = false;
				// The footer stays in place; a later tap is refused by the loadmoreCount check
				// only if the first page was short.
				activity.adapter.forSafeNotifyDataSetChanged();
				break;
			}

		}

	}

}
