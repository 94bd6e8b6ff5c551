/*
 * Shows one posted item passed in the intent as "qwbl_item": its author title, text, location, a
 * grid of its pictures, and its audio and video clips, which are downloaded and then added as rows
 * below the text. onCreate reads the item and fills the views, and initData starts one download
 * per .mp3 or .mp4 entry. Each successful download builds a thumbnail row or a voice row inside
 * infoLayout. Voice playback shares mPlayer and upprogress with a polling DelayThread, which
 * reports to mHandle until the clip ends and the player is released. Deleting runs a web service
 * call on a worker thread, and handler shows the result on the main thread.
 */
package cn.com.ixvelor.qwbl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.qwbl.loadbigpic.ImagePagerActivity;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.wybl.MediafileBean;
import cn.com.ixvelor.wybl.MyImageView;
import cn.com.ixvelor.wybl.MyLinearLayout;
import cn.com.ixvelor.wybl.MyTextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class QwblDetailActivity extends Activity {
	private GridView gridView;
	Bitmap bitmap;
	ImageView imageView;
	private ImageButton delete;
	private final ArrayList<View> views = new ArrayList<View>();
	/**
	 * Holds only the picture URLs (names containing png or jpg), filled by the GridAdapter
	 * constructor and handed to the pager, so an index here can differ from the grid position when
	 * clips come first in the media list.
	 */
	private final ArrayList<String> imageUrls = new ArrayList<String>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView location;
	private TextView title;
	/**
	 * Media records of the item, read both by the download step and by the grid adapter.
	 */
	private List<Ssp_Qwblmedia> list;
	/**
	 * listPath and listName are parallel: the same index gives the full download URL and the file
	 * name of one clip.
	 */
	List<String> listPath = new ArrayList<String>();
	List<String> listName = new ArrayList<String>();
	private LinearLayout llBack;
	private ProgressBar refreshProgressBar;
	private GridView qwbl_pic;
	Ssp_Qwbl qwbl;
	/**
	 * True from startProgressUpdate until the completion listener or mHandle clears it;
	 * DelayThread keeps polling while it is true.
	 */
	private boolean upprogress = false;
	/**
	 * Download folder; every clip is saved as File_Cur + "/" + its media name.
	 */
	private String File_Cur;
	private String downUrl = "";
	private LinearLayout infoLayout;
	private AnimationDrawable aDrawable;
	/**
	 * The one player for voice clips; while it is non-null a tap on a voice row does nothing, and
	 * mHandle type 0 releases it and sets it back to null.
	 */
	private MediaPlayer mPlayer;
	private TextView tv_userName;
	private TextView tv_desc;
	private String qwblId ="";
	private ImageView startanimImageView;
	/**
	 * Holds the "my" intent extra, and "" when the extra is absent, so the equals check below
	 * cannot meet null.
	 */
	private String my = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout can only be set
		// after it, or the window rejects the feature.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.qwbl_item);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		my = getIntent().getStringExtra("my")==null?"":getIntent().getStringExtra("my");
		qwbl_pic = (GridView) findViewById(R.id.qwbl_pic);
		delete = (ImageButton) findViewById(R.id.set_title_deleteButton);
		title = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		title.setText("衢城趣事");
		this.location = (TextView) findViewById(R.id.tv_myloaction);
		refreshProgressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		File_Cur = SspApplication.getInstance().File_Down;
		downUrl = getString(R.string.down_url);
		// The intent must carry a non-null item, since its id and media list are read straight
		// away.
		qwbl = (Ssp_Qwbl) getIntent().getSerializableExtra("qwbl_item");
		qwblId = qwbl.getId();
		list = qwbl.getSspQwblmedias();
		// With no media the picture grid is hidden and no download starts.
		if(list.size()<1){
			qwbl_pic.setVisibility(View.GONE);
		}else{
			initData(list);
		}
		infoLayout = (LinearLayout)findViewById(R.id.infoline);
		tv_userName = (TextView)findViewById(R.id.tv_username);
		tv_desc = (TextView)findViewById(R.id.tv_text);
		// Same id as qwbl_pic, so both fields refer to one grid.
		gridView = (GridView) findViewById(R.id.qwbl_pic);
		if(SspApplication.getInstance().getLoginUser()!=null){
			SspApplication.getInstance().getLoginUser().getName();
		}
		
		// The delete button appears only when the screen was opened with "my" and a user is logged
		// in.
		if(my.equals("my")&&SspApplication.getInstance().getLoginUser()!=null){
			delete.setVisibility(View.VISIBLE);
		}
		// An empty title shows the fixed placeholder name instead.
		tv_userName.setText(qwbl.getTitle().equals("")?"匿名":qwbl.getTitle());
		tv_desc.setText(qwbl.getText());
		location.setText(qwbl.getLocation());
		// The default shop logo stands in while a picture loads, for an empty URI and on failure;
		// pictures are cached in memory and on disk, and the corner radius is 0.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.shoplogodefault)
				.showImageForEmptyUri(R.drawable.shoplogodefault)
				.showImageOnFail(R.drawable.shoplogodefault)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		this.gridAdapter = new GridAdapter(list);
		gridView.setAdapter(gridAdapter);
		// Spinner dialog that the user cannot dismiss; getBitmap shows it and handler message 1
		// closes it.
		pd = new ProgressDialog(this, 0);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle("请稍候");
		pd.setMessage("数据获取中...");
		pd.setCancelable(false);
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the positive button calls deleteQwbl; the negative one just closes the
				// dialog.
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						QwblDetailActivity.this);
				builder.setTitle("删除趣味爆料").setMessage("是否要删除趣味爆料？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										deleteQwbl();
									}
								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).show();

			}
		});

	}public void imageBrower(int position, ArrayList<String> urls2) {
		// The pager gets the whole URL list and the index to start at.
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	GridAdapter gridAdapter;
	private ProgressDialog pd;
	/**
	 * Resolves both the folder and the target to canonical paths, so a name such as "../x.mp3"
	 * resolves outside File_Cur and gives false; an IOException also gives false.
	 */
	private boolean isInDownloadFolder(String fileName) {
		try {
			String basePath = new File(File_Cur + "/").getCanonicalPath();
			String targetPath = new File(File_Cur + "/" + fileName).getCanonicalPath();
			// The trailing separator keeps a sibling such as "/data/down2/a.mp3" from matching the
			// base "/data/down".
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Nothing is fetched for a null name or one that resolves outside the folder; each call runs
	 * its own FinalHttp download straight into File_Cur.
	 */
	private void downLoadPic(final String url,final String fileName){
		if (fileName == null || !isInDownloadFolder(fileName)) {
			return;
		}
		FinalHttp fh = new FinalHttp();
		fh.download(url, File_Cur + "/" + fileName, new
				AjaxCallBack<File>() {
					@Override
					public void onLoading(long count, long current) {
						// Each progress report makes the title progress bar visible again.
						refreshProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(File t) {
						refreshProgressBar.setVisibility(View.GONE);
						
						// The kind is chosen by a substring of the URL, not by the file name, and
						// the two checks are separate, so a URL containing both "mp4" and "mp3"
						// adds both rows.
						if(url.contains("mp4")){
							addVideoView(File_Cur + "/"
									+ fileName,false);
						}
						if(url.contains("mp3")){
							
							MediaPlayer player = MediaPlayer.create(QwblDetailActivity.this, Uri.fromFile(new File(File_Cur + "/"
									+ fileName)));
							// A clip that cannot be read gives no player and no view; the player
							// only reads the length and is released.
							if (player != null) {
								// The length is in milliseconds and is passed on as text: 4500
								// becomes "4500", which addVoiceView shows as 4″.
								int time = player.getDuration();
								player.release();
								addVoiceView(File_Cur + "/"
										+ fileName, time+"",false);
							}
						}
						
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						refreshProgressBar.setVisibility(View.GONE);
						Toast.makeText(QwblDetailActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * Runs on the main thread: message 1 puts a fetched bitmap into the image view at its index,
	 * message 2 with obj 2 reports deletion and closes the screen, and message 3 reports a failed
	 * deletion.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (pd.isShowing()) {
					pd.dismiss();
					pd.cancel();
				}
				// The index is the media position that getBitmap put in the bundle.
				int index = msg.getData().getInt("index");
				Bitmap bm = (Bitmap) msg.obj;
				((ImageView) views.get(index)).setImageBitmap(bm);
				((ImageView) views.get(index)).invalidate();
				break;
			case 2:
				if((Integer) msg.obj==2){
					Toast.makeText(QwblDetailActivity.this, "删除成功",
							Toast.LENGTH_SHORT).show();
					QwblDetailActivity.this.finish();
				}
				break;
			case 3:
				Toast.makeText(QwblDetailActivity.this, "删除失败",
						Toast.LENGTH_SHORT).show();

			}
		}
	};
	DisplayImageOptions options;

	private void initData(List<Ssp_Qwblmedia> qwblmedias) {
		// An empty media list returns before any download.
		if(qwblmedias.size()<=0||qwblmedias==null){
			return;
		}
		for (Ssp_Qwblmedia qwblmedia : qwblmedias) {
			// Only names ending in .mp3 or .mp4 are queued here; pictures are shown by the grid
			// instead.
			if(qwblmedia.getMedianame().endsWith(".mp3")||qwblmedia.getMedianame().endsWith(".mp4")){
				this.listName.add(qwblmedia.getMedianame());
				this.listPath.add(downUrl + qwblmedia.getMediapath());
			}
			
		}
		if(listPath.size()<=0||listPath==null){
			return;
		}
		// All downloads start together, and each row is added when its own download finishes, so
		// the rows can appear in a different order from the list.
		for (int i = 0; i < listPath.size(); i++) {
			refreshProgressBar.setVisibility(View.VISIBLE);
			downLoadPic(listPath.get(i), listName.get(i));
		}

	}

	/**
	 * The web call runs on a new thread and reports through handler: the reply "0" sends message
	 * 2, while any other reply or a failed call sends message 3.
	 */
	private void deleteQwbl() {
		new Thread() {
			@Override
			public void run() {
				webservice webservice = new webservice(QwblDetailActivity.this);
				boolean result = webservice.callFromweb("deleteQwbl",
						new String[] { "qwblId" },
						new String[] { qwblId });
				if (result) {
					String resultString = webservice.getXmlString();
					// Writing the literal first keeps a null reply from throwing; it counts as
					// failure.
					if ("0".equals(resultString)) {
						Message msg = handler.obtainMessage(2);
						msg.obj = 2;
						msg.sendToTarget();
					} else {
						Message msg = handler.obtainMessage(3);
						msg.obj = 3;
						msg.sendToTarget();
					}
				} else {
					Message msg = handler.obtainMessage(3);
					msg.obj = 3;
					msg.sendToTarget();
				}
			}
		}.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Fetches the bitmaps one after another on a worker thread, posting message 1 with the
	 * position for each; the spinner stays up until the first message arrives.
	 */
	public void getBitmap() {
		pd.show();
		new Thread() {
			@Override
			public void run() {

				for (int i = 0; i < list.size(); i++) {
					bitmap = Gongju
							.getBitmapFromServer(getString(R.string.down_url)
									+ list.get(i).getMediapath());
					Message msg = handler.obtainMessage(1);
					Bundle bl = new Bundle();
					bl.putInt("index", i);
					msg.setData(bl);
					msg.obj = bitmap;
					msg.sendToTarget();
				}
			}
		}.start();
	}
	@SuppressLint("NewApi")
	private void addVideoView(String videopath,boolean issave){
		// A 360 by 280 mini thumbnail, or a blank bitmap of that size when no frame can be read.
		Bitmap bitmap = getVideoThumbnail(videopath, 360,
				280, MediaStore.Video.Thumbnails.MINI_KIND);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The frame is copied onto a mutable ARGB_8888 bitmap so that the play icon can be drawn
		// over it.
		Bitmap bitmapTodraw = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapTodraw);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG));// 过滤一下
		canvas.drawBitmap(bitmap, 0, 0, null);
		if (null != bitmap) {
			bitmap.recycle(); // 记得释放原图，否则会内存溢出
		}
		Bitmap playImage = BitmapFactory.decodeResource(getResources(),R.drawable.video_play);
		int playImage_width = playImage.getWidth();
		int playImage_height = playImage.getHeight();
		// Centres the icon: on a 360 by 280 frame a 60 by 60 icon would be drawn at 150, 110.
		canvas.drawBitmap(playImage, (width - playImage_width) / 2,(height - playImage_height) / 2, null);
		// One dimension serves as the vertical margin of the row and as its padding on all sides.
		int itemGap = (int)getResources().getDimension(R.dimen.itemline_ge);

		LinearLayout linearLayout = new LinearLayout(QwblDetailActivity.this);
		LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llLayoutParams.setMargins(0, itemGap, 0, itemGap);
		llLayoutParams.gravity = Gravity.LEFT;
		linearLayout.setLayoutParams(llLayoutParams);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setPadding(itemGap, itemGap, itemGap, itemGap);

		MyImageView tView = new MyImageView(QwblDetailActivity.this);
		tView.setClickable(true);
		MediafileBean mBean = new MediafileBean();
		mBean.setPath(videopath);//设置视频文件路径
		tView.setMbBean(mBean);
		tView.setImageBitmap(bitmapTodraw);
		linearLayout.addView(tView);
		linearLayout.setTop(itemGap);
		tView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fileString = ((MyImageView)v).getMbBean().getPath();;
				openFile(fileString, "video/*");
			}
		});
		infoLayout.addView(linearLayout);
	}
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		// A video that cannot be decoded has no frame: a blank one of the size stands in.
		if (bitmap == null) {
			return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		// Scales and centre-crops the frame to exactly width by height, recycling the original
		// frame.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}
	private void openFile(String path, String filetype) {
		File f = new File(path);
		Intent intent = new Intent();
		// NEW_TASK lets the viewer start as a task of its own; the file URI and the MIME type
		// choose the app.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), filetype);
		startActivity(intent);
	}
	/**
	 * Builds a tappable row with a hidden delete icon, a still voice icon and the length in
	 * seconds; misecond must parse as a long number of milliseconds.
	 */
	private void addVoiceView(String voicefile, String misecond,boolean issave) {

		MyLinearLayout layout = new MyLinearLayout(QwblDetailActivity.this);
		int itemGap = (int)getResources().getDimension(R.dimen.itemline_ge);

		LinearLayout.LayoutParams llLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llLayoutParams.setMargins(0, itemGap, 0, itemGap);
		llLayoutParams.gravity = Gravity.LEFT;
		layout.setLayoutParams(llLayoutParams);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setClickable(true);
		layout.setBackgroundResource(R.drawable.chat_img_to_bg_mask);

		LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		subLayoutParams.setMargins(itemGap, 0, itemGap, 0);

		ImageView imView = new ImageView(QwblDetailActivity.this);
		imView.setImageResource(R.drawable.editgroup_item_delete);
		// The delete icon stays hidden here; the row only keeps a reference to it.
		imView.setVisibility(View.GONE);
		imView.setLayoutParams(subLayoutParams);
		layout.setDelimgviewImageView(imView);
		layout.addView(imView);

		ImageView animimgView = new ImageView(QwblDetailActivity.this);
		animimgView.setImageResource(R.drawable.bottle_receiver_voice_node_playing003);
		animimgView.setLayoutParams(subLayoutParams);
		layout.setAnimimgView(animimgView);
		layout.addView(animimgView);

		MyTextView mytv = new MyTextView(QwblDetailActivity.this);
		// The weight of 1 lets the length text fill the rest of the row, with the text aligned
		// right.
		LinearLayout.LayoutParams subtvLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		subtvLayoutParams.setMargins(itemGap, 0, itemGap, 0);
		mytv.setLayoutParams(subtvLayoutParams);
		// Integer division drops the remainder: 4500 ms shows as 4″.
		mytv.setText(Long.parseLong(misecond)/1000 + "″");
		mytv.setTextColor(Color.BLACK);
		mytv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		// The bean keeps the path and the length in milliseconds, so a tap can read the path back
		// from the text view.
		MediafileBean mb = new MediafileBean();

		mb.setFilelength(misecond);
		mb.setPath(voicefile);
		mytv.setMbBean(mb);
		layout.setMyTextView(mytv);
		layout.addView(mytv);

		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// While upprogress is true, or the last playback's player is not yet
					// released, a tap is ignored, so only one clip plays at a time.
					if (!upprogress && mPlayer == null) {
						mPlayer = new MediaPlayer();
						
						String fileString = ((MyLinearLayout)v).getMyTextView().getMbBean().getPath();
						mPlayer.setDataSource(fileString);
						mPlayer.prepare();
						mPlayer.start();
						// Polling starts after start(), so mHandle always finds a non-null player
						// when it reads the position.
						startProgressUpdate();
						// The still icon is swapped for the animation only when playback has
						// begun; the icon view is kept so that mHandle can restore it.
						if (mPlayer.isPlaying()) {
							((MyLinearLayout) v).getAnimimgView()
									.setImageResource(R.anim.voice_anim);
							aDrawable = (AnimationDrawable) ((MyLinearLayout) v)
									.getAnimimgView().getDrawable();
							aDrawable.start();
							startanimImageView = ((MyLinearLayout) v)
									.getAnimimgView();
						}
						// Clearing the flag ends DelayThread's loop, which then sends type 0 to
						// release the player.
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								upprogress = false;
							}
						});
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					// Releasing and clearing the player after a failed setup lets the next tap try
					// again.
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

		infoLayout.addView(layout);

	}
	/**
	 * The flag is set before the thread starts, so its loop is certain to run at least once.
	 */
	public void startProgressUpdate() {

		upprogress = true;
		DelayThread dThread = new DelayThread(100);
		dThread.start();
	}
	/**
	 * While upprogress is true it posts a type 1 check every interval (every 100 ms from
	 * startProgressUpdate); once the flag is false it posts a single type 0.
	 */
	public class DelayThread extends Thread {
		int milliseconds;
		public DelayThread(int delay) {
			milliseconds = delay;
		}
		@Override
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
	 * Type 0 stops the animation, restores the still icon and releases the player, which makes
	 * taps work again; type 1 ends polling near the end of the clip.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			switch (type) {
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
				int position = mPlayer.getCurrentPosition();
				int mMax = mPlayer.getDuration();
				// Within 200 ms of the end counts as finished: with a length of 4500 and a
				// position of 4350, 150 is below 200, so the flag is cleared.
				if (mMax - position < 200) {
					upprogress = false;

				}
				break;
			}
		}
	};

	/**
	 * Shows one cell per media record, pictures and clips alike; each call inflates a new cell
	 * instead of reusing convertView.
	 */
	class GridAdapter extends BaseAdapter {
		List<Ssp_Qwblmedia> picPath;
		LayoutInflater layoutInflater;

		public GridAdapter(List<Ssp_Qwblmedia> picPath) {
			this.picPath = picPath;
			layoutInflater = LayoutInflater.from(QwblDetailActivity.this);
			
			for (Ssp_Qwblmedia s : picPath) {
				// The constructor adds every URL whose name contains png or jpg to imageUrls, in
				// list order.
				if(s.getMedianame().contains("png")||s.getMedianame().contains("jpg")){
					imageUrls.add(getString(R.string.down_url)
							+ s.getMediapath());
				}
			}
		}

		@Override
		public int getCount() {
			return picPath.size();
		}

		@Override
		public Object getItem(int position) {
			return picPath.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = layoutInflater.inflate(R.layout.pic_detail_grid, parent,
					false);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.itemImage);
			final Ssp_Qwblmedia s = picPath.get(position);
			// Only names ending in .png or .jpg are loaded into a cell; other cells keep the
			// layout's own image.
			if(s.getMedianame().endsWith(".png")||s.getMedianame().endsWith(".jpg")){
				String url = getString(R.string.down_url)
						+ s.getMediapath();
				imageLoader.displayImage(url, imageView, options, null);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The pager holds the pictures alone: a cell opens at its picture there.
					imageBrower(imageUrls.indexOf(getString(R.string.down_url)
							+ s.getMediapath()), imageUrls);

				}
			});
			return view;
		}
	}
}
