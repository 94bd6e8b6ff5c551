/*
 * Read-only pair giving one attachment's media type string and its path.
 */
package cn.com.ixvelor.news.data;

/**
 * 新闻的一个附件(图片)
 */
public class Ssp_nnmedia {

	private String mediatype;
	private String mediapath;

	public String getMediatype() {
		return mediatype;
	}

	public String getMediapath() {
		return mediapath;
	}
}
