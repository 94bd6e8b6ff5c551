/*
 * Converts between drawable resource ids and entry names in the app's own package.
 */
package cn.com.ixvelor.tools;

import android.content.Context;

/**
 * 图片资源id与资源名之间的转换
 */
public class ResourcImageUtil {

	private final Context context;

	public ResourcImageUtil(Context context) {
		this.context = context;
	}

	public String getImageName(int resId) {
		return context.getResources().getResourceEntryName(resId);
	}

	public int getResource(String name) {
		// getIdentifier returns 0 when no drawable of that name exists.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
