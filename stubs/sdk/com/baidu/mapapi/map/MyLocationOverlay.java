/* Stand-in for the Baidu map SDK's MyLocationOverlay: a dot at the user's position; a tap on it calls dispatchTap. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {

	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
		paint.setColor(0xFF1E88E5);
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public boolean enableCompass() {
		return true;
	}

	/**
	 * This stub ignores the mode; in the Baidu SDK it switches between normal, following and
	 * compass display.
	 */
	public void setLocationMode(LocationMode mode) {
	}

	protected boolean dispatchTap() {
		return false;
	}

	private Point at(MapView mapView) {
		return mapView.toPixels(new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6)));
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (data != null) {
			Point p = at(mapView);
			canvas.drawCircle(p.x, p.y, 10 * mapView.getResources().getDisplayMetrics().density, paint);
		}
	}

	@Override
	boolean tap(GeoPoint point, int x, int y, MapView mapView) {
		if (data == null) {
			return false;
		}
		Point p = at(mapView);
		float reach = 20 * mapView.getResources().getDisplayMetrics().density;
		return Math.abs(x - p.x) <= reach && Math.abs(y - p.y) <= reach && dispatchTap();
	}
}
