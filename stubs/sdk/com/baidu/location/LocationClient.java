/*
 * Stand-in for the Baidu location SDK's LocationClient. Fixes come from Android's own
 * LocationManager (the last GPS fix; null when there is none) and are delivered on the main
 * thread: one at start, then one every scan span, and one for each requestLocation().
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (started && option.getScanSpan() > 0) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.post(scan);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public int requestLocation() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver();
			}
		});
		return 0;
	}

	private void deliver() {
		if (listener == null) {
			return;
		}
		Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		listener.onReceiveLocation(fix == null ? null : new BDLocation(fix));
	}
}
