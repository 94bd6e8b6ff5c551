/* Stand-in for the Baidu map SDK's MapController: the centre and zoom of a MapView. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mapView;
	GeoPoint center = new GeoPoint(0, 0);
	float zoom = 12;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCompassMargin(int x, int y) {
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void enableClick(boolean click) {
	}

	public float setZoom(float level) {
		zoom = level;
		mapView.invalidate();
		return zoom;
	}
}
