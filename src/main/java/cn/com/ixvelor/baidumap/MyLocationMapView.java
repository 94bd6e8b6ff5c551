/*
 * Map view that hides the bubble held in the static pop field, and redraws, after a finger lift
 * that the map itself did not handle. Nothing is hidden until pop is assigned.
 */
package cn.com.ixvelor.baidumap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;

/**
 * 地图：点击地图上没有标记的地方时，关闭气泡 pop
 */
public class MyLocationMapView extends MapView {

	/**
	 * Static, so all instances share one bubble; null means there is nothing to hide.
	 */
	public static PopupOverlay pop;

	public MyLocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP && !handled && pop != null) {
			pop.hidePop();
			refresh();
		}
		// Always reports the event as consumed, even when the map ignored it, so the later events
		// of the gesture keep arriving here.
		return true;
	}
}
