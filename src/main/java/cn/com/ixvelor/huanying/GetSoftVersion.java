/*
 * Reads this app's versionName through the package manager.
 */
package cn.com.ixvelor.huanying;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 取得本软件的版本号(versionName)
 */
public class GetSoftVersion {

	private final Context context;

	public GetSoftVersion(Context context) {
		this.context = context;
	}

	public String getVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string rather than null when the package lookup fails.
			return "";
		}
	}
}
