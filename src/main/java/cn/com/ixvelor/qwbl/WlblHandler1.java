package cn.com.ixvelor.qwbl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Constants;

import java.sql.Date;

/**
 * Applies a load result to AllFragment's list, footer and pull-down header. It switches on the
 * "load_state" codes that the Wlbl runnables put in their messages.
 */
public class WlblHandler1 extends Handler {

	private AllFragment activity;

	public WlblHandler1(
			AllFragment context) {
		activity = context;
	}

	/**
	 * 重置PullDownView刷新的状态
	 */
	private void resetPullDownViewState(long lasttime) {
		// The time is saved under WlblActivity's class name, the same key the runnables read back
		// for state LOAD_TYPE_UPDATE requests. Without a pullDownView nothing is saved.
		if (activity.pullDownView != null) {
			Date date = new Date(lasttime);
			SharedPreferences mySharePreferences = activity.getActivity()
					.getSharedPreferences("news_update_time", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharePreferences.edit();
			editor.putLong(WlblActivity.class.getName(), date.getTime());
			editor.commit();
			activity.pullDownView.didActionFinished(date);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int state = msg.getData().getInt("load_state");
		// This is checked before the switch, so a LOAD_STATE_UPDATE_OK message, which sets
		// LOAD_TYPE_LOAD_DEFAULT itself, does not come through here; its own case saves a time
		// instead.
		if (activity.loadStateType == Constants.LOAD_TYPE_LOAD_DEFAULT) {
			resetPullDownViewState(System.currentTimeMillis());
		}
		// Runs for every code, including codes with no case below, such as LOAD_STATE_NODATA or 0.
		activity.rlLoadMore.setVisibility(View.GONE);
		activity.txtLoadMore.setText(R.string.item_loadmore);
		switch (state) {
		case Constants.LOAD_STATE_UPDATE_OK:
			activity.loadStateType = Constants.LOAD_TYPE_LOAD_DEFAULT;
			activity.adapter.setReceiveInfoList(activity.receiveInfoList);
			activity.adapter.forSafeNotifyDataSetChanged();
			long time = System.currentTimeMillis();
			// With an empty list the current time is saved; otherwise the first item's fbtime is
			// saved.
			if (activity.receiveInfoList.size() > 0) {
				time = activity.receiveInfoList.get(0).getFbtime();
			}
			resetPullDownViewState(time);
			break;

		case Constants.LOAD_STATE_SUCCESS:
			activity.adapter.setReceiveInfoList(activity.receiveInfoList);
			activity.isLoadingmore = false;
			activity.adapter.forSafeNotifyDataSetChanged();
			// fewer items than a full page: nothing more to load
			if (activity.loadmoreCount < Constants.PAGE_COUNT) {
				activity.listView.removeFooterView(activity.footview);
			}
			break;

		case Constants.LOAD_STATE_ERROR:
			Toast.makeText(activity.getActivity(), "\u6570\u636e\u52a0\u8f7d\u9519\u8bef",
					Toast.LENGTH_SHORT).show();
			// A failed load-more asks for the same page next time.
			if (activity.loadStateType == Constants.LOAD_TYPE_LOAD_MORE) {
				activity.pageNum--;
			}
			break;
		case Constants.LOAD_STATE_NO_MORE:
			Toast.makeText(activity.getActivity(), "\u5df2\u7ecf\u52a0\u8f7d\u5b8c\u6bd5\uff0c\u6ca1\u6709\u66f4\u591a\u6570\u636e",
					Toast.LENGTH_SHORT).show();
			activity.adapter.setReceiveInfoList(activity.receiveInfoList);
			activity.isLoadingmore = false;
			activity.adapter.forSafeNotifyDataSetChanged();
			break;
		}
	}
}
