/*
 * TextView that carries a MediafileBean for the recording it displays.
 */
package cn.com.ixvelor.wybl;

import android.content.Context;
import android.widget.TextView;

/**
 * 带录音文件信息的TextView
 */
public class MyTextView extends TextView {

	private MediafileBean mbBean;

	public MyTextView(Context context) {
		super(context);
	}

	public MediafileBean getMbBean() {
		return mbBean;
	}

	public void setMbBean(MediafileBean mbBean) {
		this.mbBean = mbBean;
	}
}
