/*
 * Holds the app's picture, video, voice and download folders on external storage, plus checks for
 * card presence and free space.
 */
package cn.com.ixvelor.tools;

import android.os.Environment;

import java.io.File;

/**
 * 存储卡信息及本程序的图片、视频、录音、下载目录
 */
public class SdcardInfo {

	/**
	 * These fields are set and the folders created when the class first loads; if mkdirs fails,
	 * the path is still returned.
	 */
	public static String File_Pic = folder("pic");
	public static String File_Video = folder("video");
	public static String File_Voice = folder("voice");
	public static String File_Download = folder("download");

	private static String folder(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "sspai/" + name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * 存储卡是否存在
	 */
	public boolean isExistSDcard() {
		// Only the fully mounted, writable state counts as present.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 存储卡是否已满
	 */
	public boolean Sdcardisfull() {
		// getUsableSpace also returns 0 for a path that does not exist, so a missing card reads as
		// full.
		return new File(getSdcardpath()).getUsableSpace() <= 0;
	}

	public String getSdcardpath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
