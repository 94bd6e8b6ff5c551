/*
 * LinearLayout that keeps references to its delete icon, animation icon and length text, plus a
 * flag for whether it is in delete mode. Callers set these after construction.
 */
package cn.com.ixvelor.wybl;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 一条录音：删除图标、播放动画图标、时长文字，以及是否处于删除状态
 */
public class MyLinearLayout extends LinearLayout {

	private ImageView delimgviewImageView;
	private ImageView animimgView;
	private MyTextView myTextView;
	/**
	 * False until set; it only records the mode and changes nothing on screen.
	 */
	private boolean isdel = false;

	public MyLinearLayout(Context context) {
		super(context);
	}

	public ImageView getDelimgviewImageView() {
		return delimgviewImageView;
	}

	public void setDelimgviewImageView(ImageView delimgviewImageView) {
		this.delimgviewImageView = delimgviewImageView;
	}

	public ImageView getAnimimgView() {
		return animimgView;
	}

	public void setAnimimgView(ImageView animimgView) {
		this.animimgView = animimgView;
	}

	public MyTextView getMyTextView() {
		return myTextView;
	}

	public void setMyTextView(MyTextView myTextView) {
		this.myTextView = myTextView;
	}

	public boolean getIsdel() {
		return isdel;
	}

	public void setIsdel(boolean isdel) {
		this.isdel = isdel;
	}
}
