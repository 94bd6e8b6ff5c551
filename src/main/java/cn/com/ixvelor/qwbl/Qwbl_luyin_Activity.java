/*
 * Lets the user record one voice clip, converts it to MP3 in the background and hands the clip
 * list to Qwbl_Publish_Activity. A finished recording goes to RecordWorkerTask, which encodes
 * through chang2mp3 and deletes the source. onPostExecute then registers the clip through
 * addLuyinLayout and leaves through returnList. Tapping a row plays it through the shared mPlayer.
 * DelayThread and mHandle watch the playback through the upprogress flag and release the player
 * when it ends. Long-pressing a row toggles delete mode, and tapping a row in delete mode removes
 * its file, its view and its entry.
 */
package cn.com.ixvelor.qwbl;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.wybl.MediafileBean;
import cn.com.ixvelor.wybl.MyLinearLayout;
import cn.com.ixvelor.wybl.MyTextView;
import cn.com.ixvelor.wybl.RecordButton;

import com.pocketdigi.utils.FLameUtils;

import java.io.File;
import java.util.ArrayList;

public class Qwbl_luyin_Activity extends BaseActivity {

	private ImageView startanimImageView;
	/**
	 * MP3 path written by doInBackground and read by onPostExecute, which runs after it.
	 */
	private String voicefle;
	private LinearLayout voiceline;
	private LinearLayout backLinearLayout;
	private TextView titletv;
	private RecordButton mRecordButton = null;
	private ProgressDialog pd;
	private AnimationDrawable aDrawable;
	private MediaPlayer mPlayer;
	/**
	 * True while a playback is being watched. DelayThread loops on it, and clearing it makes the
	 * thread send the type-0 message that releases mPlayer.
	 */
	private boolean upprogress = false;
	/**
	 * Beans are added by addLuyinLayout and removed on delete. Any entry here blocks a further
	 * recording, and returnList sends the list on.
	 */
	private ArrayList<MediafileBean> voicelist;
	private Intent itIntent;

	public Qwbl_luyin_Activity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.voice);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		titletv = (TextView) findViewById(R.id.set_titleTextView);
		titletv.setText("按住录音");
		itIntent = getIntent();
		// Not cancelable, so the spinner stays up until onPostExecute cancels it, whether the
		// conversion worked or not.
		pd = new ProgressDialog(this, 0);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("录音处理中...");
		pd.setCancelable(false);

		backLinearLayout = (LinearLayout) findViewById(R.id.lefttitlebar);
		backLinearLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				returnList();
			}
		});
		voicelist = new ArrayList<MediafileBean>();
		voiceline = (LinearLayout) findViewById(R.id.voiceline);
		mRecordButton = (RecordButton) findViewById(R.id.recordvoice);
		mRecordButton
				.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
					@Override
					public void onFinishedRecord(File tempFile,
							long recordtime) {
						// Only one clip is allowed: with one entry already present the new
						// recording is refused, and its temp file is left where it is.
						if (voicelist.size() > 0) {
							Toast.makeText(Qwbl_luyin_Activity.this, "亲,只能录一条",
									Toast.LENGTH_SHORT).show();
						} else {
							// A temp file that does not exist is ignored silently, with no dialog
							// and no task.
							if (tempFile.exists()) {
								pd.show();
								RecordWorkerTask task = new RecordWorkerTask();
								// The duration goes as a string to fit the String varargs, and
								// arrives as params[1].
								task.execute(tempFile.getAbsolutePath(),
										String.valueOf(recordtime));
							}
						}
					}
				});
	}

	/**
	 * Builds a row for each non-null bean and skips a null list. Each row also adds a fresh bean
	 * to voicelist through addLuyinLayout.
	 */
	private void addLinearLayout(ArrayList<MediafileBean> pathlist) {
		if (pathlist != null) {
			for (MediafileBean mediafile : pathlist) {
				if (mediafile != null) {
					voiceline.addView(addLuyinLayout(
							mediafile.getPath(), mediafile
									.getFilelength()));
				}
			}
		}
	}

	/**
	 * Builds a row with a hidden delete icon, a speaker image and the duration text. It registers
	 * a new MediafileBean in voicelist and stores it on the text view, so the click handlers can
	 * find the path. misecond must parse as a long.
	 */
	private MyLinearLayout addLuyinLayout(final String voicefile,
			String misecond) {
		int width = (int) getResources().getDimension(
				R.dimen.rvoice_item_width);
		int heigh = (int) getResources().getDimension(R.dimen.rvoice_item_heigh);
		int padding = (int) getResources().getDimension(R.dimen.rvoice_item_padding);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				heigh);
		lp.setMargins(padding, padding, padding, padding);
		int itemGap = (int) getResources().getDimension(R.dimen.itemline_ge);
		MyLinearLayout linearLayout = new MyLinearLayout(this);
		linearLayout.setLayoutParams(lp);
		linearLayout.setBackgroundResource(R.drawable.chat_img_to_bg_mask);
		linearLayout.setClickable(true);
		linearLayout.setLongClickable(true);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		// 顺序必须要按照从左到右的顺序
		LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// One params object is shared by both image views.
		subLayoutParams.setMargins(itemGap, 0, itemGap, 0);
		ImageView imView = new ImageView(this);
		imView.setImageResource(R.drawable.editgroup_item_delete);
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
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		subtvLayoutParams.setMargins(itemGap, 0, itemGap, 0);
		mytv.setLayoutParams(subtvLayoutParams);
		// Integer division truncates, so "3500" ms shows as 3″.
		mytv.setText((Long.parseLong(misecond) / 1000) + "″");
		mytv.setTextColor(Color.BLACK);
		mytv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		MediafileBean mb=new MediafileBean();
		mb.setFilelength(misecond);
		mb.setPath(voicefile);
		voicelist.add(mb);
		mytv.setMbBean(mb);
		linearLayout.setMyTextView(mytv);
		linearLayout.addView(mytv);

		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fileString = ((MyLinearLayout) v).getMyTextView()
						.getMbBean().getPath();
				// In delete mode the tap deletes the file and the row. It then drops the bean that
				// was set on this row's text view from voicelist.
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
						// upprogress blocks a second playback while one is running. It is set in
						// startProgressUpdate and cleared on completion or near the end; the next
						// playback also waits until the type-0 message released the last player.
						if (!upprogress && mPlayer == null) {
							mPlayer = new MediaPlayer();
							mPlayer.setDataSource(fileString);
							mPlayer.prepare();
							mPlayer.start();
							startProgressUpdate();
							// The animation starts only if the player reports it is playing.
							// startanimImageView is kept so the type-0 message can restore the
							// still icon.
							if (mPlayer.isPlaying()) {
								((MyLinearLayout) v).getAnimimgView()
										.setImageResource(R.anim.voice_anim);
								aDrawable = (AnimationDrawable) (((MyLinearLayout) v)
										.getAnimimgView()).getDrawable();
								aDrawable.start();
								startanimImageView = ((MyLinearLayout) v)
										.getAnimimgView();
							}

							mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									upprogress = false;
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A failure in setDataSource or prepare releases the player and nulls it,
						// so a later tap can try again.
						mPlayer.release();
						mPlayer = null;
					}

				}

			}
		});

		linearLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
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
		// Set before the thread starts so its loop does not end at once.
		upprogress = true;
		DelayThread dThread = new DelayThread(100);
		dThread.start();
	}

	/**
	 * Runs on the thread that built the activity, so both branches may touch views and the player.
	 */
	private Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			switch (type) {
			case 1:// 检查播放是否即将结束
				int position = mPlayer.getCurrentPosition();
				int mMax = mPlayer.getDuration();
				// Less than 200 ms left counts as done. For example, duration 5000 and position
				// 4850 leave 150, so the flag clears and the thread sends type 0 after its current
				// sleep.
				if ((mMax - position) < 200) {
					upprogress = false;
				}
				break;
			case 0:
				// Stops the animation, restores the still icon and releases the player, so the
				// next tap can create a new one.
				aDrawable.stop();
				startanimImageView
						.setImageResource(R.drawable.bottle_receiver_voice_node_playing003);
				if (mPlayer != null) {
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sleeps, then posts a type-1 check, and repeats while upprogress holds. When the flag is
	 * cleared it posts one final type-0 message.
	 */
	public class DelayThread extends Thread {
		int milliseconds;

		public DelayThread(int i) {
			milliseconds = i;
		}

		public void run() {
			while (upprogress) {
				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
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
	 * params[0] is the source path and params[1] is the duration in milliseconds. Returns false
	 * when the source file is missing or cannot be turned into an MP3.
	 */
	class RecordWorkerTask extends AsyncTask<String, Void, Boolean> {
		private String miseconde;
		private String tag = "";

		@Override
		protected Boolean doInBackground(String... params) {
			// Kept for onPostExecute, which needs it to build the row.
			miseconde = params[1];
			String sourcePath = params[0];
			File tempFile = new File(sourcePath);
			if (!tempFile.exists()) {
				return false;
			}
			String filename = tempFile.getName();
			// Drops the last four characters of the name and adds ".mp3" in the same folder, so
			// "rec1.raw" becomes "rec1.mp3". A name shorter than four characters makes substring
			// throw.
			voicefle = tempFile.getParent() + "/"
					+ filename.substring(0, filename.length() - 4) + ".mp3";
			if (!chang2mp3(tempFile.getAbsolutePath(), tempFile.getParent() + "/"
					+ filename.substring(0, filename.length() - 4) + ".mp3")) {
				return false;
			}
			// The source is deleted once the MP3 is written.
			tempFile.delete();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			pd.cancel();
			if (result) {
				// On success the row is built only to register the bean in voicelist, then the
				// activity leaves at once. The row is never added to voiceline.
				addLuyinLayout(voicefle, miseconde);
				returnList();
			} else {
				Toast.makeText(Qwbl_luyin_Activity.this, "文件转换出错",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private boolean chang2mp3(String srcfile, String desfile) {
		FLameUtils lameUtils = new FLameUtils(1, 16000, 96);
		// Encoding runs synchronously on the calling thread, here the task's worker thread. Its
		// boolean decides between success and the error toast.
		return lameUtils.raw2mp3(srcfile, desfile);
	}

	@Override
	public void onBackPressed() {
		// Back goes through returnList so the clip list is still delivered.
		returnList();
	}

	/**
	 * Starts a new Qwbl_Publish_Activity with "type" "0" and voicelist inside "bundle", which may
	 * be empty, and then finishes this screen.
	 */
	private void returnList() {

		Intent itIntent = new Intent(Qwbl_luyin_Activity.this,
				Qwbl_Publish_Activity.class);
		Bundle bl = new Bundle();
		bl.putString("type", "0");
		bl.putSerializable("voicelist", voicelist);
		itIntent.putExtra("bundle", bl);
		startActivity(itIntent);
		finish();
	}

}
