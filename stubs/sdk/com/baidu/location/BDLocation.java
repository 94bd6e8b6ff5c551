/* Stand-in for the Baidu location SDK's BDLocation: one fix, taken from an Android Location. */
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	private final Location fix;

	public BDLocation(Location fix) {
		this.fix = fix;
	}

	public double getLatitude() {
		return fix.getLatitude();
	}

	public double getLongitude() {
		return fix.getLongitude();
	}

	public float getRadius() {
		return fix.getAccuracy();
	}

	public float getDerect() {
		return fix.getBearing();
	}
}
