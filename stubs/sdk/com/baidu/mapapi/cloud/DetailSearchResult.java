/* Stand-in for the Baidu LBS cloud's DetailSearchResult (this stand-in never produces one). */
package com.baidu.mapapi.cloud;

public class DetailSearchResult {
	public int status;
	public CloudPoiInfo poiInfo;
}
