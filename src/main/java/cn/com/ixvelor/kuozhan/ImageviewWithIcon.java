/*
 * Image view that draws an extra bitmap at its top-right corner, over the image, when ishchoose is
 * true and a bitmap is set. Each setter triggers a redraw.
 */
package cn.com.ixvelor.kuozhan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * 右上角可显示删除图标的图片
 */
public class ImageviewWithIcon extends ImageView {

	private boolean ishchoose;
	private Bitmap icon;

	public ImageviewWithIcon(Context context) {
		super(context);
	}

	public void initView(Context context) {
		ishchoose = false;
		// Clears both the flag and the bitmap, so nothing extra is drawn until they are set again.
		icon = null;
	}

	/**
	 * 是否显示删除图标
	 */
	public void setIshchoose(boolean ishchoose) {
		this.ishchoose = ishchoose;
		invalidate();
	}

	public void setBitmap(Bitmap icon) {
		this.icon = icon;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (ishchoose && icon != null) {
			// The left edge is the view width minus the icon width, so the icon's right edge meets
			// the view's; the top is 0.
			canvas.drawBitmap(icon, getWidth() - icon.getWidth(), 0, null);
		}
	}
}
