/*
 * Copies streams and files with an 8 KB buffer; copy is also used for socket, download and HTTP
 * bodies.
 */
package cn.com.ixvelor.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileUtil {

	public static void copyFile(String src, String dst) throws IOException {
		// Parent folders are created first; a dst with no parent directory would make
		// getParentFile return null.
		new File(dst).getParentFile().mkdirs();
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		copy(in, out);
		out.close();
		in.close();
	}

	/** 把输入流的内容全部写到输出流(不关闭两者) */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Stops at end of stream, when read returns -1.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
