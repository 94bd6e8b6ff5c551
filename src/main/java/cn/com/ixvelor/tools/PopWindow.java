/*
 * Builds a list popup by inflating the popwindow layout into a separate PopupWindow. That window
 * takes its width from the popwindow_width dimension and wraps its content in height. Callers get
 * the inner window and its ListView from the two getters, then fill and show them.
 */
package cn.com.ixvelor.tools;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.ixvelor.ssp.quzhou.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 列表弹出
 */
public class PopWindow extends PopupWindow{
	private Activity mActivity;
	private PopupWindow popupwindow;
	private ListView mListView;
	private ArrayList<HashMap<String, Object>> listitem;
	
	/**
	 * createPopWin runs here and reads activity and listitem.size(), so neither may be null.
	 */
	public PopWindow(Activity activity, ArrayList<HashMap<String, Object>> listitem) {
		this.mActivity = activity;
		this.listitem = listitem;
		createPopWin();
	}

	private void createPopWin() {
		View customView = mActivity.getLayoutInflater().inflate(
				R.layout.popwindow, null, false);
		float popHeight = listitem.size()
				* mActivity.getResources().getDimension(R.dimen.popwindow_item);
		float popWidth = mActivity.getResources().getDimension(
				R.dimen.popwindow_width);
		
		popupwindow = new PopupWindow(customView, (int) popWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a background set, being focusable and outside-touchable lets a tap outside or the
		// back key dismiss the popup.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		mListView = (ListView) customView.findViewById(R.id.pop_list);
	}

	public PopupWindow getPopupwindow() {
		return popupwindow;
	}

	public ListView getmListView() {
		return mListView;
	}

}
