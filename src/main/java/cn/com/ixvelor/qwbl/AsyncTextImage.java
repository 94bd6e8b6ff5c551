/*
 * Fetches a bitmap on a new background thread, then hands it and its URL to the listener on the
 * main thread.
 */
package cn.com.ixvelor.qwbl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import cn.com.ixvelor.tools.Gongju;

/**
 * 在后台线程读取网络图片，读完后在主线程回调(失败时图片为null)
 */
public class AsyncTextImage {

	public interface OnLoadImageListener {
		void onLoadImage(Bitmap bm, String imageUrl);
	}

	public void loadImage(Context context, final String imageUrl, final OnLoadImageListener listener) {
		// The handler is bound to the main looper, so the callback runs on the UI thread whichever
		// thread calls loadImage.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				// Null on any fetch or decode failure; the listener still gets called with it.
				final Bitmap bm = Gongju.getBitmapFromServer(imageUrl);
				handler.post(new Runnable() {
					public void run() {
						listener.onLoadImage(bm, imageUrl);
					}
				});
			}
		}.start();
	}
}
