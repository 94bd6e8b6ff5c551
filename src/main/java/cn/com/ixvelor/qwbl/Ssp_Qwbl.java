/*
 * Serializable record of one shared post: text, location, review status, sender phone, two
 * timestamps and its list of media. Only id and text can be set from code.
 */
package cn.com.ixvelor.qwbl;

import java.io.Serializable;
import java.util.List;

/**
 * 一条衢城趣事：标题为“用户名@#@手机号”，status为"4"时审核通过
 */
public class Ssp_Qwbl implements Serializable {

	/**
	 * A fixed serialVersionUID keeps objects serialized by earlier builds readable after fields
	 * are added.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String text;
	private String location;
	private String status;
	private String fromcalltel;
	private long createtime;
	private long fbtime;
	/**
	 * Elements of this list must also be Serializable for the whole object to serialize.
	 */
	private List<Ssp_Qwblmedia> sspQwblmedias;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLocation() {
		return location;
	}

	public String getStatus() {
		return status;
	}

	public String getFromcalltel() {
		return fromcalltel;
	}

	public long getCreatetime() {
		return createtime;
	}

	public long getFbtime() {
		return fbtime;
	}

	public List<Ssp_Qwblmedia> getSspQwblmedias() {
		return sspQwblmedias;
	}
}
