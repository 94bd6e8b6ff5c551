/* Stand-in for the Baidu map SDK's general listener interface (network and key state). */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
