/*
 * Carries eight string fields describing an event's state, with a getter and setter for each and
 * no other logic. Implementing Serializable lets an instance be written whole into a Bundle or
 * stream.
 */
package cn.com.ixvelor.wybl;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape. Adding or renaming
 * a field then makes older serialized forms unreadable.
 */
public class EventState implements Serializable{
	/**
	 * Every field starts as null, so each getter returns null until its setter is called.
	 */
	private String msgid;
	private String state;
	private String fqtype;
	private String fqreason;
	private String msgresult;
	private String unit;
	private String dealadvice;
	private String touseradvice;
	public String getMsgid() {
		return msgid;
	}
	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getFqtype() {
		return fqtype;
	}
	public void setFqtype(String fqtype) {
		this.fqtype = fqtype;
	}
	public String getFqreason() {
		return fqreason;
	}
	public void setFqreason(String fqreason) {
		this.fqreason = fqreason;
	}
	public String getMsgresult() {
		return msgresult;
	}
	public void setMsgresult(String msgresult) {
		this.msgresult = msgresult;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getDealadvice() {
		return dealadvice;
	}
	public void setDealadvice(String dealadvice) {
		this.dealadvice = dealadvice;
	}
	public String getTouseradvice() {
		return touseradvice;
	}
	public void setTouseradvice(String touseradvice) {
		this.touseradvice = touseradvice;
	}
	
	
}
