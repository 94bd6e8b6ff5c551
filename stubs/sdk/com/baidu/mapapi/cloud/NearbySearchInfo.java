/* Stand-in for the Baidu LBS cloud's nearby search request: "longitude,latitude", radius in metres, tags, page. */
package com.baidu.mapapi.cloud;

public class NearbySearchInfo {
	public String ak;
	public int geoTableId;
	public String location;
	public int radius;
	public String tags;
	public int pageIndex;
	public int pageSize;
}
