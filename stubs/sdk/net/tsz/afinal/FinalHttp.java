/*
 * Stand-in for afinal's FinalHttp (the library is not served by any registry): download() fetches
 * the URL into the target file on a worker thread and reports progress, success or failure to the
 * callback on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;

public class FinalHttp {

	private final Handler main = new Handler(Looper.getMainLooper());

	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		new Thread() {
			public void run() {
				final File file = new File(target);
				try {
					file.getParentFile().mkdirs();
					URLConnection conn = new URL(url).openConnection();
					final long count = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					long current = 0;
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						current += n;
					}
					out.close();
					in.close();
					final long done = current;
					main.post(new Runnable() {
						public void run() {
							callBack.onLoading(count, done);
							callBack.onSuccess(file);
						}
					});
				} catch (final Exception e) {
					file.delete();
					main.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, e.toString());
						}
					});
				}
			}
		}.start();
	}
}
