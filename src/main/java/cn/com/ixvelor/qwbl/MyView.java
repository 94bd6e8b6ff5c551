/*
 * Builds chat-style attachment views for voice clips and videos, and wires their taps to playback.
 * Every voice row made by one MyView shares one MediaPlayer, so only one of its clips plays at a
 * time. A tap prepares and starts the file, then startProgressUpdate launches a DelayThread that
 * posts a type 1 message every 100 ms. The handler clears upprogress when fewer than 200 ms
 * remain; the thread then posts type 0, and the handler stops the animation and releases the
 * player. Video views show a thumbnail with a centred play icon and hand the file to another app
 * on tap.
 */
package cn.com.ixvelor.qwbl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.wybl.MediafileBean;
import cn.com.ixvelor.wybl.MyImageView;
import cn.com.ixvelor.wybl.MyLinearLayout;
import cn.com.ixvelor.wybl.MyTextView;

import java.io.File;
import java.io.IOException;

public class MyView {

	/**
	 * Supplies resources, constructs every view and starts the video viewer activity.
	 */
	private Context mContext;

	public MyView(Context context) {
		this.mContext = context;
	}

	/**
	 * Animation image of the row now playing; the type 0 message resets it to the static icon.
	 */
	private ImageView startanimImageView;
	/**
	 * Shared by all voice rows of this instance; it stays non-null from a tap until the type 0
	 * message or a failed start releases it, and taps are ignored meanwhile.
	 */
	private MediaPlayer mPlayer;
	private AnimationDrawable aDrawable;
	/**
	 * True while a DelayThread is polling; set by startProgressUpdate and cleared by the
	 * completion listener or by the handler's near-end check, either of which ends the thread's
	 * loop.
	 */
	private boolean upprogress = false;

	/**
	 * Returns a horizontal row holding a hidden delete icon, the voice icon and a duration label;
	 * misecond is the length in milliseconds as a decimal string, and path and length ride on the
	 * label's MediafileBean so the click handler can read them back from the row.
	 */
	public MyLinearLayout addVoiceView(final String voicefile,
			String misecond, boolean issave) {
		final MyLinearLayout llLayout = new MyLinearLayout(mContext);
		Resources resources = mContext.getResources();
		int itemGap = (int) resources.getDimension(R.dimen.itemline_ge);
		LinearLayout.LayoutParams llLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llLayoutParams.setMargins(0, itemGap, 0, itemGap);
		llLayoutParams.gravity = Gravity.LEFT;
		llLayout.setLayoutParams(llLayoutParams);
		llLayout.setOrientation(LinearLayout.HORIZONTAL);
		llLayout.setClickable(true);
		llLayout.setBackgroundResource(R.drawable.chat_img_to_bg_mask);

		// 处理DelimgImageView
		LinearLayout.LayoutParams subLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		subLayoutParams.setMargins(itemGap, 0, itemGap, 0);
		final ImageView imView = new ImageView(mContext);
		imView.setImageResource(R.drawable.editgroup_item_delete);
		// The delete icon starts GONE, taking no space, while the row keeps a reference to it.
		imView.setVisibility(View.GONE);
		imView.setLayoutParams(subLayoutParams);
		llLayout.setDelimgviewImageView(imView);
		llLayout.addView(imView);

		// 处理AnimImageView
		final ImageView animimgView = new ImageView(mContext);
		animimgView.setImageResource(R.drawable.bottle_receiver_voice_node_playing003);
		animimgView.setLayoutParams(subLayoutParams);
		llLayout.setAnimimgView(animimgView);
		llLayout.addView(animimgView);

		// 处理TextView
		MyTextView mytv = new MyTextView(mContext);
		LinearLayout.LayoutParams subtvLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 1.0F);
		subtvLayoutParams.setMargins(itemGap, 0, itemGap, 0);
		mytv.setLayoutParams(subtvLayoutParams);
		// Integer division truncates, so "4500" shows as 4 followed by a double prime; a
		// non-numeric string makes Long.parseLong throw NumberFormatException.
		mytv.setText(String.valueOf(Long.parseLong(misecond) / 1000) + "\u2033");
		mytv.setTextColor(Color.BLACK);
		mytv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		// 设置参数
		MediafileBean mb = new MediafileBean();
		mb.setFilelength(misecond);
		mb.setPath(voicefile);
		mytv.setMbBean(mb);
		llLayout.setMyTextView(mytv);
		llLayout.addView(mytv);

		llLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A tap waits until the last playback's type 0 message released its player.
					if (!upprogress && mPlayer == null) {
						mPlayer = new MediaPlayer();
						// The path is read from the clicked row's label bean rather than from
						// voicefile, so the listener depends on the bean set above.
						String fileString = ((MyLinearLayout) v)
								.getMyTextView().getMbBean().getPath();
						mPlayer.setDataSource(fileString);
						// prepare is synchronous, so the file is opened on the UI thread; failures
						// here come before startProgressUpdate, leaving upprogress false, so the
						// catch blocks only need to drop the player.
						mPlayer.prepare();
						mPlayer.start();
						startProgressUpdate();
						// The icon becomes an animation only if the player reports playing right
						// after start; the row's image view is then remembered so the type 0
						// message can stop and reset it.
						if (mPlayer.isPlaying()) {
							((MyLinearLayout) v).getAnimimgView()
									.setImageResource(R.anim.voice_anim);
							// voice_anim must inflate to an AnimationDrawable, or this cast throws
							// ClassCastException.
							aDrawable = (AnimationDrawable) ((MyLinearLayout) v)
									.getAnimimgView().getDrawable();
							aDrawable.start();
							startanimImageView = ((MyLinearLayout) v)
									.getAnimimgView();
						}
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							public void onCompletion(MediaPlayer mp) {
								// Clearing the flag ends the DelayThread loop at its next check,
								// which leads to the type 0 message that releases the player.
								upprogress = false;
							}
						});
					}
				} catch (IllegalArgumentException e) {
					// Each catch releases the half-built player and nulls it so the next tap
					// passes the null check and starts afresh.
					e.printStackTrace();
					mPlayer.release();
					mPlayer = null;
				} catch (IllegalStateException e) {
					e.printStackTrace();
					mPlayer.release();
					mPlayer = null;
				} catch (IOException e) {
					e.printStackTrace();
					mPlayer.release();
					mPlayer = null;
				}
			}
		});
		return llLayout;
	}

	public void startProgressUpdate() {
		// Must follow mPlayer.start, because the first type 1 message, 100 ms later, reads
		// position and duration from mPlayer.
		upprogress = true;
		DelayThread dThread = new DelayThread(100);
		dThread.start();
	}

	/**
	 * Runs off the UI thread and only posts messages, so all player and view work stays on the
	 * handler's thread.
	 */
	public class DelayThread extends Thread {
		int milliseconds;

		public DelayThread(int milliseconds) {
			this.milliseconds = milliseconds;
		}

		public void run() {
			// Each pass sleeps then posts a type 1 message; once upprogress is false the loop
			// exits and exactly one type 0 message follows.
			while (upprogress) {
				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
					// An interrupt only cuts the sleep short; the pass still posts and the loop
					// continues.
					e.printStackTrace();
				}
				Message msg = mHandle.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("type", 1);
				msg.setData(b);
				mHandle.sendMessage(msg);
			}

			Message msg = mHandle.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("type", 0);
			msg.setData(b);
			mHandle.sendMessage(msg);
		}
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread constructing MyView,
	 * which must have one, normally the main thread, for views to be touched here.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			switch (type) {
			case 0:
				// Ends playback: stops the animation, restores the static icon and releases the
				// player so the next tap passes the null check.
				aDrawable.stop();
				startanimImageView
						.setImageResource(R.drawable.bottle_receiver_voice_node_playing003);

				if (mPlayer != null) {
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
				}
				break;
			case 1:
				// Example: duration 5000 and position 4850 leave 150 ms, under the 200 ms margin,
				// so polling stops and the type 0 message follows within about 100 ms.
				int position = mPlayer.getCurrentPosition();
				int mMax = mPlayer.getDuration();
				if (mMax - position < 200) {
					upprogress = false;
				}
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	public LinearLayout addVideoView(String videopath, boolean issave) {
		Bitmap bitmap = null;
		Bitmap bitmapTodraw = null;
		// 画布
		Canvas canvas = null;
		// getVideoThumbnail returns either the decoded frame cropped to 360 by 280 or a blank
		// bitmap of that size, so the size reads below never see null.
		bitmap = getVideoThumbnail(videopath, 360, 280,
				MediaStore.Images.Thumbnails.MINI_KIND);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// 创建建一个新的和source一样大小的bitmap
		bitmapTodraw = Bitmap.createBitmap(width, height,
				Config.ARGB_8888);

		// 将bitmapTodraw作为画板
		canvas = new Canvas(bitmapTodraw);

		// The filter adds anti-aliasing and bitmap filtering to every draw on this canvas, the
		// play icon included.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		// 先画缩略图
		Bitmap borderBitmap = bitmap;
		canvas.drawBitmap(borderBitmap, 0, 0, null);

		// 释放资源
		if (bitmap != null) {
			// The thumbnail's pixels now live in bitmapTodraw, so the source can be recycled
			// before the icon is drawn.
			bitmap.recycle();
			bitmap = null;
		}

		// 这里画播放符号 ，得到资源文件
		Bitmap playImage = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.video_play);// 运用BitmapFactory来得到图片资源.
		// Example: on a 360 by 280 thumbnail an 80 by 80 icon lands at (140, 100); integer
		// division rounds odd gaps down.
		int playImage_width = playImage.getWidth();
		int playImage_height = playImage.getHeight();

		// 居中画上播放符号
		canvas.drawBitmap(playImage, (width - playImage_width) / 2,
				(height - playImage_height) / 2, null);
		Resources resources = mContext.getResources();
		int itemGap = (int) resources.getDimension(R.dimen.itemline_ge);
		LinearLayout linearLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams llLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llLayoutParams.setMargins(0, itemGap, 0, itemGap);
		llLayoutParams.gravity = Gravity.LEFT;
		linearLayout.setLayoutParams(llLayoutParams);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setPadding(itemGap, itemGap, itemGap, itemGap);

		final MyImageView tView = new MyImageView(mContext);
		tView.setClickable(true);
		MediafileBean mBean = new MediafileBean();
		mBean.setPath(videopath);
		tView.setMbBean(mBean);
		tView.setImageBitmap(bitmapTodraw);
		linearLayout.addView(tView);
		// setTop exists only from API level 11, which the NewApi lint suppression on this method
		// covers.
		linearLayout.setTop(itemGap);
		tView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path comes from the tapped view's bean, and the system picks a viewer for
				// any video MIME type.
				String fileString = ((MyImageView) v).getMbBean().getPath();
				openFile(fileString, "video/*");

			}
		});
		return linearLayout;
	}

	/**
	 * 打开文件
	 * 
	 * @param filePath 文件路径
	 * @param type MIME类型
	 */
	private void openFile(String filePath, String type) {
		File file = new File(filePath);
		Intent intent = new Intent();
		// 设置intent的Action属性
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// If no installed app handles this URI and type, startActivity throws
		// ActivityNotFoundException to the click handler.
		intent.setAction(Intent.ACTION_VIEW);
		// 设置intent的data和Type属性。
		intent.setDataAndType(Uri.fromFile(file), type);
		// 跳转
		mContext.startActivity(intent);
	}

	/** 获取视频缩略图为Bitmap */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		// createVideoThumbnail returns null when no frame can be read, which the check below
		// handles.
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);// 调用ThumbnailUtils类的静态方法createVideoThumbnail获取视频的截图；
		// A video that cannot be decoded has no frame: a blank one of the size stands in.
		if (bitmap == null) {
			return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		// extractThumbnail scales and centre-crops to exactly width by height, and
		// OPTIONS_RECYCLE_INPUT recycles the full-size frame, so only the returned bitmap may be
		// used afterwards.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);// 调用ThumbnailUtils类的静态方法extractThumbnail将原图片（即上方截取的图片）生成指定高度宽度的图片；
		return bitmap;
	}
}
