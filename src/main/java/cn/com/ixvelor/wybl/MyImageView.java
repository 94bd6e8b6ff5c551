/*
 * ImageView that carries a MediafileBean, so a click handler can read the file behind the view.
 */
package cn.com.ixvelor.wybl;

import android.content.Context;
import android.widget.ImageView;

/**
 * 带视频文件信息的ImageView
 */
public class MyImageView extends ImageView {

	private MediafileBean mbBean;

	public MyImageView(Context context) {
		super(context);
	}

	public MediafileBean getMbBean() {
		return mbBean;
	}

	public void setMbBean(MediafileBean mbBean) {
		this.mbBean = mbBean;
	}
}
