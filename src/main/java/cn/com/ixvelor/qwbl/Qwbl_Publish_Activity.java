/*
 * Lets a user share a short text post, optionally with one recorded voice clip and a looked-up
 * address, and uploads it on a background thread. onCreate reads the media type and clip list from
 * the launching intent, builds a playable clip row, and wires the title bar, location, report and
 * cancel taps. A location tap starts a Baidu location client whose listener turns a fix into a
 * point, then through thhandler a reverse geocode whose address fills the location label. Report
 * checks the text, then SendThread calls the qwbl_upload web service, sends any attachment, and
 * posts a state back to thhandler, which closes the progress dialog and shows the outcome. While a
 * clip plays, DelayThread polls it through mHandle until playback ends.
 */
package cn.com.ixvelor.qwbl;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.attatchment.SendFile;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.wybl.MediafileBean;
import cn.com.ixvelor.wybl.MyLinearLayout;
import cn.com.ixvelor.wybl.MyTextView;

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

import java.io.File;
import java.util.ArrayList;

public class Qwbl_Publish_Activity extends BaseActivity {
	SspApplication app;
	private Intent intent;
	private MediafileBean mfBean;
	private String voicelength;
	private String videolength;
	private Button reportbtn, cancelbtn;// 上传，取消
	private ProgressDialog pd;// 上传进度条
	private TextView titletv;
	private MediaPlayer mPlayer;
	private AnimationDrawable aDrawable;
	private ImageView startanimImageView;
	private LinearLayout medialine;
	/**
	 * "0" marks a voice post and "1" a video post; read once in onCreate from the intent's
	 * "bundle" extra.
	 */
	private String mediatype;
	/**
	 * Empty defaults keep the contains() checks in SendThread from seeing null when no clip was
	 * chosen.
	 */
	private String voicepath = "";
	private String videopath = "";
	private EditText destText;
	/**
	 * True from startProgressUpdate until the player nears or reaches its end; it keeps
	 * DelayThread's loop running and blocks a second playback.
	 */
	private boolean upprogress = false;

	/**
	 * Values carried under "state" in the bundle sent to thhandler; the location listener also
	 * posts 3 and 4 there.
	 */
	private static final int STATE_FINISH = 1;
	private static final int STATE_ERROR = -1;
	private static final int ATTATCH_ERROR = -2;
	/**
	 * Replaced by a new bean on each report tap; the retry dialog resends this same object.
	 */
	private Ssp_Qwbl wBean;
	LinearLayout llBack,ll_locatoon;
	private TextView locationtv;
	// 定位相关
	private LocationClient mLocClient;
	private LocationData locData = null;
	private GeoPoint myPoint;
	private MyLocationListenner myListener = new MyLocationListenner();
	private MKSearch mSearch;
	private MKSearchListener mSearchListener;
	private String mAddInfo;
	/**
	 * Counts null fixes within the current location attempt.
	 */
	private int mRetryTimes = 0;
	private Handler mHandle = new Handler() {

		public void handleMessage(Message msg) {
			// Type 1 is DelayThread's periodic tick, and type 0 is its single stop message.
			int type = msg.getData().getInt("type");
			switch (type) {
			case 1:
				int position = mPlayer.getCurrentPosition();
				int mMax = mPlayer.getDuration();
				// Ticks come about every 100 ms, so the 200 ms margin ends polling on one of the
				// last ticks, e.g. duration 5000 and position 4850 gives 150, which clears
				// upprogress.
				if (mMax - position < 200) {
					upprogress = false;
				}
				break;
			case 0:
				// Resets the row to its static icon and releases the player; mPlayer going back to
				// null is what lets a later tap play again.
				aDrawable.stop();
				startanimImageView.setImageResource(R.drawable.bottle_receiver_voice_node_playing003);
				if (mPlayer != null) {
					mPlayer.stop();
					mPlayer.release();
					mPlayer = null;
				}
				break;
			}
		}

	};

	private final Handler thhandler = new Handler() {

		public void handleMessage(Message msg) {
			// A message with no "state" in its bundle reads 0 here.
			int state = msg.getData().getInt("state");
			// Every state, failures included, closes the progress dialog before anything else.
			if (pd.isShowing()) {
				pd.cancel();
			}
			switch (state) {
			case STATE_FINISH:
				new AlertDialog.Builder(Qwbl_Publish_Activity.this)
						.setMessage("上报成功，请等待审核").setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();

							}

						}).show();
				break;
			case STATE_ERROR:
				new AlertDialog.Builder(Qwbl_Publish_Activity.this)
						.setTitle("上报失败").setMessage("是否继续上报？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The retry reuses wBean, so the id set by sendData is kept.
								pd.show();
								SendThread td = new SendThread(wBean);
								td.start();
							}
						}).setNegativeButton("否", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
							}

						}).show();
				break;
			case ATTATCH_ERROR:
				// The text reached the server but an attachment upload did not; no retry is
				// offered for this case.
				Toast.makeText(Qwbl_Publish_Activity.this, "附件上传失败,请查看3G数据开关是否打开", Toast.LENGTH_SHORT).show();
				break;
			case 3:
            	  
            	  // This delayed message carries no bundle, so when it arrives it reads state 0,
            	  // matches no case and only cancels the dialog if it is showing.
            	  thhandler.sendEmptyMessageDelayed(3, 1500);
            	  // myPoint was set by the location listener just before it posted state 3; the
            	  // address arrives later in MySearchListener.
            	  mSearch.reverseGeocode(myPoint);
            	  pd.cancel();
              	break;
              case 4:
          		Toast.makeText(Qwbl_Publish_Activity.this, "定位失败", Toast.LENGTH_SHORT).show();
          		pd.cancel();
              	break;

			}
		}

	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the window feature to be requested before setContentView; the custom
		// title layout can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题栏
		setContentView(R.layout.qwblpublish);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		medialine = (LinearLayout) findViewById(R.id.medialine);
		locationtv = (TextView) findViewById(R.id.tv_myloaction);
		destText = (EditText) findViewById(R.id.descet);
		intent = getIntent();
		// The launching intent must carry a "bundle" extra with a "type" string, or this line
		// throws.
		mediatype = intent.getBundleExtra("bundle").getString("type");
		if (mediatype.equalsIgnoreCase("0")) {// 类型为语音
			@SuppressWarnings("unchecked")
			ArrayList<MediafileBean> voicelist = (ArrayList<MediafileBean>) intent.getBundleExtra("bundle")
					.getSerializable("voicelist");
			// Only the first clip in the list is shown and sent.
			if (voicelist.size() > 0) {
				mfBean = voicelist.get(0);
				voicepath = mfBean.getPath();
				medialine.addView(addLuyinLayout(mfBean.getPath(), mfBean.getFilelength()));
			}
		}


		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		llBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		ll_locatoon = (LinearLayout) findViewById(R.id.ll_loaction);
		ll_locatoon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// app is set here, and initMap below depends on it.
				app = (SspApplication) getApplication();
				if (app.mBMapManager == null) {
					app.mBMapManager = new BMapManager(getApplicationContext());
                    /**
                     * 如果BMapManager没有初始化则初始化BMapManager
                     */
                    app.mBMapManager.init(new SspApplication.MyGeneralListener());
                }
				initMap();
				initClient();
				// The same dialog serves both locating and uploading, so its message is changed
				// here.
				pd.setMessage("获取位置中...");
				pd.show();
			}
		});

		pd = new ProgressDialog(this, 0);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格
		pd.setMessage("数据上报中...");
		// The dialog stays up through outside touches until a handler cancels it.
		pd.setCanceledOnTouchOutside(false);// 点击其它不消失

		titletv = (TextView) findViewById(R.id.set_titleTextView);
		titletv.setText("分享趣味");

		reportbtn = (Button) findViewById(R.id.report);
		reportbtn.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				wBean = new Ssp_Qwbl();
				sendData();// 发送数据
			}
		});

		cancelbtn = (Button) findViewById(R.id.cancel);
		cancelbtn.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				finish();
			}
		});
	}
	/**
	 * Each location tap builds a new search bound to the application's map manager, with a
	 * listener that writes the address into the label.
	 */
	private void initMap() {
        mSearch = new MKSearch();
        mSearchListener = new MySearchListener();
        mSearch.init(app.mBMapManager,mSearchListener );
    }

    private void initClient() {
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mLocClient = new LocationClient(this);
        locData = new LocationData();
        // 注册监听函数
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // The client reports every 500 ms until it has given its fix or given up; the listener
        // then stops it. A new tap stops the previous client first.
        option.setScanSpan(500);  // 定位间隔500毫秒
        mLocClient.setLocOption(option);
        mLocClient.start();
    }
	private void sendData() {
		// 发送上报数据
		if (mediatype != null && mediatype.equals("0")) {
			if (mfBean != null) {
				voicepath = mfBean.getPath();
				voicelength = mfBean.getFilelength();
			}
		}
		if (mediatype != null && mediatype.equals("1")) {
			if (mfBean != null) {
				videopath = mfBean.getPath();
				videolength = mfBean.getFilelength();
			}
		}
		String deststr = destText.getEditableText().toString();
		// Counts chars, so 141 is refused with a toast and 140 is accepted; on refusal nothing is
		// sent and no dialog appears.
		if (deststr.length() > 140) {
			Toast.makeText(this, "请输入140个字数之内", Toast.LENGTH_SHORT).show();
		} else {
			wBean.setText(destText.getEditableText().toString());
			wBean.setId(Gongju.file_name());
			pd.show();
			SendThread td = new SendThread(wBean);
			td.start();
		}
	}

	// 为每个录音消息选项添加图标、时长等布局
	private MyLinearLayout addLuyinLayout(final String voicefile, String misecond) {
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

		LayoutParams subLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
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
		LayoutParams subtvLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
		subtvLayoutParams.setMargins(itemGap, 0, itemGap, 0);
		mytv.setLayoutParams(subtvLayoutParams);
		// misecond is in milliseconds and integer division drops the rest, e.g. "5300" shows 5″; a
		// non-numeric value throws NumberFormatException out of onCreate.
		mytv.setText((Long.parseLong(misecond) / 1000) + "″");
		mytv.setTextColor(Color.BLACK);
		mytv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		MediafileBean mb = new MediafileBean();
		mb.setFilelength(misecond);
		mb.setPath(voicefile);
		mytv.setMbBean(mb);
		linearLayout.setMyTextView(mytv);
		linearLayout.addView(mytv);
		linearLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String fileString = ((MyLinearLayout) v).getMyTextView().getMbBean().getPath();
				// In delete mode only the file is removed; the row stays in the layout.
				if (((MyLinearLayout) v).getIsdel()) {
					File flFile = new File(fileString);
					if (flFile.isFile() && flFile.exists()) {
						flFile.delete();
					}
				} else {
					try {
						// upprogress stays true while a clip plays, and mPlayer until the stop
						// message released it, so a tap during playback starts nothing.
						if (!upprogress && mPlayer == null) {// 防止重复点击
							mPlayer = new MediaPlayer();
							mPlayer.setDataSource(fileString);
							mPlayer.prepare();
							mPlayer.start();
							// Polling starts right after start() so upprogress is already true
							// when the guard above is checked on the next tap.
							startProgressUpdate();
							// The animation starts only if the player reports it is playing.
							if (mPlayer.isPlaying()) {
								// 获得动画资源的ID
								((MyLinearLayout) v).getAnimimgView().setImageResource(R.anim.voice_anim);
								// 用AnimationDrawable的方式载入
								aDrawable = (AnimationDrawable)((MyLinearLayout) v).getAnimimgView().getDrawable();
								// 开始动画
								aDrawable.start();
								// Kept so the stop message in mHandle can reset this row's icon.
								startanimImageView = ((MyLinearLayout) v).getAnimimgView();
							}

							// Completion also clears upprogress, which ends DelayThread's loop and
							// so triggers the stop message.
							mPlayer.setOnCompletionListener(new OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									upprogress = false;

								}
							});
						}
					} catch (Exception e) {
						// Releasing and clearing the player lets a later tap try again.
						e.printStackTrace();
						mPlayer.release();
						mPlayer = null;
					}
				}

			}
		});

		return linearLayout;
	}

	/**
	 * 发送线程
	 * 
	 */
	private class SendThread extends Thread implements Runnable {
		private Ssp_Qwbl wbBean;

		public SendThread(Ssp_Qwbl wBean) {
			wbBean = wBean;
		}

		public void run() {
			webservice service = new webservice(SspApplication.getInstance());
			String userName = "";
			String calltel = "";
			// Without a logged-in user the name and phone are sent as empty strings.
			if (SspApplication.getInstance().getLoginUser() != null) {
				userName = SspApplication.getInstance().getLoginUser().getName();
				calltel = SspApplication.getInstance().getLoginUser().getCalltel();
			}
			// Names and values pair by index; the title is sent empty, and text and location are
			// read from the views at run time, so location is whatever the label shows, the
			// address once geocoded.
			boolean resultxml = service.callFromweb("qwbl_upload", new String[] { "title", "text", "username","location", "calltel" },
					new String[] { "", destText.getEditableText().toString(), userName,locationtv.getText().toString(), calltel });
			if (resultxml) {
				// The service response is handed to SendFile with each attachment list.
				String xml = service.getXmlString();
				ArrayList<String> voiceList = new ArrayList<String>();
				if (mediatype.equals("0")) {
					// Only voice paths containing ".mp3" are attached; any other path leaves the
					// list empty, which counts as success below.
					if (voicepath.contains(".mp3")) {
						voiceList.add(voicepath);
					}
				}
				ArrayList<String> videolist = new ArrayList<String>();
				if (mediatype.equals("1")) {
					if (videopath.contains(".mp4")) {
						videolist.add(videopath);
					}
				}
				boolean isallvideo, isallvoice;
				SendFile sFile = new SendFile(SspApplication.getInstance());
				// An empty list counts as sent, so a text-only post finishes with STATE_FINISH.
				if (videolist.size() == 0) {
					isallvideo = true;
				} else {
					// "2" is passed for video and "1" for voice.
					isallvideo = sFile.isSendSuccessQwbl(videolist, xml, "2");
				}
				if (voiceList.size() == 0) {// 不包含语音附件
					isallvoice = true;
				} else {
					isallvoice = sFile.isSendSuccessQwbl(voiceList, xml, "1");
				}
				if (isallvideo && isallvoice) {
					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", STATE_FINISH);
					// The bean travels with the success message, though the handler shown reads
					// only the state.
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
				Message msg = thhandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", STATE_ERROR);
				msg.setData(b);
				thhandler.sendMessage(msg);
			}
		}
	}

	// 刷新进度
	@SuppressLint("HandlerLeak")
	public void startProgressUpdate() {
		// The flag is set before the thread starts so its loop runs at least once.
		upprogress = true;
		DelayThread dThread = new DelayThread(100);
		dThread.start();
	}

	// 通过一个线程定时的发送消息给handler，来通知进度条更新
	public class DelayThread extends Thread {
		int milliseconds;

		public DelayThread(int milliseconds) {
			this.milliseconds = milliseconds;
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
			mHandle.sendMessage(msg);// 通知handler停止播放并重置

		}
	}

	/**
	 * Receives fixes from the location client started by initClient, on each report until the
	 * client is stopped.
	 */
	public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null){
            	// A null fix is retried up to four times (counter 0 to 3) before giving up on the
            	// fifth, which stops the client, closes the dialog and resets the counter for the
            	// next try, as a successful fix also resets it.
            	if (mRetryTimes > 3) { //超过上限，就算失败了
            		Toast.makeText(Qwbl_Publish_Activity.this, "定位获取失败，请重新定位", Toast.LENGTH_SHORT).show();
            		myPoint = null;
            		mRetryTimes = 0;
            		mLocClient.stop();
            		pd.cancel();
            	} else {
            		mRetryTimes++;
                    mLocClient.requestLocation();
            	}
                return;
            }
            // A good fix clears the retry count and stops the client.
            mRetryTimes = 0;
            mLocClient.stop();
            //获取定位参数
            locData.latitude = location.getLatitude();
            locData.longitude = location.getLongitude();
            locData.accuracy = location.getRadius();
            locData.direction = location.getDerect();
            Log.i("lat is===>", "..." + locData.latitude);
            Log.i("lon is===>", "..." + locData.longitude);
            // Degrees become integer microdegrees, e.g. latitude 28.96 gives 28960000; the cast
            // truncates any further digits.
            GeoPoint point = new GeoPoint(
                    (int) (locData.latitude * 1e6),
                    (int) (locData.longitude * 1e6));
            myPoint = point;
            // The point is handed to the main thread as state 3, which starts the reverse geocode.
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
        @Override
        public void onReceivePoi(BDLocation poiLocation) {         
        }
    }
	
	class MySearchListener implements MKSearchListener {


		@Override
		public void onGetAddrResult(MKAddrInfo info, int error) {
			// The address text replaces the location label, which SendThread later sends as the
			// location field.
			mAddInfo = info.strAddr;
			locationtv.setText(mAddInfo);
			Log.i("address is===>", mAddInfo);
		}

		/**
		 * The remaining callbacks are required by the listener interface and do nothing here.
		 */
		@Override
		public void onGetBusDetailResult(MKBusLineResult busLineResult, int iError) {
		
			
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult driRouteResult, int iError) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
		}

	

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {	
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {			
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}
	}
}
