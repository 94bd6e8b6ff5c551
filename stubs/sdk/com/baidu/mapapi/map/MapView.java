/*
 * Stand-in for the Baidu map SDK's MapView: a plain surface (no map tiles) that keeps its
 * overlays, centre and zoom, draws the overlays at their places and hands a tap to the popups
 * and then to the overlays, topmost first.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	final List<PopupOverlay> popups = new ArrayList<PopupOverlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8EFE0);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setDoubleClickZooming(boolean zooming) {
	}

	public void refresh() {
		invalidate();
	}

	public void destroy() {
		overlays.clear();
		popups.clear();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putFloat("mapview.zoom", controller.zoom);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		controller.setZoom(savedInstanceState.getFloat("mapview.zoom", controller.zoom));
	}

	/** Pixels per micro-degree of longitude at the zoom (256-pixel world at zoom 0). */
	private double scale() {
		return 256 * Math.pow(2, controller.zoom) / 360e6 * getResources().getDisplayMetrics().density;
	}

	/** Pixels per metre at the centre. */
	float pixelsPerMetre() {
		return (float) (scale() * 1e6 / (111320 * Math.cos(Math.toRadians(controller.center.getLatitudeE6() / 1e6))));
	}

	Point toPixels(GeoPoint p) {
		double s = scale(), k = 1 / Math.cos(Math.toRadians(controller.center.getLatitudeE6() / 1e6));
		return new Point((int) (getWidth() / 2 + (p.getLongitudeE6() - controller.center.getLongitudeE6()) * s),
				(int) (getHeight() / 2 - (p.getLatitudeE6() - controller.center.getLatitudeE6()) * s * k));
	}

	GeoPoint fromPixels(int x, int y) {
		double s = scale(), k = 1 / Math.cos(Math.toRadians(controller.center.getLatitudeE6() / 1e6));
		return new GeoPoint((int) (controller.center.getLatitudeE6() - (y - getHeight() / 2) / (s * k)),
				(int) (controller.center.getLongitudeE6() + (x - getWidth() / 2) / s));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.draw(canvas, this);
		}
		for (PopupOverlay p : popups) {
			p.draw(canvas, this);
		}
	}

	/** A tap goes to a shown popup, then to the overlays from the top; true when one took it. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return event.getAction() == MotionEvent.ACTION_DOWN;
		}
		int x = (int) event.getX(), y = (int) event.getY();
		for (PopupOverlay p : popups) {
			if (p.tap(x, y, this)) {
				return true;
			}
		}
		GeoPoint at = fromPixels(x, y);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).tap(at, x, y, this)) {
				return true;
			}
		}
		return false;
	}
}
