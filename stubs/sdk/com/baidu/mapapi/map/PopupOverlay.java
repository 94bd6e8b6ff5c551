/*
 * Stand-in for the Baidu map SDK's PopupOverlay: one bubble bitmap above a point; a tap on it goes to the listener.
 * A map shows one bubble at a time: showing one hides the others.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

	private final PopupClickListener listener;
	private final MapView mapView;
	private Bitmap bubble;
	private GeoPoint point;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.listener = listener;
		this.mapView = mapView;
		mapView.popups.add(this);
	}

	public void showPopup(Bitmap bubble, GeoPoint point, int yOffset) {
		for (PopupOverlay other : mapView.popups) {
			other.hidePop();
		}
		this.bubble = bubble;
		this.point = point;
		this.yOffset = yOffset;
	}

	public void hidePop() {
		bubble = null;
	}

	private Rect bounds(MapView mapView) {
		Point p = mapView.toPixels(point);
		int bottom = p.y - yOffset;
		return new Rect(p.x - bubble.getWidth() / 2, bottom - bubble.getHeight(), p.x + bubble.getWidth() / 2, bottom);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (bubble != null) {
			canvas.drawBitmap(bubble, null, bounds(mapView), null);
		}
	}

	boolean tap(int x, int y, MapView mapView) {
		if (bubble != null && bounds(mapView).contains(x, y)) {
			listener.onClickedPopup(0);
			return true;
		}
		return false;
	}
}
