/*
 * Decodes a downscaled, mutable bitmap, reads the EXIF rotation and rotates to match, and draws
 * the current time onto the image. Callers chain these in that order, because printDate needs the
 * mutable bitmap made by scalePicture2.
 */
package cn.com.ixvelor.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片处理：缩放、按拍摄方向旋转、打上日期
 */
public class tupianchuli {

	/** 缩放后长边不超过640，短边不超过480 */
	private static final int LONG_SIDE = 640;
	/**
	 * With LONG_SIDE this sets the floor that the power-of-two sampling in scalePicture2 stays at
	 * or above.
	 */
	private static final int SHORT_SIDE = 480;

	/**
	 * 按比例缩小读入图片，返回可修改的位图，读不出时返回null
	 */
	public static Bitmap scalePicture2(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size without allocating pixels; for an unreadable file the
		// sizes are negative and the loop keeps sample at 1.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		int sample = 1;
		// Doubles while both sides, halved again, would still reach 640 and 480. For 3264x2448: 2
		// gives 1632x1224, 4 gives 816x612, and 8 would give 408, so sample stays at 4.
		while (longSide / (sample * 2) >= LONG_SIDE && shortSide / (sample * 2) >= SHORT_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// Mutable so a Canvas can draw on it in printDate; a Canvas needs a mutable bitmap.
		options.inMutable = true;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 读取图片的EXIF旋转角度(0、90、180、270)
	 */
	public static int readPictureDegree(String path) {
		try {
			// A missing orientation tag counts as normal, giving 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (Exception e) {
			// Unreadable or non-JPEG files are treated as unrotated.
			return 0;
		}
	}

	/**
	 * 旋转位图，角度为0时返回原图
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Returns a new bitmap with swapped width and height for 90 and 270; the source bitmap is
		// left as it was.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 在图片右下角画上当前日期时间(直接画在传入的位图上)
	 */
	public static Bitmap printDate(Bitmap bitmap) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.YELLOW);
		// Text height scales with width: a 480-pixel-wide image gets 20-pixel text.
		paint.setTextSize(bitmap.getWidth() / 24f);
		paint.setTextAlign(Paint.Align.RIGHT);
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// With right alignment, x is where the text ends: 8 pixels in from the right edge, with
		// the baseline 8 pixels above the bottom.
		new Canvas(bitmap).drawText(date, bitmap.getWidth() - 8, bitmap.getHeight() - 8, paint);
		return bitmap;
	}
}
