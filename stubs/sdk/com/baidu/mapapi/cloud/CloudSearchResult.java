/* Stand-in for the Baidu LBS cloud's CloudSearchResult: one page of points and the total found. */
package com.baidu.mapapi.cloud;

import java.util.List;

public class CloudSearchResult {
    public int total;
    public List<CloudPoiInfo> poiList;
}
