/*
 * Read-only holder for one news item: id, title, creation time, body note and source. It exposes
 * getters only and has no setters.
 */
package cn.com.ixvelor.news.data;

/**
 * 一条新闻(城市动态、便民公告)
 */
public class Ssp_newsnotes {

	private String id;
	private String title;
	private long createtime;
	private String note;
	private String src;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public long getCreatetime() {
		return createtime;
	}

	public String getNote() {
		return note;
	}

	public String getSrc() {
		return src;
	}
}
