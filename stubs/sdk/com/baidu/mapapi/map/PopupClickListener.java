/* Stand-in for the Baidu map SDK's listener of a tap on a popup bubble. */
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
