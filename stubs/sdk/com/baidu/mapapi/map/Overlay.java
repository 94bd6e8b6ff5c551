/* Stand-in for the Baidu map SDK's Overlay: something drawn on a MapView that may take a tap. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Overlay {

	void draw(Canvas canvas, MapView mapView) {
	}

	/** A tap at the point (pixels x, y); true when this overlay took it. */
	boolean tap(GeoPoint point, int x, int y, MapView mapView) {
		return false;
	}
}
