/*
 * Lets the user record one voice clip, converts it to MP3, and plays or deletes clips before
 * returning them to the caller. onCreate builds a row for each clip passed in the "bundle" extra.
 * A finished recording is converted off the main thread by RecordWorkerTask, which adds a row when
 * it is done. Every row built also adds its MediafileBean to voicelist, which returnList sends
 * back as the result. Playback uses one shared MediaPlayer: DelayThread messages mHandle every 100
 * ms while upprogress holds, and its final message stops the animation and releases the player.
 */
package cn.com.ixvelor.wybl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.ssp.quzhou.R;

import com.pocketdigi.utils.FLameUtils;

import java.io.File;
import java.util.ArrayList;

public class LuyinActivity extends BaseActivity {
	private LinearLayout voiceline;
	private LinearLayout backLinearLayout;
	private RecordButton mRecordButton = null;
	private String voicefle;
	/**
	 * Grows in addLuyinLayout and shrinks on delete, so its size matches the rows shown. A new
	 * recording is refused while it is non-empty.
	 */
	private ArrayList<MediafileBean> voicelist;

	private MediaPlayer mPlayer;
	private TextView titletv;
	private Intent itIntent;
	private ProgressDialog pd;

	private AnimationDrawable aDrawable;
	private ImageView startanimImageView;
	/**
	 * Shared by the main thread and DelayThread: it keeps the DelayThread loop running and blocks
	 * a second playback.
	 */
	private boolean upprogress = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置自定标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.voice);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		titletv = (TextView) findViewById(R.id.set_titleTextView);
		titletv.setText("按住录音");
		itIntent = getIntent();
		// Not cancelable, so the user must wait out the conversion; onPostExecute dismisses it.
		pd = new ProgressDialog(this, 0);
		pd.setProgressStyle(0);
		pd.setMessage("录音处理中...");
		pd.setCancelable(false);
		// 初始化头部栏的控件
		backLinearLayout = (LinearLayout) findViewById(R.id.lefttitlebar);
		// 头部左边按钮的监听
		backLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				returnList();
			}
		});
		voicelist = new ArrayList<MediafileBean>();
		voiceline = (LinearLayout) findViewById(R.id.voiceline);
		mRecordButton = (RecordButton) findViewById(R.id.recordvoice);
		mRecordButton
				.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {

					public void onFinishedRecord(File audioFile,
							long recordtime) {
						// Clips passed in by the caller count too, so with one preloaded clip no
						// recording is kept until that clip is deleted.
						if (voicelist.size() > 0) {
							Toast.makeText(LuyinActivity.this, "亲,只能录一条",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (audioFile.exists()) {
							pd.show();
							RecordWorkerTask rwTask = new RecordWorkerTask();
							// Passes the file path and the duration in milliseconds as strings;
							// the duration later becomes the row's label.
							rwTask.execute(new String[] {
									audioFile.getAbsolutePath(),
									String.valueOf(recordtime) });
						}
					}
				});

		// The caller must supply the "bundle" extra. A missing "voice" list simply adds no rows.
		Bundle bl = itIntent.getBundleExtra("bundle");
		@SuppressWarnings("unchecked")
		ArrayList<MediafileBean> voicesArrayList = (ArrayList<MediafileBean>) bl
				.getSerializable("voice");

		addLinearLayout(voicesArrayList);
	}

	private void addLinearLayout(ArrayList<MediafileBean> pathlist) {
		if (pathlist != null) {
			for (MediafileBean string : pathlist) {
				if (string != null)
					voiceline.addView(addLuyinLayout(string.getPath(),
							string.getFilelength()));
			}

		}
	}

	// 添加录音布局
	private MyLinearLayout addLuyinLayout(String voicefile, String misecond) {
		// Row sizes come from dimension resources, truncated to whole pixels.
		int width = (int) getResources().getDimension(R.dimen.rvoice_item_width);
		int heigh = (int) getResources().getDimension(R.dimen.rvoice_item_heigh);
		int padding = (int) getResources().getDimension(R.dimen.rvoice_item_padding);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, heigh);
		lp.setMargins(padding, padding, padding, padding);
		int itemGap = (int) getResources().getDimension(R.dimen.itemline_ge);
		MyLinearLayout linearLayout = new MyLinearLayout(this);
		linearLayout.setLayoutParams(lp);
		linearLayout.setBackgroundResource(R.drawable.chat_img_to_bg_mask);
		linearLayout.setClickable(true);
		linearLayout.setLongClickable(true);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		subLayoutParams.setMargins(
				itemGap,
				0, itemGap, 0);

		ImageView imView = new ImageView(this);
		imView.setImageResource(R.drawable.editgroup_item_delete);
		// Starts hidden; the long-click listener shows it when the row enters delete mode.
		imView.setVisibility(View.GONE);
		imView.setLayoutParams(subLayoutParams);
		linearLayout.setDelimgviewImageView(imView);
		linearLayout.addView(imView);

		ImageView animimgView = new ImageView(this);
		animimgView.setImageResource(R.drawable.bottle_receiver_voice_node_playing003);
		animimgView.setLayoutParams(subLayoutParams);
		linearLayout.setAnimimgView(animimgView);
		linearLayout.addView(animimgView);

		MyTextView mytv = new MyTextView(this);
		LinearLayout.LayoutParams subtvLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		subtvLayoutParams.setMargins(
				itemGap,
				0, itemGap, 0);
		mytv.setLayoutParams(subtvLayoutParams);
		// misecond must be a decimal millisecond count; integer division drops the rest, so "4500"
		// shows as 4″.
		mytv.setText(Long.parseLong(misecond) / 1000 + "″");
		mytv.setTextColor(Color.BLACK);
		mytv.setGravity(Gravity.RIGHT
				| Gravity.CENTER_VERTICAL);
		MediafileBean mb = new MediafileBean();
		mb.setFilelength(misecond);
		mb.setPath(voicefile);
		// Added for every row, including rows built from the caller's clips. The text view keeps
		// the same object so the click handler can remove exactly it.
		voicelist.add(mb);
		mytv.setMbBean(mb);
		linearLayout.setMyTextView(mytv);
		linearLayout.addView(mytv);

		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String fileString = ((MyLinearLayout) v).getMyTextView()
						.getMbBean().getPath();
				// In delete mode a tap removes the file, the row and its bean together; otherwise
				// the tap plays the clip.
				if (((MyLinearLayout) v).getIsdel()) {
					File flFile = new File(fileString);
					if (flFile.isFile() && flFile.exists()) {
						flFile.delete();
					}
					voiceline.removeView(v);
					voiceline.postInvalidate();
					voicelist.remove(((MyLinearLayout) v).getMyTextView()
							.getMbBean());

				} else {
					try {
						// upprogress blocks a second playback while one runs. It is cleared on
						// completion, or when the poller sees playback within 200 ms of the end;
						// the next playback waits until the poller's last message released the player.
						if (!upprogress && mPlayer == null) {
							mPlayer = new MediaPlayer();
							mPlayer.setDataSource(fileString);
							mPlayer.prepare();
							mPlayer.start();
							// Started right after start() so the 100 ms checks run while the clip
							// plays.
							startProgressUpdate();
							if (mPlayer.isPlaying()) {
								((MyLinearLayout) v).getAnimimgView()
										.setImageResource(R.anim.voice_anim);
								// The drawable and image view are kept so the type 0 message can
								// stop this animation and restore the still icon.
								aDrawable = (AnimationDrawable) ((MyLinearLayout) v)
										.getAnimimgView().getDrawable();
								aDrawable.start();

								startanimImageView = ((MyLinearLayout) v)
										.getAnimimgView();
							}

							// 监听音乐播放完毕事件
							mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									upprogress = false;
								}
							});
						}

					} catch (Exception e) {
						e.printStackTrace();
						mPlayer.release();
						mPlayer = null;
					}
				}
			}
		});

		linearLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Long press toggles delete mode for this row only. Returning true consumes the
				// press, so no click follows.
				if (!((MyLinearLayout) v).getIsdel()) {
					((MyLinearLayout) v).getDelimgviewImageView().setVisibility(
							View.VISIBLE);
					((MyLinearLayout) v).setIsdel(true);
				} else {
					((MyLinearLayout) v).getDelimgviewImageView().setVisibility(
							View.GONE);
					((MyLinearLayout) v).setIsdel(false);
				}

				v.postInvalidate();
				return true;
			}
		});
		return linearLayout;

	}

	public void startProgressUpdate() {
		// 该标志用来停止线程
		upprogress = true;

		// 启动线程
		DelayThread dThread = new DelayThread(100);
		dThread.start();
	}



	/**
	 * Handles both message types on the main thread, where the player and animation are also used
	 * by the row click handler.
	 */
	private Handler mHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Bundle bll = msg.getData();
			int type = bll.getInt("type");
			switch (type) {
			// Type 0 is DelayThread's last message. Releasing the player and setting it to null
			// here is what lets the next tap create a new one.
			case 0:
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
				// 获取当前音频播放的得到的位置
				int position = mPlayer.getCurrentPosition();

				// 得到音频的总长度
				int mMax = mPlayer.getDuration();

				// For example, a duration of 5000 with position 4850 leaves 150 < 200, so the flag
				// clears and DelayThread leaves its loop.
				if (mMax - position < 200) {
					upprogress = false;
				}
				break;
			}
		};
	};


	private boolean chang2mp3(String srcfile, String desfile) {
		// Converts the raw file at srcfile to MP3 at desfile with fixed FLameUtils settings and
		// returns whether that worked.
		FLameUtils lameUtils = new FLameUtils(1, 16000, 96);
		return lameUtils.raw2mp3(srcfile, desfile);
	}

	class RecordWorkerTask extends AsyncTask<String, Void, Boolean> {

		private String tag = "";
		private String miseconde;

		@Override
		protected Boolean doInBackground(String... params) {
			// params[1] is the duration string, kept for onPostExecute to label the new row.
			miseconde = params[1];
			boolean result = false;
			File tempFile = new File(params[0]);
			if (tempFile.exists()) {
				String filename = tempFile.getName();

				// Drops the last four characters of the name as the extension; for example,
				// "a1.raw" becomes "a1.mp3". The source file is deleted after a conversion that
				// worked.
				voicefle = tempFile.getParent() + "/"
						+ filename.substring(0, filename.length() - 4) + ".mp3";
				if (chang2mp3(tempFile.getAbsolutePath(), tempFile.getParent()
						+ "/" + filename.substring(0, filename.length() - 4)
						+ ".mp3")) {
					tempFile.delete();
					result = true;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pd.cancel();
			// On success the new row also adds its bean to voicelist. On failure the raw file
			// stays on disk and only a toast is shown.
			if (result) {
				voiceline.addView(addLuyinLayout(voicefle, miseconde));
			} else {
				Toast.makeText(LuyinActivity.this, "文件转换出错", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	public class DelayThread extends Thread {

		int milliseconds;

		public DelayThread(int i) {
			milliseconds = i;
		}

		public void run() {

			// Checks upprogress every 100 ms, sending a type 1 message after each sleep so the
			// main thread can test the play position.
			while (upprogress) {
				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				android.os.Message msg = mHandle.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("type", 1);
				msg.setData(b);
				mHandle.sendMessage(msg);
			}

			// 发送信息到界面
			android.os.Message msg = mHandle.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("type", 0);
			msg.setData(b);
			mHandle.sendMessage(msg);

		}
	}

	@Override
	public void onBackPressed() {

		// Back returns the clips the same way as the title-bar button.
		returnList();
	}

	/**
	 * 返回信息
	 */
	private void returnList() {
		// Puts the current voicelist under "voicelist" into the intent that started this activity
		// and returns it with RESULT_OK. The incoming "bundle" extra is replaced, while any other
		// extras go back unchanged.
		Bundle bl = new Bundle();
		bl.putSerializable("voicelist", voicelist);
		itIntent.putExtra("bundle", bl);
		setResult(Activity.RESULT_OK, itIntent);
		finish();
	}
}
