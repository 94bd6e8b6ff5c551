/*
 * Opens a socket and sends a 4-byte length, the UTF-8 header bytes and then the raw file bytes. It
 * returns true only if the server's first reply line is OK.
 */
package cn.com.ixvelor.socket;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

import cn.com.ixvelor.tools.FileUtil;

/**
 * 通过socket上传文件：4字节长度 + xml请求头，然后是文件内容；服务器保存后回答OK
 */
public class SocketClient {

	public static boolean sendFile(String ip, int port, File file, String request) {
		Socket socket = new Socket();
		try {
			// Allows 10 s to connect; the 30 s read timeout then bounds the wait for the reply.
			socket.connect(new InetSocketAddress(ip, port), 10000);
			socket.setSoTimeout(30000);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			byte[] header = request.getBytes("UTF-8");
			// DataOutputStream writes the int big-endian, and it counts UTF-8 bytes, not
			// characters; a 2-character Chinese path adds 6 bytes.
			out.writeInt(header.length);
			out.write(header);
			InputStream in = new FileInputStream(file);
			// copy leaves both streams open, so the file stream is closed here and the socket in
			// finally.
			FileUtil.copy(in, out);
			in.close();
			// Flushing before reading makes sure the server has every byte before the reply is
			// awaited.
			out.flush();
			String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
			// Surrounding whitespace is ignored, but any other text, or a closed connection
			// (null), means failure.
			return answer != null && "OK".equals(answer.trim());
		} catch (Exception e) {
			// Any failure, including a timeout or an unreadable file, is reported only as false.
			e.printStackTrace();
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
