/*
 * Renders a view that has never been attached to a window into a bitmap, so a widget built in
 * memory can serve as a map bubble image.
 */
package cn.com.ixvelor.baidumap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 地图工具
 */
public class BMapUtil {

	/**
	 * 把(未显示的)View画成位图，用作地图上的气泡
	 */
	public static Bitmap getBitmapFromView(View view) {
		// Measuring with UNSPECIFIED lets the view choose its natural size, and layout then gives
		// it those bounds so draw has an area to paint.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// Math.max(1, ...) keeps createBitmap from getting a zero width or height, which it
		// rejects, for example for an empty text view.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
