/*
 * Stand-in for the Baidu map SDK's ItemizedOverlay: markers at points. A tap within a marker's
 * reach goes to onTap(index), any other tap to onTap(point, mapView).
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers are drawn bottom-centred on their point, and a tap is checked against items from the
 * last added down, with a reach of one marker width either side and from 1.5 heights above the
 * point to half a height below.
 */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public boolean removeAll() {
		items.clear();
		return true;
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}

	private Drawable marker(Item item) {
		return item.getMarker() != null ? item.getMarker() : defaultMarker;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Item item : items) {
			Point p = mapView.toPixels(item.getPoint());
			Drawable d = marker(item);
			d.setBounds(p.x - d.getIntrinsicWidth() / 2, p.y - d.getIntrinsicHeight(), p.x + d.getIntrinsicWidth() / 2, p.y);
			d.draw(canvas);
		}
	}

	@Override
	boolean tap(GeoPoint point, int x, int y, MapView mapView) {
		for (int i = items.size() - 1; i >= 0; i--) {
			Point p = mapView.toPixels(items.get(i).getPoint());
			Drawable d = marker(items.get(i));
			if (Math.abs(x - p.x) <= d.getIntrinsicWidth() && y <= p.y + d.getIntrinsicHeight() / 2
					&& y >= p.y - d.getIntrinsicHeight() * 3 / 2 && onTap(i)) {
				return true;
			}
		}
		return onTap(point, mapView);
	}
}
