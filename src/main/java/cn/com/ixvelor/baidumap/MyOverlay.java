/*
 * Marker overlay that adds nothing to its base class. Callers pass the marker drawable and the map
 * view, then add items through the inherited methods.
 */
package cn.com.ixvelor.baidumap;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

/**
 * 收藏的服务点(星标)
 */
public class MyOverlay extends ItemizedOverlay<OverlayItem> {

	public MyOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}
}
