/* Stand-in for the Baidu LBS cloud's CloudSearchResult: one page of points. */
package com.baidu.mapapi.cloud;

import java.util.List;

public class CloudSearchResult {
	public List<CloudPoiInfo> poiList;
}
