/* Stand-in for the Baidu LBS cloud's CloudPoiInfo: one point of interest of a cloud search. */
package com.baidu.mapapi.cloud;

import java.util.Map;

public class CloudPoiInfo {
	public int uid;
	public int geotableId;
	public String title;
	public String address;
	public String province;
	public String city;
	public String district;
	public double latitude;
	public double longitude;
	public String tags;
	/** metres from the search centre */
	public int distance;
	public int weight;
	public Map<String, Object> extras;
}
