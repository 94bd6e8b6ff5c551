/*
 * Orders points by ascending distance, so sorting puts the nearest first.
 */
package cn.com.ixvelor.baidumap;

import java.util.Comparator;

/**
 * 按距离由近到远排序
 */
public class SortComparator implements Comparator<MyCloudPoint> {

	@Override
	public int compare(MyCloudPoint a, MyCloudPoint b) {
		// Negative when a is nearer; for example, 120 − 450 = −330.
		return a.distance - b.distance;
	}
}
