/*
 * Static helpers for network state, dialing, timestamp strings, dp conversion and fetching images,
 * plus one instance method that downloads a URL to a file. Each date helper builds a new
 * SimpleDateFormat, so none is shared between threads.
 */
package cn.com.ixvelor.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具类
 */
public class Gongju {

	/**
	 * 网络是否连通
	 */
	public static boolean isConnect(Context context) {
		// False when there is no active network or the connectivity service is unavailable.
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络的类型(接入点名称，如ctwap、ctnet，没有则为wifi、mobile)，小写
	 */
	public static String netType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null) {
			return "";
		}
		// Extra info, such as the access point name, is preferred; the type name is used only when
		// it is missing.
		String name = info.getExtraInfo() != null ? info.getExtraInfo() : info.getTypeName();
		return name == null ? "" : name.toLowerCase();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both a missing service and no active network give null, which callers treat as no
		// connection.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * 拨打电话，并提示
	 */
	public static void callTel(Context context, String tel, String toast) {
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
		// ACTION_DIAL only opens the dialer with the number filled in; the user still places the
		// call.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	/**
	 * 以当前时间(到毫秒)生成文件名(不含扩展名)，也用作记录的id
	 */
	public static String file_name() {
		// 17 digits down to the millisecond in the default time zone; two calls within the same
		// millisecond give the same name.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	/**
	 * 当前日期 yyyy-MM-dd
	 */
	public static String getSystemtime() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 毫秒数转为 yyyy-MM-dd HH:mm
	 */
	public static String longtoString(String millis) {
		// Takes epoch milliseconds as a decimal string; parseLong throws on empty or non-numeric
		// input.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(millis)));
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String GetSystime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * dp 转为像素
	 */
	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 从服务器取图片，失败返回null
	 */
	public static Bitmap getBitmapFromServer(String url) {
		try {
			// Blocking network read; must not run on the main thread, which is why AsyncTextImage
			// calls this from a worker.
			InputStream is = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 下载文件到 dir + fileName
	 *
	 * @return 0 下载成功，-1 失败
	 */
	public int downFile(String url, String dir, String fileName) {
		try {
			// The path is dir and fileName joined directly, so dir must already end with a
			// separator.
			new File(dir).mkdirs();
			InputStream is = new URL(url).openStream();
			OutputStream os = new FileOutputStream(dir + fileName);
			FileUtil.copy(is, os);
			os.close();
			is.close();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, a partly written file is removed so it is not mistaken for a complete
			// one.
			new File(dir + fileName).delete();
			return -1;
		}
	}
}
