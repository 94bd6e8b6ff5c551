/*
 * Lets a user build a report from photos, optional voice and video attachments, free text and a
 * reverse-geocoded location, then uploads it. Photos come from the camera or the album. Each is
 * rescaled, rotated and rewritten as JPEG, added to piclist and shown through AddBlAdapter. Voice
 * and video lists come back from other activities through onActivityResult. sendData checks and
 * joins the payload, then starts SendThread, which calls the web service and SendFile and reports
 * a state code to thhandler on the UI thread. Location flows from LocationClient through
 * MyLocationListenner and thhandler to MKSearch and MySearchListener.
 */
package cn.com.ixvelor.qwbl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.attatchment.SendFile;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.qwbl.multi.PhotoAlbumActivity;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.tupianchuli;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.wybl.LuyinActivity;
import cn.com.ixvelor.wybl.MediafileBean;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/*****
 * 
 * 描述:我要上报
 *****/
@SuppressLint("NewApi")
public class AddBlActivity extends BaseActivity {

	// 相册多选返回的图片路径，在 onResume 中处理
	public static List<String> list = new ArrayList<String>();

	/**
	 * Directory of the last camera shot, read from SspApplication.File_Pic when the camera is
	 * launched.
	 */
	private String File_Cur;

	LinearLayout llBack;
	private TextView txtTitle;

	private EditText destText;

	private LruCache<String, Bitmap> mMemoryCache;
	private GridView gridView;
	private AddBlAdapter zxAdapter;

	private Button reportbtn;
	private TextView tView;

	/**
	 * Report being sent. A new one is made on each report tap, kept for the retry in thhandler,
	 * and set to null by clearChacheData.
	 */
	private Ssp_Qwbl wBean;

	private DbAdapter dbAdapter;
	private ProgressDialog pd;

	/**
	 * Video paths handed to Qwbl_video_activity and replaced by its result. They are uploaded with
	 * kind "2".
	 */
	private ArrayList<String> videolist = new ArrayList<String>();
	/**
	 * True while the grid is in delete mode, which a long press toggles. In that mode, tapping a
	 * photo deletes it.
	 */
	private boolean isallchoose = false;
	private int itemClickIndex = -1;
	private String subtypeid = "";
	private int clickindex = -1;

	/**
	 * Full path the camera is told to write to. onActivityResult reads the same path back, so it
	 * must not change between launch and result.
	 */
	private String picfile;

	/**
	 * Recordings passed to and returned from LuyinActivity; sendData joins their paths into
	 * voicestr.
	 */
	private ArrayList<MediafileBean> voicelist;

	/**
	 * Request code for the camera. LUYIN and LUXIANG below are the request codes for the voice and
	 * video screens, separate from the message state codes.
	 */
	private static final int TAKE_PICTURE = 1;

	/**
	 * Paths of the photos to upload, shared with the adapter through setAllChoose. The report
	 * button needs at least one.
	 */
	private ArrayList<String> piclist;
	SspApplication app;

	private LinearLayout lyline, lxline;

	private TextView voiceicon, videoicon;

	/**
	 * State codes carried in the "state" entry of messages sent to thhandler. The values 3 and 4
	 * are also used there for location results.
	 */
	private static final int STATE_FINISH = 1;
	private static final int STATE_ERROR = -1;
	private static final int ATTATCH_ERROR = -2;
	private static final int LUYIN = 2;
	private static final int LUXIANG = 3;

	private MKSearch mSearch;

	// 定位相关
	private LocationClient mLocClient;
	/**
	 * Filled by the listener from each good fix. initClient recreates it, so it stays null until
	 * the location row is first tapped.
	 */
	private LocationData locData = null;
	private MKSearchListener mSearchListener;
	private MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Voice paths joined with ";" by sendData, then split again by getFilelist inside SendThread.
	 */
	private String voicestr = "";
	private String voicelength = "";
	private BMapManager mBMapManager;     

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.add_qwbl);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);

		voicelist = new ArrayList<MediafileBean>();

		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		txtTitle.setText("衢城趣事");
		tv_myloaction = (TextView)findViewById(R.id.tv_myloaction);
		ll_locatoon = (LinearLayout)findViewById(R.id.ll_loaction);
		// Tapping the location row starts a new fix and reverse lookup and shows the shared
		// progress dialog until a result arrives.
		ll_locatoon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The map manager is created once and kept on the application object. initMap
				// needs it before MKSearch can be initialised.
				app = (SspApplication) getApplication();
				if (app.mBMapManager == null) {
					app.mBMapManager = new BMapManager(getApplicationContext());
					app.mBMapManager.init(new SspApplication.MyGeneralListener());
				}
				initMap();
				initClient();
				// pd is closed by thhandler on state 3 or 4, or by the listener when it gives up.
				pd.setMessage("获取位置中...");
				pd.show();
			}
		});
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gridView = (GridView) findViewById(R.id.gridview);
		zxAdapter = new AddBlAdapter(this);
		destText = (EditText) findViewById(R.id.descet);

		piclist = new ArrayList<String>();

		// The adapter gets the same list object, so photos added later appear after
		// notifyDataSetChanged.
		zxAdapter.setmImageIds(piclist);
		zxAdapter.createImgView(false);

		gridView.setAdapter(zxAdapter);

		// A long press on any cell except the one with id 65656 toggles delete mode for the whole
		// grid. Returning false on that cell lets the normal click run.
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view.getId() != 65656) {
					if (isallchoose) {
						setAllChoose(false);
						isallchoose = false;
					} else {
						setAllChoose(true);
						isallchoose = true;
					}
				} else {
					return false;
				}
				return true;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the cell with id 65656 offers the camera (item 0) or the album (item 1),
				// in the order of the user_info_img_selector array.
				if (view.getId() == 65656) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AddBlActivity.this);
					builder.setItems(R.array.user_info_img_selector,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									if (item == 0) {
										// The camera is refused when the application reports no
										// storage card or a full one.
										if (!SspApplication.getInstance().hadstoragecard) {
											Toast.makeText(AddBlActivity.this,
													"存储卡不存在，无法拍照", Toast.LENGTH_LONG)
													.show();
										} else if (SspApplication.getInstance().storageisfull) {
											Toast.makeText(AddBlActivity.this,
													"存储卡已满，无法拍照", Toast.LENGTH_LONG).show();
										} else {
											try {
												// The name comes from Gongju.file_name(), so the
												// target path is fixed before the camera app starts.
												String filename = Gongju
														.file_name() + ".jpg";
												File_Cur = SspApplication
														.getInstance().File_Pic;
												picfile = File_Cur
														+ File.separator
														+ filename;

												// 拍照
												Intent intents = new Intent(
														MediaStore.ACTION_IMAGE_CAPTURE);

												File f = new File(File_Cur,
														filename);
												Uri u = Uri.fromFile(f);
												// With EXTRA_OUTPUT set, the camera writes the full
												// image to the file at picfile instead of returning
												// a thumbnail in the intent.
												intents.putExtra(
														"orientation", 0);
												intents.putExtra(
														MediaStore.EXTRA_OUTPUT,
														u);

												startActivityForResult(intents,
														TAKE_PICTURE);
											} catch (Exception e) {
												e.printStackTrace();
												Toast.makeText(
														AddBlActivity.this,
														"没有找到储存目录", Toast.LENGTH_LONG)
														.show();
											}
										}
									} else if (item == 1) {
										Intent intent = new Intent(
												AddBlActivity.this,
												PhotoAlbumActivity.class);
										// Album picks come back through the static list, which
										// onResume drains, not through the result intent.
										startActivityForResult(intent, 13);
									}
								}
							});
					AlertDialog alert = builder.create();
					alert.setCanceledOnTouchOutside(true);
					alert.show();
				} else {
					// In delete mode a tap removes that photo from piclist and deletes its file,
					// and removing the last one ends delete mode. Example: with one photo,
					// isallchoose becomes false, the list empties and the grid redraws without
					// delete marks.
					if (isallchoose) {
						if (piclist.size() == 1) {
							isallchoose = false;
						}
						String delfile = piclist.get(position);
						piclist.remove(position);
						deleteFiles(delfile);
						setAllChoose(isallchoose);
					}
				}

			}
		});

		reportbtn = (Button) findViewById(R.id.report);
		reportbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the photo list is checked here; text length and the rest are checked in
				// sendData.
				if (piclist == null || piclist.size() == 0) {
					Toast.makeText(AddBlActivity.this, "先拍照再上报吧", Toast.LENGTH_SHORT).show();
				} else {
					pd.setMessage("数据上报中...");
					// A fresh bean for each attempt; sendData fills its text and id before
					// starting the thread.
					wBean = new Ssp_Qwbl();
					sendData();
				}
			}
		});

		lyline = (LinearLayout) findViewById(R.id.luyinline);
		lyline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current recordings go to LuyinActivity so it can show and edit them; its
				// result replaces voicelist.
				Intent it = new Intent(AddBlActivity.this, LuyinActivity.class);
				Bundle blBundle = new Bundle();
				blBundle.putSerializable("voice", voicelist);
				it.putExtra("bundle", blBundle);
				startActivityForResult(it, LUYIN);

			}
		});
		lxline = (LinearLayout) findViewById(R.id.lxline);
		lxline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(AddBlActivity.this, Qwbl_video_activity.class);
				Bundle blBundle = new Bundle();
				blBundle.putStringArrayList("video", videolist);
				it.putExtra("bundle", blBundle);
				startActivityForResult(it, LUXIANG);

			}
		});

		voiceicon = (TextView) findViewById(R.id.voiceiconimg);
		videoicon = (TextView) findViewById(R.id.videoiconimg);

		// One dialog is reused for sending and for locating, and its message is set before each
		// show.
		pd = new ProgressDialog(this, 0);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据上报中...");
		pd.setCanceledOnTouchOutside(false);

	}

	private TextView tv_myloaction;
	private LinearLayout ll_locatoon;

	/**
	 * Runs the upload off the UI thread. The text record is posted first, and its XML reply is
	 * passed to SendFile for each attachment kind, so attachments are sent only after that call
	 * succeeds. The outcome reaches the UI only as a message to thhandler.
	 */
	private class SendThread extends Thread implements Runnable {
		private Ssp_Qwbl wbBean;

		public SendThread(Ssp_Qwbl wBean) {
			this.wbBean = wBean;
		}

		public void run() {

			webservice webservice = new webservice(
					SspApplication.getInstance());

			String userName = "";
			String calltel = "";

			// Without a logged-in user, the name and phone are sent empty.
			if (SspApplication.getInstance().getLoginUser() != null) {
				userName = SspApplication.getInstance().getLoginUser().getName();
				calltel = SspApplication.getInstance().getLoginUser()
						.getCalltel();
			}

			// The title is sent empty. The location is whatever tv_myloaction shows, which is
			// empty if no address was found.
			boolean resultxml = webservice.callFromweb("qwbl_upload",
					new String[] { "title", "text", "username", "location",
							"calltel" }, new String[] { "",
							destText.getEditableText().toString(), userName, tv_myloaction.getText().toString(), calltel });

			if (resultxml) {
				String xml = webservice.getXmlString();

				// voicestr was built by sendData just before this thread started.
				ArrayList<String> voiceList = getFilelist(voicestr);

				SendFile sFile = new SendFile(SspApplication.getInstance());
				// Photos are always sent with kind "0", video with "2" and voice with "1". An
				// empty video or voice list counts as success without a call.
				boolean isallpic = sFile.isSendSuccessQwbl(piclist, xml, "0");
				boolean isallvideo;

				if (videolist.size() == 0) {
					isallvideo = true;
				} else {
					isallvideo = sFile.isSendSuccessQwbl(videolist, xml, "2");
				}

				boolean isallvoice;
				if (voiceList.size() == 0) {
					isallvoice = true;
				} else {
					isallvoice = sFile.isSendSuccessQwbl(voiceList, xml, "1");
				}

				// The report is finished only when all three kinds succeed. A failed attachment
				// gives ATTATCH_ERROR, while a failed text upload gives STATE_ERROR and offers a
				// retry.
				if (isallpic && isallvideo && isallvoice) {
					// 上报成功

					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", STATE_FINISH);
					b.putSerializable("wyblbean", wbBean);
					msg.setData(b);
					thhandler.sendMessage(msg);
				} else {
					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", ATTATCH_ERROR);
					msg.setData(b);
					thhandler.sendMessage(msg);
				}
			} else {
				// 上报失败
				Message msg = thhandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_ERROR);
				msg.setData(b);
				thhandler.sendMessage(msg);

			}

		}
	}

	/**
	 * Created on the UI thread, so handleMessage runs there and may touch views. It reads the
	 * state from the data bundle, not from msg.what, and cancels pd before handling every state.
	 */
	private final Handler thhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final Bundle b = msg.getData();
			int state = b.getInt("state");
			if (pd.isShowing()) {
				pd.cancel();
			}
			switch (state) {
			// After an attachment failure all draft data is kept, so the user can tap report
			// again.
			case ATTATCH_ERROR:
				Toast.makeText(AddBlActivity.this, "附件上传失败,请查看3G数据开关是否打开",
						Toast.LENGTH_SHORT).show();
				break;
			case STATE_ERROR:
				new AlertDialog.Builder(AddBlActivity.this)
						.setTitle("上报失败")
						.setMessage("是否继续上报？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The retry reuses the same wBean, its id and the current
										// lists.
										pd.show();
										SendThread td = new SendThread(wBean);
										td.start();
									}

								})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										if (pd.isShowing()) {
											pd.cancel();
										}
										// Declining the retry discards the draft.
										clearChacheData();
									}

								}).show();
				break;
			case STATE_FINISH:
				clearChacheData();
				// 0上班 1下班
				String mStiemStart = getSharedPreferences("workdate", MODE_PRIVATE)
						.getString("workdate_check", "0");
				// When the stored flag is "1", the success toast also warns that handling will be
				// delayed.
				if (mStiemStart.equals("1")) {
					Toast.makeText(AddBlActivity.this,
							"上报成功,非工作日，本案卷将延后处理，如情况紧急，请拨打96310",
							Toast.LENGTH_LONG).show();

				} else {

					Toast.makeText(AddBlActivity.this, "上报成功",
							Toast.LENGTH_LONG).show();
				}
				Intent intent1 = new Intent();
				// Result code 12 tells the calling activity that the report was sent.
				setResult(12, intent1);
				finish();
				break;
			// Reverse-geocodes myPoint; the address comes back in
			// MySearchListener.onGetAddrResult.
			case 3:
				// 已定位，反查地址
				thhandler.sendEmptyMessageDelayed(3, 1500);
				mSearch.reverseGeocode(myPoint);
				pd.cancel();
				break;
			case 4:
				Toast.makeText(AddBlActivity.this, "定位失败", Toast.LENGTH_SHORT)
						.show();
				pd.cancel();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Joins picture and voice paths with ";" and checks there is something to send. Text longer
	 * than 140 characters blocks the send. Example: recordings x and y give voicestr "x;y;", which
	 * getFilelist splits back to [x, y].
	 */
	private void sendData() {
		boolean isnull = true;
		String picstr = "";
		// Reset here so a retry or a second report does not append to old paths.
		voicestr = "";
		voicelength = "";
		if (piclist != null) {

			for (String file : piclist) {
				picstr += file + ";";
				isnull = false;
			}
		}

		if (voicelist != null) {
			for (MediafileBean mBean : voicelist) {
				voicestr += mBean.getPath() + ";";
				voicelength += mBean.getFilelength() + ";";
				isnull = false;
			}
		}

		String deststr = destText.getEditableText().toString();
		if (deststr != null && deststr.length() > 0) {
			isnull = false;
		}
		// This length check runs even when the text is empty: 140 characters pass and 141 are
		// refused.
		if (deststr.length() > 140) {
			Toast.makeText(AddBlActivity.this, "请输入140个字数之内", Toast.LENGTH_SHORT)
					.show();
		} else {
			// The report button already required a photo, so isnull is false here and the text may
			// be empty.
			if (!isnull) {
				wBean.setText(destText.getEditableText().toString());
				// The id comes from the same name generator used for photo files.
				wBean.setId(Gongju.file_name());
				pd.show();
				SendThread td = new SendThread(wBean);
				td.start();
			} else {
				Toast.makeText(AddBlActivity.this, "说点什么再上报吧",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Empties the draft after a success or a declined retry. The lists are cleared in place so the
	 * adapter keeps pointing at piclist; files on disk are left.
	 */
	private void clearChacheData() {
		wBean = null;
		piclist.clear();
		destText.setText("");
		setAllChoose(false);
		piclist.clear();
		voicelist.clear();
		videolist.clear();
		subtypeid = "";

		voiceicon.setText("");
		videoicon.setText("");

	}

	/**
	 * Splits a ";"-joined list. Null, empty or the literal "null" give an empty list. Example:
	 * "a;b;" gives [a, b], because String.split drops trailing empty parts.
	 */
	private ArrayList<String> getFilelist(String filepath) {
		ArrayList<String> files = new ArrayList<String>();
		if (filepath != null && !filepath.equals("") && !filepath.equals("null")) {
			String[] filearray = filepath.split(";");
			if (filearray != null) {
				for (String string : filearray) {
					files.add(string);
				}
			}
		}
		return files;
	}

	/**
	 * Deletes one file. Directories and missing paths are ignored, and a failed delete is not
	 * reported.
	 */
	private void deleteFiles(String filepath) {
		File flFile = new File(filepath);
		if (!flFile.isDirectory()) {
			if (flFile.exists()) {
				flFile.delete();
			}
		}

	}

	/**
	 * Passes piclist to the adapter again, rebuilds its cell views with or without delete marks,
	 * and redraws the grid.
	 */
	private void setAllChoose(boolean isallchoose) {
		zxAdapter.setmImageIds(piclist);
		zxAdapter.createImgView(isallchoose);
		zxAdapter.notifyDataSetChanged();
	}

	/**
	 * Takes album picks left in the static list. Each image is scaled, rotated by its stored
	 * orientation and re-encoded at JPEG quality 80 into File_Pic under its original name, then
	 * added to piclist. An image that fails to decode or write is skipped, and the list is cleared
	 * each time so picks are not added twice.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("----------------->"+list.size());
		
		if(list.size()>0&&list!=null){
			
			for(String string : list){
				try {
					// Keeps the part after the last "/": "/sdcard/DCIM/a.jpg" gives "a.jpg". Two
					// picks with the same name write to the same copy.
					String imgName = string.substring(string.lastIndexOf("/")+1, string.length());
					String ssppic = SspApplication.getInstance().File_Pic
						+ File.separator + imgName;
					
					Bitmap bitmap = tupianchuli.scalePicture2(string);

					if (bitmap != null) {

						bitmap = tupianchuli.rotateBitmapByDegree(bitmap,
								tupianchuli.readPictureDegree(string));

						File myCaptureFile = new File(ssppic);
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(myCaptureFile));
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						bos.flush();
						bos.close();
						if(bitmap != null)
							bitmap.recycle();
						
						getThumbnail(ssppic);
						piclist.add(ssppic);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setAllChoose(false);
		}
		
		list.clear();

	}

	/**
	 * Files over 20480 bytes are decoded on a BitmapWorkerTask, which caches a 150x150 thumbnail
	 * and sets it on the tagged grid view, and the method returns null. Smaller files are decoded
	 * here at full size. A null path returns null.
	 */
	private Bitmap getThumbnail(String picpath) {
		Bitmap originalImage = null;
		if (picpath == null) {
			originalImage = null;

		} else {
			File file = new File(picpath);
			if (file.length() > 20480) {
				BitmapWorkerTask task = new BitmapWorkerTask();
				task.execute(picpath);
			} else {
				originalImage = BitmapFactory.decodeFile(picpath);
			}
		}
		return originalImage;
	}

	/**
	 * Keeps the first bitmap stored for a key; a later one with the same key is dropped.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// mMemoryCache在下面的“初始化”代码中初始化。
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Sizes the cache in kilobytes. Example: a 64 MB heap limit gives maxMemory 65536 and a cache
	 * of 8192 KB, and sizeOf counts each bitmap in KB to match.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// 获取可用的内存大小
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// 设置缓存大小为可用内存的1/8大小
		final int cacheSize = maxMemory / 8;
		// A new cache is built on each onStart, so thumbnails cached before the activity was
		// stopped are dropped.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// 测量缓存大小
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/**
	 * tag is the file name after the last "/". onPostExecute finds the grid ImageView carrying
	 * that tag, so the adapter must tag its views the same way. If no such view is found, the
	 * bitmap stays only in the cache.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private String tag = "";

		@Override
		protected Bitmap doInBackground(String... params) {
			tag = params[0].substring(params[0].lastIndexOf("/") + 1);
			Bitmap srcBitmap = BitmapFactory.decodeFile(params[0]);
			// extractThumbnail centre-crops and scales the image to 150 by 150, and the full
			// decode is recycled straight after.
			Bitmap originalImage = ThumbnailUtils.extractThumbnail(srcBitmap,
					150, 150);
			srcBitmap.recycle();
			if (originalImage != null)
				addBitmapToMemoryCache(params[0], originalImage);
			return originalImage;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			ImageView imageView = (ImageView) gridView.findViewWithTag(tag);

			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The camera wrote its image to picfile. It is scaled, rotated, passed to
		// tupianchuli.printDate and written back over the same file at quality 80. The path is
		// added to piclist even if that step throws.
		case TAKE_PICTURE:// 拍照
			if (resultCode == RESULT_OK) {
				try {
					Bitmap bitmap = tupianchuli.scalePicture2(picfile);

					bitmap = tupianchuli.rotateBitmapByDegree(bitmap,
							tupianchuli.readPictureDegree(picfile));
					
					tupianchuli.printDate(bitmap);

					File myCaptureFile = new File(picfile);
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();

					if (bitmap != null)
						bitmap.recycle();

				} catch (Exception e) {
					e.printStackTrace();
				}

				getThumbnail(picfile);

				piclist.add(picfile);
				setAllChoose(false);

			}
			break;
		case LUYIN:// 录音返回
			if (resultCode == RESULT_OK) {
				// voicelist is replaced by the returned list. The badge shows its size, or is
				// hidden when the list is empty.
				Bundle b = data.getBundleExtra("bundle");
				voicelist = (ArrayList<MediafileBean>) b
						.getSerializable("voicelist");

				if (voicelist != null && voicelist.size() > 0) {
					voiceicon.setVisibility(View.VISIBLE);
					voiceicon.setText(voicelist.size() + "");
				} else {
					voiceicon.setVisibility(View.GONE);
				}
			}
			break;
		case LUXIANG:// 录像返回
			if (resultCode == RESULT_OK && data != null) {
				Bundle b = data.getBundleExtra("bundle");
				// Replaces videolist with what Qwbl_video_activity returns. The badge shows the new
				// count.
				videolist = b.getStringArrayList("videolist");
				
				if (videolist != null && videolist.size() > 0) {
					videoicon.setVisibility(View.VISIBLE);
					videoicon.setText(videolist.size() + "");

				} else {
					videoicon.setVisibility(View.GONE);
				}
			}
			break;
		// Looks up a content Uri for its file path, size and display name. Images over 200 KB
		// (204800 bytes) are scaled, rotated and saved as JPEG into File_Pic under the same name,
		// while smaller ones are used in place. Example: a 150000-byte image keeps its own path.
		case 4:
			if (data != null) {
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				cursor.moveToFirst();
				// The path, the size and the name are read by their column names.
				cursor.getString(0);
				String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
				String imgSize = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
				String imgName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
				String ssppic = "";
				cursor.close();
				if (imgPath != null && !imgPath.equals("")) {
					File fl = new File(imgPath);
					if (fl.isFile()) {
						if (fl.exists()) {
							try {
								if (Integer.valueOf(imgSize) > 200*1024) {
									ssppic = SspApplication.getInstance().File_Pic// 200k
											+ File.separator + imgName;

									// 压缩
									Bitmap bitmap = tupianchuli
											.scalePicture2(imgPath);
									bitmap = tupianchuli.rotateBitmapByDegree(
											bitmap, tupianchuli
													.readPictureDegree(imgPath));

									File myCaptureFile = new File(ssppic);
									BufferedOutputStream bos = new BufferedOutputStream(
											new FileOutputStream(myCaptureFile));
									bitmap.compress(Bitmap.CompressFormat.JPEG,
											80, bos);
									bos.flush();
									bos.close();
									if(bitmap != null)
										bitmap.recycle();
								} else {
									ssppic = imgPath;
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							getThumbnail(ssppic);
							piclist.add(ssppic);
							setAllChoose(false);
						}
					}
				}
			} else {
				Toast.makeText(AddBlActivity.this, "你还没选择照片", Toast.LENGTH_SHORT).show();
			}

			break;
		}

	}
	
	/**
	 * Builds a new MKSearch on each location tap, bound to the application's map manager, so app
	 * must already be set, as the click handler does.
	 */
	private void initMap() {
		mSearch = new MKSearch();
		mSearchListener = new MySearchListener();
		mSearch.init(app.mBMapManager, mSearchListener);
	}
	/**
	 * Only address results are used; the other callbacks are required by the interface and do
	 * nothing.
	 */
	class MySearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo info, int error) {
			// The address found here becomes the location text that SendThread uploads.
			mAddInfo = info.strAddr;
			tv_myloaction.setText(mAddInfo);
			Log.i("address is===>", mAddInfo);
		}

		// 不用理
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int error) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type,
				int error) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int error) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int error) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int error) {
		}
	}

	/**
	 * Receives fixes from the location client and passes good ones to thhandler for the reverse
	 * lookup.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix triggers another request. After four retries in a row the listener gives
			// up: it clears myPoint, stops the client and closes the dialog. A good fix or giving
			// up resets the count.
			if (location == null)
				if (mRetryTimes > 3) {
					Toast.makeText(AddBlActivity.this, "定位获取失败，请重新定位", Toast.LENGTH_SHORT)
							.show();
					myPoint = null;
					mRetryTimes = 0;
					mLocClient.stop();
					pd.cancel();
				} else {
					mRetryTimes++;
					mLocClient.requestLocation();
				}
			else {
				mRetryTimes = 0;
				mLocClient.stop();
				// Only a non-null fix reaches this branch. Its coordinates are in bd09ll, the type
				// set by initClient.
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				Log.i("lat is===>", "..." + locData.latitude);
				Log.i("lon is===>", "..." + locData.longitude);

				// GeoPoint takes microdegrees, so latitude 28.97 becomes 28970000.
				GeoPoint point = new GeoPoint((int) (locData.latitude * 1e6),
						(int) (locData.longitude * 1e6));
				myPoint = point;
				// The lookup and the dialog change are left to thhandler, which runs on the UI
				// thread.
				Message msg = thhandler.obtainMessage();
				if (point != null) {
					Bundle b = new Bundle();
					b.putInt("state", 3);
					msg.setData(b);
					thhandler.sendMessage(msg);
				} else {
					Bundle b = new Bundle();
					b.putInt("state", 4);
					msg.setData(b);
					thhandler.sendMessage(msg);
				}

			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Last address returned by reverse geocoding.
	 */
	private String mAddInfo;

	/**
	 * Counts null fixes in a row for the listener.
	 */
	private int mRetryTimes = 0;

	/**
	 * Last fix in microdegrees. thhandler reads it for the reverse lookup, and it is set to null
	 * when locating gives up.
	 */
	private GeoPoint myPoint;

	/**
	 * Each call builds a new client and a new locData, and registers the same listener object on
	 * the new client.
	 */
	private void initClient() {
		/**
		 * 定位服务的客户端
		 */
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(this);
		locData = new LocationData();
		// 注册监听函数
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// The listener copies the coordinates the client reports in this type into locData.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a fix every 500 ms until it has one or gives up; the listener then stops the
		// client. A new tap stops the previous client first.
		option.setScanSpan(500);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
}
