/*
 * Serializable holder for one recording's file path and its length, both kept as strings.
 */
package cn.com.ixvelor.wybl;

import java.io.Serializable;

/**
 * 一个录音文件：路径和时长(毫秒)
 */
public class MediafileBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	/**
	 * Stored as text, so callers parse it themselves before doing any arithmetic.
	 */
	private String filelength;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFilelength() {
		return filelength;
	}

	public void setFilelength(String filelength) {
		this.filelength = filelength;
	}
}
