/*
 * Supplies a grid of prebuilt image views for picked photos. setmImageIds copies the path list,
 * adds a "default.jpg" entry when fewer than six paths are given, and sizes imgViews.
 * createImgView then builds one view per entry: an add button for the placeholder and an
 * ImageviewWithIcon with a delete icon for each real path. getView hands back the stored view, so
 * setmImageIds and then createImgView must run before the grid is shown.
 */
package cn.com.ixvelor.qwbl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.ixvelor.kuozhan.ImageviewWithIcon;
import cn.com.ixvelor.ssp.quzhou.R;

import java.util.ArrayList;

public class AddBlAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * View id given only to the add-button placeholder built in createImgView.
	 */
	public static final int defaultImgID = 65656;
	private LayoutInflater listContainer; // 视图容器
	private int screenWidth = 0;
	// 图像集合
	private ArrayList<String> mImageIds;
	private View imgViews[];

	/**
	 * A static counter shared by every adapter instance. Each photo view takes the next value,
	 * starting at 11111, so ids keep rising across rebuilds.
	 */
	private static int fileID = 11110;

	/**
	 * The context is cast to Activity to read the display metrics, so it must be an Activity.
	 */
	public AddBlAdapter(Context c) {
		mContext = c;
		listContainer = LayoutInflater.from(mContext);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		screenWidth = dm.widthPixels;

	}

	@Override
	public int getCount() {

		// imgViews is null until setmImageIds runs, so this must not be called before then.
		return imgViews.length;
	}

	@Override
	public Object getItem(int position) {
		return imgViews[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public ArrayList<String> getmImageIds() {
		return mImageIds;
	}

	/**
	 * The list is cloned, so later changes to the caller's list do not reach the adapter. For
	 * example, four paths give a fifth entry "default.jpg" and five views, while six or more paths
	 * get no add button.
	 */
	public void setmImageIds(ArrayList<String> mImageIds) {
		this.mImageIds = new ArrayList<String>();
		this.mImageIds = (ArrayList<String>) mImageIds.clone();
		if (mImageIds.size() < 6) {
			this.mImageIds.add("default.jpg");
		}
		imgViews = new ImageView[this.mImageIds.size()];
	}

	public void createImgView(boolean isallchoose) {
		int i = 0;
		ImageView imgview = null;
		int imgwidth = (int) mContext.getResources().getDimension(
				R.dimen.img_width);
		int imgheigh = (int) mContext.getResources().getDimension(
				R.dimen.img_heigh);
		for (String filename : mImageIds) {
			// The whole string is compared, so only the exact placeholder entry becomes the add
			// button.
			if (filename.equals("default.jpg")) {
				// 添加图片按钮
				imgview = new ImageView(mContext);
				imgview.setLayoutParams(new AbsListView.LayoutParams(imgwidth,
						imgheigh));
				imgview.setAdjustViewBounds(false);
				imgview.setScaleType(ImageView.ScaleType.FIT_XY);
				Bitmap originalImage = BitmapFactory.decodeResource(
						mContext.getResources(),
						R.drawable.compose_pic_add_highlighted);
				imgview.setImageBitmap(originalImage);
				imgview.setBackgroundResource(
						R.drawable.griditem_bg);
				int dm = (int) mContext.getResources().getDimension(
						R.dimen.grid_item_w);
				imgview.setPadding(dm, dm, dm, dm);
				imgview.setId(defaultImgID);
			} else {
				// 加载所选图片和删除图标
				Bitmap originalImage = BitmapFactory.decodeFile(filename);
				Bitmap delImage = BitmapFactory.decodeResource(
						mContext.getResources(),
						R.drawable.editgroup_item_delete);

				imgview = new ImageviewWithIcon(mContext);
				imgview.setLayoutParams(new AbsListView.LayoutParams(imgwidth,
						imgheigh));
				imgview.setAdjustViewBounds(false);
				imgview.setScaleType(ImageView.ScaleType.FIT_XY);
				imgview.setImageBitmap(originalImage);
				imgview.setBackgroundResource(
						R.drawable.griditem_bg);
				int dm = (int) mContext.getResources().getDimension(
						R.dimen.grid_item_w);
				imgview.setPadding(dm, dm, dm, dm);
				// 显示删除图标
				((ImageviewWithIcon) imgview).initView(mContext);
				((ImageviewWithIcon) imgview).setIshchoose(isallchoose);
				((ImageviewWithIcon) imgview).setBitmap(delImage);
				// The pre-increment makes the first photo id 11111.
				imgview.setId(++fileID);
			}
			imgViews[i++] = imgview;

		}
	}

	/**
	 * 生成视频缩略图
	 * 
	 * @param videoPath
	 *            视频的路径
	 * @param width
	 *            指定输出视频缩略图的宽度
	 * @param height
	 *            指定输出视频缩略图的高度度
	 * @param kind
	 *            参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。 其中，MINI_KIND:
	 *            512 x 384，MICRO_KIND: 96 x 96
	 * @return 指定大小的视频缩略图
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Log.e("position" + position, "!!!!!!!!!");
		return imgViews[position];
	}
}
