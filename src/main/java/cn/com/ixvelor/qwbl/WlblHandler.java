/*
 * Turns background load results for WlblActivity into screen updates. It runs on the thread that
 * created it, which is the activity's main thread, because the activity builds it as a field. Each
 * message carries an int "load_state". For every state the handler hides the footer progress and
 * shows a toast, and for some states it copies the list into the adapter or changes the activity's
 * paging fields. When loadStateType is LOAD_TYPE_LOAD_DEFAULT, or after a pull-down refresh
 * succeeds, it saves the current time and closes the pull-down header.
 */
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
 * 列表消息处理器
 */
public class WlblHandler extends Handler {
	/**
	 * The handler holds a strong reference to its activity.
	 */
	private WlblActivity activity;

	public WlblHandler(WlblActivity context) {
		this.activity = context;
	}

	/**
	 * Saves the current time under the same key that initUI reads for the header date, then tells
	 * the pull-down view the action has finished. It does nothing while pullDownView is still
	 * null.
	 */
	private void resetPullDownViewState() {
		if (activity.pullDownView != null) {
			Date date = new Date(System.currentTimeMillis());
			SharedPreferences sharedPreferences = activity.getSharedPreferences(
					"news_update_time", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(WlblActivity.class.getName(), date.getTime());
			editor.commit();

			activity.pullDownView.didActionFinished(date);
		}
	}

	/**
	 * 处理后台加载结果
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// A message without "load_state" reads as 0, because Bundle.getInt returns 0 for a missing
		// key.
		int state = msg.getData().getInt("load_state");// 加载状态
		// This check runs before the switch, so a pull-down refresh, which is still
		// LOAD_TYPE_UPDATE at this point, has its header reset in the LOAD_STATE_UPDATE_OK branch
		// instead.
		if (activity.loadStateType == Constants.LOAD_TYPE_LOAD_DEFAULT) {
			resetPullDownViewState();// 重置PullDownView的状态
		}
		// 隐藏进度条
		activity.rlLoadMore.setVisibility(View.GONE);
		// 设置文本为加载更多
		activity.txtLoadMore.setText(R.string.item_loadmore);
		switch (state) {
		case Constants.LOAD_STATE_NODATA:// 没有数据
			Toast.makeText(activity, "当前没有数据", Toast.LENGTH_SHORT).show();
			break;
		case Constants.LOAD_STATE_ERROR:// 加载错误
			Toast.makeText(activity, "数据加载错误", Toast.LENGTH_SHORT).show();
			// A failed load-more asks for the same page next time.
			if (activity.loadStateType == Constants.LOAD_TYPE_LOAD_MORE) {
				// For example, a footer tap that moved pageNum from 2 to 3 and then failed brings
				// it back to 2.
				activity.pageNum--;
			}
			break;
		case Constants.LOAD_STATE_NO_MORE:// 加载更多完毕
			Toast.makeText(activity, "已经加载完毕，没有更多数据", Toast.LENGTH_SHORT).show();
			activity.isLoadingmore = false;
			// The error and no-data branches never refresh the adapter, so the list view keeps its
			// last snapshot.
			activity.adapter.forSafeNotifyDataSetChanged();// 重新加载数据到Adapter中
			break;
		case Constants.LOAD_STATE_SUCCESS:// 加载数据成功
			Toast.makeText(activity, "加载了" + activity.loadmoreCount + "条记录", Toast.LENGTH_SHORT)
					.show();
			activity.isLoadingmore = false;
			activity.adapter.forSafeNotifyDataSetChanged();// 重新加载数据到Adapter中
			// 若是加载更多，则当加载的记录数小于额定分页数，隐藏分页按钮
			if (activity.loadmoreCount < Constants.PAGE_COUNT) {
				// A batch shorter than Constants.PAGE_COUNT is treated as the last page, and the
				// footer is taken off; a full batch leaves the footer in place.
				activity.listView.removeFooterView(activity.footview);
			}
			break;
		case Constants.LOAD_STATE_UPDATE_OK:// 下拉刷新成功
			// Back to LOAD_TYPE_LOAD_DEFAULT so later results also reset the header.
			activity.loadStateType = Constants.LOAD_TYPE_LOAD_DEFAULT;// 设置当前加载状态为第一次加载
			Toast.makeText(activity, "更新了" + activity.newUpdateCount + "条记录", Toast.LENGTH_SHORT)
					.show();
			activity.adapter.forSafeNotifyDataSetChanged();// 重新加载数据到Adapter中
			// This is where the header for a pull-down refresh gets reset and the refresh time
			// gets saved.
			resetPullDownViewState();
			break;
		default:
			break;
		}
	}
}
