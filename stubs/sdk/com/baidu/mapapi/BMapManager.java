/*
 * Stand-in for the Baidu map SDK's BMapManager (the real SDK is not served by any registry).
 * It checks no key: init always succeeds and reports permission state 0 to the listener. The
 * searches (MKSearch, CloudManager) ask the stand-in server, whose address init reads from the
 * application's meta-data "com.baidu.standin.server" (default: this machine).
 */
package com.baidu.mapapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class BMapManager {

	/** the stand-in server of the searches */
	private static String server = "http://127.0.0.1:18080/baidu/";

	private final Context context;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(MKGeneralListener listener) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			if (meta != null && meta.getString("com.baidu.standin.server") != null) {
				server = meta.getString("com.baidu.standin.server");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// keeps the default
		}
		if (listener != null) {
			listener.onGetPermissionState(0);
		}
		return true;
	}

	/** GETs a path of the stand-in server and returns the reply as text, null on failure. */
	public static String ask(String path) {
		try {
			InputStream in = new URL(server + path).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
