/*
 * Reads the upload server host and port from string resources once, at construction.
 */
package cn.com.ixvelor.socket;

import android.content.Context;

import cn.com.ixvelor.ssp.quzhou.R;

/**
 * 上传服务器的地址和端口
 */
public class ClientConstant {

	private final String serverip;
	private final int port;

	public ClientConstant(Context context) {
		serverip = context.getString(R.string.socket_host);
		// parseInt throws NumberFormatException if the port resource is not a plain decimal
		// number.
		port = Integer.parseInt(context.getString(R.string.socket_port));
	}

	public String getServerip() {
		return serverip;
	}

	public int getPort() {
		return port;
	}
}
