/*
 * Serializable row model that wraps one Ssp_Qwbl record with display state: flags for long text,
 * expanded and voice, a voice length, and a user phone and name.
 */
package cn.com.ixvelor.qwbl;

import java.io.Serializable;

/**
 * Being Serializable, a bean can go into a Bundle or Intent as a whole, provided the Ssp_Qwbl it
 * holds serializes too.
 */
public class Qwbl_wx_Bean implements Serializable {

	private Ssp_Qwbl ssp_Qwbl;

	/**
	 * The flags start false and the length starts at 0 until a setter changes them.
	 */
	private boolean islongtext = false;

	private boolean isexpend = false;

	private boolean isvoice = false;
	
	private long voicelength = 0;

	private String userphone;
	
	private String username;
	
	public Ssp_Qwbl getSsp_Qwbl() {
		return ssp_Qwbl;
	}

	public void setSsp_Qwbl(Ssp_Qwbl ssp_Qwbl) {
		this.ssp_Qwbl = ssp_Qwbl;
	}

	public boolean isIslongtext() {
		return islongtext;
	}

	public void setIslongtext(boolean islongtext) {
		this.islongtext = islongtext;
	}

	public boolean isIsexpend() {
		return isexpend;
	}

	public void setIsexpend(boolean isexpend) {
		this.isexpend = isexpend;
	}

	public boolean isIsvoice() {
		return isvoice;
	}

	public void setIsvoice(boolean isvoice) {
		this.isvoice = isvoice;
	}

	public long getVoicelength() {
		return voicelength;
	}

	public void setVoicelength(long voicelength) {
		this.voicelength = voicelength;
	}

	public String getUserphone() {
		return userphone;
	}

	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
