/* Stand-in for the Baidu map SDK's LocationData (a fix as the map's location overlay shows it). */
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
