/* Stand-in for the Baidu map SDK's GraphicsOverlay: draws its circles, filled and outlined. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Each setData call adds a circle to the list, and draw paints every circle filled, then outlined
 * when its symbol has a stroke.
 */
public class GraphicsOverlay extends Overlay {

	private final List<Graphic> graphics = new ArrayList<Graphic>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicsOverlay(MapView mapView) {
	}

	public long setData(Graphic graphic) {
		graphics.add(graphic);
		return graphics.size();
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Graphic g : graphics) {
			Point c = mapView.toPixels(g.geometry.center);
			float r = g.geometry.radius * mapView.pixelsPerMetre();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(g.symbol.surface.argb());
			canvas.drawCircle(c.x, c.y, r, paint);
			if (g.symbol.stroke != null) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(g.symbol.stroke.width);
				paint.setColor(g.symbol.stroke.color.argb());
				canvas.drawCircle(c.x, c.y, r, paint);
			}
		}
	}
}
