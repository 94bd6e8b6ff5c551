/*
 * Plain holder for one search result shown in the list, with public fields copied from a
 * CloudPoiInfo. SortComparator orders by distance, and the list shows it in metres.
 */
package cn.com.ixvelor.baidumap;

import java.util.Map;

/**
 * 列表中的一个服务点(检索结果 CloudPoiInfo 的副本)
 */
public class MyCloudPoint {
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
	/** 到检索中心的距离(米) */
	public int distance;
	public int weight;
	public Map<String, Object> extras;
}
