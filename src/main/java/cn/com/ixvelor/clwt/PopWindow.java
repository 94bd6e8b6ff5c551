/*
 * Builds a focusable popup that holds a ListView from the popwindow layout. The constructor builds
 * it at once, and callers reach the popup and its list through the two getters. The popup is a
 * separate PopupWindow created inside, with a width taken from a dimension resource and a height
 * that wraps its content.
 */
package cn.com.ixvelor.clwt;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.ixvelor.ssp.quzhou.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PopWindow extends PopupWindow {
	private Activity mActivity;
	private PopupWindow popupwindow;
	private ListView mListView;
	private ArrayList<HashMap<String, Object>> listitem;

	public PopWindow(Activity activity,
			ArrayList<HashMap<String, Object>> listItem) {

		this.mActivity = activity;
		this.listitem = listItem;

		createPopWin();

	}

	private void createPopWin() {

		View contentView = mActivity.getLayoutInflater().inflate(
				R.layout.popwindow, null, false);

		float height = mActivity.getResources().getDimension(
				R.dimen.popwindow_item)
				* listitem.size();
		final float width = mActivity.getResources().getDimension(
				R.dimen.popwindow_width);

		popupwindow = new PopupWindow(contentView, (int)width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background, together with the focusable and outside-touchable settings, lets
		// a touch outside the popup or the back key dismiss it.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);

		// No adapter is set on the list here.
		mListView = (ListView) contentView.findViewById(R.id.pop_list);
	}

	public PopupWindow getPopupwindow() {
		return popupwindow;
	}

	public ListView getmListView() {
		return mListView;
	}

}
