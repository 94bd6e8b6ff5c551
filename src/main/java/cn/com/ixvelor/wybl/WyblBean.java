/*
 * Serializable record of one report, with every field, including coordinates and score, held as a
 * string. There are setters for all fields, so local storage and the server reply can fill it
 * field by field.
 */
package cn.com.ixvelor.wybl;

import java.io.Serializable;

/**
 * 一条爆料：本地id、服务器事件id、时间、描述、坐标、类型、附件路径(以";"分隔)、上报状态、积分
 */
public class WyblBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized reports readable after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String msgsrcid;
	private String createdate;
	private String desc;
	private String coordx;
	private String coordy;
	private String eventtype;
	/**
	 * picpath, voicepath and videopath each hold several paths joined by ";".
	 */
	private String picpath;
	private String voicepath;
	private String videopath;
	private String voicelength;
	private String sendstate;
	private String score;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsgsrcid() {
		return msgsrcid;
	}

	public void setMsgsrcid(String msgsrcid) {
		this.msgsrcid = msgsrcid;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCoordx() {
		return coordx;
	}

	public void setCoordx(String coordx) {
		this.coordx = coordx;
	}

	public String getCoordy() {
		return coordy;
	}

	public void setCoordy(String coordy) {
		this.coordy = coordy;
	}

	public String getEventtype() {
		return eventtype;
	}

	public void setEventtype(String eventtype) {
		this.eventtype = eventtype;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getVoicepath() {
		return voicepath;
	}

	public void setVoicepath(String voicepath) {
		this.voicepath = voicepath;
	}

	public String getVideopath() {
		return videopath;
	}

	public void setVideopath(String videopath) {
		this.videopath = videopath;
	}

	public String getVoicelength() {
		return voicelength;
	}

	public void setVoicelength(String voicelength) {
		this.voicelength = voicelength;
	}

	public String getSendstate() {
		return sendstate;
	}

	public void setSendstate(String sendstate) {
		this.sendstate = sendstate;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
