/*
 * Stand-in for the Baidu LBS cloud's CloudManager: nearbySearch asks the stand-in server
 * ("nearby", see BMapManager) and hands the page to the listener later, on the main thread,
 * unless destroy() or another init() has let go of that listener meanwhile.
 */
package com.baidu.mapapi.cloud;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.google.gson.Gson;

public class CloudManager {

	private static final CloudManager INSTANCE = new CloudManager();
	private CloudListener listener;

	public static CloudManager getInstance() {
		return INSTANCE;
	}

	public void init(CloudListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	public boolean nearbySearch(final NearbySearchInfo info) {
		final CloudListener to = listener;
		new Thread() {
			public void run() {
				String answer = BMapManager.ask("nearby?geotable_id=" + info.geoTableId
						+ "&location=" + Uri.encode(info.location) + "&radius=" + info.radius
						+ "&tags=" + Uri.encode(info.tags == null ? "" : info.tags)
						+ "&page_index=" + info.pageIndex + "&page_size=" + info.pageSize);
				final CloudSearchResult result = answer == null ? null : new Gson().fromJson(answer, CloudSearchResult.class);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (listener == to) {
							to.onGetSearchResult(result, result == null ? -1 : 0);
						}
					}
				});
			}
		}.start();
		return true;
	}
}
