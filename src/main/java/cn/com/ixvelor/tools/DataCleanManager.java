/*
 * Deletes every file in the app's shared_prefs directory.
 */
package cn.com.ixvelor.tools;

import android.content.Context;

import java.io.File;

/**
 * 清除本程序的数据
 */
public class DataCleanManager {

	/**
	 * 删除 /data/data/包名/shared_prefs 下的所有文件
	 */
	public static void cleanSharedPreference(Context context) {
		File[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
		// listFiles returns null when the directory does not exist; the result of each delete is
		// ignored.
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
