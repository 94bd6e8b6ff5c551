/*
 * Serializable record for one media item: id, name, path, path type, media type, creation time and
 * a QWBLID string, all read and written through plain accessors.
 */
package cn.com.ixvelor.qwbl;

import java.io.Serializable;

public class Ssp_Qwblmedia implements Serializable {

	private String id;
	private String medianame;
	private String mediapath;
	private String pathtype;
	private String mediatype;
	/**
	 * Zero until setCreatetime is called.
	 */
	private long createtime;
	private String QWBLID;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMedianame() {
		return medianame;
	}

	public void setMedianame(String medianame) {
		this.medianame = medianame;
	}

	public String getMediapath() {
		return mediapath;
	}

	public void setMediapath(String mediapath) {
		this.mediapath = mediapath;
	}

	public String getPathtype() {
		return pathtype;
	}

	public void setPathtype(String pathtype) {
		this.pathtype = pathtype;
	}

	public String getMediatype() {
		return mediatype;
	}

	public void setMediatype(String mediatype) {
		this.mediatype = mediatype;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getQWBLID() {
		return QWBLID;
	}

	/**
	 * The parameter differs from the field only by case, so the field is assigned directly without
	 * this.
	 */
	public void setQWBLID(String qWBLID) {
		QWBLID = qWBLID;
	}
}
