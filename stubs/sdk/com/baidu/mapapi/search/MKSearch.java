/*
 * Stand-in for the Baidu map SDK's MKSearch. Reverse geocoding asks the stand-in server
 * ("geocoder", see BMapManager) and answers the listener on the main thread.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {

	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint point) {
		new Thread() {
			public void run() {
				final MKAddrInfo info = new MKAddrInfo();
				String answer = BMapManager.ask("geocoder?location=" + point.getLatitudeE6() / 1E6 + "," + point.getLongitudeE6() / 1E6);
				if (answer != null) {
					info.strAddr = answer;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onGetAddrResult(info, info.strAddr.isEmpty() ? 100 : 0);
					}
				});
			}
		}.start();
		return 0;
	}
}
