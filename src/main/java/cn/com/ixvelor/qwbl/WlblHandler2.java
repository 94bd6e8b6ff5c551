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
 * Applies a load result to MyFragment's list, footer and pull-down header, using the same
 * "load_state" codes as WlblHandler1.
 */
public class WlblHandler2 extends Handler
{

	private MyFragment activity;
	public WlblHandler2(MyFragment context) {
			activity = context ;
	}
	
		/**
		 * 重置PullDownView刷新的状态
		 */
		private void resetPullDownViewState() {
			// Always saves the current time, never an item time, under the key the runnables read
			// back for state LOAD_TYPE_UPDATE requests.
			if (activity.pullDownView != null) {
				Date date = new Date(System.currentTimeMillis());
				SharedPreferences mySharePreferences = activity.getActivity()
						.getSharedPreferences("news_update_time", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharePreferences.edit();
				editor.putLong(WlblActivity.class.getName(), date.getTime());
				editor.commit();
				activity.pullDownView.didActionFinished(date);
			}
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			int state = msg.getData().getInt("load_state");
			// This is tested before the switch changes loadStateType, so a LOAD_STATE_UPDATE_OK
			// message saves only once, in its own case.
			if (activity.loadStateType == Constants.LOAD_TYPE_LOAD_DEFAULT) {				
				resetPullDownViewState();
				
			}
			// Runs for every code, including LOAD_STATE_NODATA or 0, which have no case.
			activity.rlLoadMore.setVisibility(View.GONE);
			activity.txtLoadMore.setText(R.string.item_loadmore);
			switch (state) {
			case Constants.LOAD_STATE_UPDATE_OK:
				activity.loadStateType = Constants.LOAD_TYPE_LOAD_DEFAULT;
				activity.adapter.forSafeNotifyDataSetChanged();
				
				resetPullDownViewState();	
				break;

			case Constants.LOAD_STATE_SUCCESS:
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
				activity.isLoadingmore = false;
				activity.adapter.forSafeNotifyDataSetChanged();
				break;
			}
		}
	}
