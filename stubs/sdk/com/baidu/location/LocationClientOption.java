/* Stand-in for the Baidu location SDK's LocationClientOption (GPS, coordinate type, scan span in ms). */
package com.baidu.location;

public class LocationClientOption {

	private int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}
