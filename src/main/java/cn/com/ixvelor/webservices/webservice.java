/*
 * Posts form-encoded name and value pairs to the configured base URL plus a method name. It keeps
 * the last good response and the last error on the instance, so read them through getXmlString and
 * toString after each call.
 */
package cn.com.ixvelor.webservices;

import android.content.Context;

import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 调用服务器的web服务：以表单方式POST到 webservice_url + 方法名，返回应答文本
 */
public class webservice {

	private final String baseUrl;
	/**
	 * Not cleared on failure, so after a failed call it still holds the previous successful
	 * response.
	 */
	private String xmlString = "";
	private String error = "";

	public webservice(Context context) {
		baseUrl = context.getString(R.string.webservice_url);
	}

	/**
	 * 调用web服务，成功(HTTP 200)返回true，应答文本由getXmlString()取得；失败时toString()给出错误信息
	 */
	public boolean callFromweb(String method, String[] names, String[] values) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			// names and values are read by the same index; a shorter values array throws, which is
			// caught and reported as a failure.
			for (int i = 0; i < names.length; i++) {
				if (i > 0) {
					form.append('&');
				}
				// Keys and values are URL-encoded and null values are sent empty: names {a,b} with
				// values {"x y",null} give a=x+y&b=.
				form.append(URLEncoder.encode(names[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(values[i] == null ? "" : values[i], "UTF-8"));
			}
			// The method name is appended directly, so the base URL resource must end with the
			// right separator.
			conn = (HttpURLConnection) new URL(baseUrl + method).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(form.toString().getBytes("UTF-8"));
			os.close();
			int code = conn.getResponseCode();
			// Any status other than 200, even another 2xx, counts as failure and the body is not
			// read.
			if (code != HttpURLConnection.HTTP_OK) {
				error = "服务器错误：" + code + " " + conn.getResponseMessage();
				return false;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			FileUtil.copy(is, bos);
			is.close();
			// The whole body is buffered in memory and decoded as UTF-8, whatever charset the
			// server declares.
			xmlString = bos.toString("UTF-8");
			return true;
		} catch (Exception e) {
			error = "网络连接失败：" + e.getMessage();
			return false;
		} finally {
			if (conn != null) {
				// disconnect runs on every path, including failures, so the connection is released
				// each time.
				conn.disconnect();
			}
		}
	}

	public String getXmlString() {
		return xmlString;
	}

	@Override
	public String toString() {
		return error;
	}
}
