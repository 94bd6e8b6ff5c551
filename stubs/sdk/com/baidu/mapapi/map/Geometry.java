/* Stand-in for the Baidu map SDK's Geometry (a circle: centre and radius in metres). */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Geometry {

	GeoPoint center;
	int radius;

	public void setCircle(GeoPoint center, int radius) {
		this.center = center;
		this.radius = radius;
	}
}
