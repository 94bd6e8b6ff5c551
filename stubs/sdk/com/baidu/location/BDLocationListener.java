/* Stand-in for the Baidu location SDK's listener of location fixes. */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	/** Points of interest near a fix; this stand-in never reports any. */
	void onReceivePoi(BDLocation location);
}
