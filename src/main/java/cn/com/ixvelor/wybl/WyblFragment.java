/*
 * Builds a report form made of photos, voice and video attachments, a description, an event type
 * and a location, then sends it to a web service on a background thread. The report button checks
 * the input, sendData packs each attachment list into a ';'-joined string on a WyblBean, and
 * SendThread calls "sendMsg" and then uploads the attachment files under the returned event id.
 * SendThread posts a "state" message to thhandler, which saves the bean through WyblData with send
 * state "1" or "0", tells the host activity to refresh through OnRefrushListListener and clears
 * the form. Tapping the location row starts a Baidu LocationClient; its fix becomes a GeoPoint,
 * the handler reverse-geocodes that point, and the address lands in tv_myloaction. The host
 * activity must implement OnRefrushListListener, and the progress dialogs only exist once
 * onActivityCreated has run.
 */
package cn.com.ixvelor.wybl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.attatchment.SendFile;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.qwbl.AddBlAdapter;
import cn.com.ixvelor.qwbl.Qwbl_video_activity;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.FileUtil;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.PopWindow;
import cn.com.ixvelor.tools.tupianchuli;
import cn.com.ixvelor.webservices.webservice;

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
import java.util.HashMap;

@SuppressLint("NewApi")
public class WyblFragment extends Fragment {
	/**
	 * Set when the location row is tapped, before initMap reads app.mBMapManager.
	 */
	SspApplication app;
	/**
	 * Taken from the host activity in onAttach; called after each save so the host can reload its
	 * list.
	 */
	OnRefrushListListener oRefrushListListener;
	private LinearLayout lyline;
	private LinearLayout lxline;
	private AddBlAdapter zxAdapter;
	private ProgressDialog pd, pd1;
	private TextView videoicon;
	private TextView voiceicon;
	/**
	 * Replaced as a whole by the list that the recording activity returns; each entry gives a path
	 * and a length that sendData joins in the same order.
	 */
	private ArrayList<MediafileBean> voicelist;
	/**
	 * Created in initGridView and replaced by the list that the video activity returns.
	 */
	private ArrayList<String> videolist;
	/**
	 * True while the photo grid is in delete mode, where tapping a photo removes it; long presses
	 * toggle it.
	 */
	private boolean isallchoose = false;

	/**
	 * Request codes for startActivityForResult; the gallery pick uses the literal 4 instead.
	 */
	private static final int LUYIN = 2;
	private static final int LUXIANG = 3;

	/**
	 * This same list instance is handed to zxAdapter, so it is cleared and edited in place; a
	 * report needs at least one entry.
	 */
	private ArrayList<String> piclist;

	/**
	 * Shares the value 1 with STATE_FINISH, but the two never meet: one is a request code, the
	 * other a handler state.
	 */
	private static final int TAKE_PICTURE = 1;
	/**
	 * Values carried under the "state" key of handler messages; the location listener also sends
	 * the literal states 3 and 4.
	 */
	private static final int STATE_FINISH = 1;
	private static final int STATE_ERROR = -1;
	private static final int ATTATCH_ERROR = -2;
	/**
	 * Created by the report button, filled by sendData, reused unchanged by a retry from
	 * OkClickListener, and set to null by clearChacheData.
	 */
	private WyblBean wBean;
	/**
	 * Photo directory taken from the application, also stored under "File_Cur" in the "PICNAME"
	 * preferences.
	 */
	private String File_Cur;
	String filename = "";
	private SharedPreferences spPreferences;
	private DbAdapter dbAdapter;
	private GridView gridView;
	/**
	 * Thumbnail cache keyed by full file path; its size is counted in kilobytes (see
	 * onActivityCreated).
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	private int itemClickIndex = -1;
	/**
	 * Sent as the "subtypeid" parameter; stays empty until a type is picked, and is empty again
	 * after clearChacheData.
	 */
	private String subtypeid = "";
	private String subtypename = "";
	/**
	 * Parallel to arrayid: a popup position indexes both, so the two arrays must keep the same
	 * length and order; the last name pairs with an empty id.
	 */
	private String[] arrayname = { "道路遗撒", "路面塌陷", "其他" };
	private String[] arrayid = { "a0f0dd8f1afc5b3e011afc5c1e29000e",
			"a0f0dd8f1afc5b3e011afc5c1e290024", "" };
	/**
	 * Full path picked for the camera output just before the capture intent; read again when
	 * TAKE_PICTURE returns.
	 */
	private String picfile;
	private EditText destText;
	/**
	 * Event type name; null until one is picked and "" after a clear; sendData counts a non-empty
	 * value as content.
	 */
	private String subtype = null;
	private TextView tView;
	private EditText et_address;// 事发位置
	private TextView tv_myloaction;
	/**
	 * Last fix from the location listener, reverse-geocoded in handler state 3; set to null when
	 * the listener gives up.
	 */
	private GeoPoint myPoint;//当前位置
	private int clickindex = -1;
	private String address;
	/**
	 * The location sent with the report; the report button fills it from the typed address first,
	 * else from the geocoded one.
	 */
	private String location;
	private LinearLayout ll_locatoon;//定位按钮
	private Button reportbtn;//上报
	
	/* 百度定位 */
	private BMapManager mBMapManager;// 定位
	private LocationClient mLocClient;// 定位
	// 百度搜索服务
	private MKSearch mSearch;
	private MKSearchListener mSearchListener;
	private String mAddInfo;
	/**
	 * Counts null location callbacks in a row, for the give-up rule in MyLocationListenner.
	 */
	private int mRetryTimes = 0;
	private LocationData locData = null;
	private MyLocationListenner myListener = new MyLocationListenner();
	private String tv_location = "";

	/**
	 * Handles messages on the looper of the thread that built the fragment, so SendThread and the
	 * location listener reach the views only through it.
	 */
	private final Handler thhandler = new Handler() {
		public void handleMessage(Message msg) {
			// Each sender puts an int under "state"; a message without it reads 0 and falls to the
			// default branch.
			int state = msg.getData().getInt("state");
			// Both dialogs are closed first because either may be up: pd1 from sendData, pd from a
			// retry or from locating.
			if (pd.isShowing()) {
				pd.cancel();
			}
			if (pd1.isShowing()) {
				pd1.cancel();
			}
			switch (state) {
			case STATE_FINISH:
				// Full success: the bean is stored as sent ("1") before the host list refresh and
				// the form reset.
				WyblData wData = new WyblData(dbAdapter);
				wBean.setSendstate("1");
				wData.saveData(wBean);
				oRefrushListListener.OnRefrushlist();
				clearChacheData();
				// A "workdate_check" value of "1" in the "workdate" preferences picks the longer
				// non-working-day message; a missing value reads "0".
				boolean checkbutton = getActivity().getSharedPreferences(
						"workdate", Context.MODE_PRIVATE).getString(
						"workdate_check", "0").equals("1");//检查是否是工作日
				if (checkbutton) {
					Toast.makeText(getActivity(), "上报成功,非工作日，本案卷将延后处理，如情况紧急，请拨打96310",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), "上报成功", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case STATE_ERROR:
				// Server failure: "yes" resends the same wBean through OkClickListener, and "no"
				// keeps it locally as unsent through CancelClickListener.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle("上报失败").setMessage("是否继续上报？")
						.setPositiveButton("是", new OkClickListener()).setNegativeButton("否", new CancelClickListener()).show();

				break;
			// Attachment failure only shows a toast; wBean and the form stay as they are and
			// nothing is saved.
			case ATTATCH_ERROR:
				Toast.makeText(getActivity(), "附件上传失败,请查看3G数据开关是否打开",
						Toast.LENGTH_SHORT).show();

				break;
			// Sent after a location fix; it asks for a reverse geocode of myPoint, whose answer
			// arrives in onGetAddrResult, and posts itself again 1500 ms later so the lookup
			// repeats.
			case 3:
				thhandler.sendEmptyMessageDelayed(3, 1500);
				mSearch.reverseGeocode(myPoint);
				pd.cancel();
				break;
			// Location failure state; it only closes the locating dialog and informs the user.
			case 4:
				Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
				pd.cancel();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Retry path: resends wBean exactly as sendData filled it, showing pd rather than pd1 while it
	 * runs.
	 */
	class OkClickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			pd.show();

			SendThread td = new SendThread(wBean);
			td.start();
			}
	}
	/**
	 * Gives up sending and stores the report with send state "0", then refreshes the host list and
	 * resets the form.
	 */
	class CancelClickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			if (pd.isShowing()) {
				pd.cancel();
			}
			WyblData wData = new WyblData(dbAdapter);
			wBean.setSendstate("0");
			wData.saveData(wBean);
			oRefrushListListener.OnRefrushlist();
			clearChacheData();
			
			
			
		}
	}
	/**
	 * initLinearLayout and initGridView run first because they create the lists, icons and adapter
	 * the rest relies on; dbAdapter is opened here and closed in onDestroyView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.wyblf, container, false);
		initLinearLayout(parentView);
		initGridView(parentView);

		voicelist = new ArrayList<MediafileBean>();
		spPreferences = getActivity().getSharedPreferences("PICNAME",
				Context.MODE_PRIVATE);
		File_Cur = SspApplication.getInstance().File_Pic;
		// commit() writes the preference synchronously, so the directory is stored before the view
		// is returned.
		spPreferences.edit().putString("File_Cur", File_Cur).commit();
		tView = (TextView) parentView.findViewById(R.id.eventtypevalues);
		dbAdapter = new DbAdapter(getActivity());
		dbAdapter.open();
		destText = (EditText) parentView.findViewById(R.id.descet);
		et_address = (EditText) parentView.findViewById(R.id.et_address);
		tv_myloaction = (TextView) parentView.findViewById(R.id.tv_myloaction);
		ll_locatoon = (LinearLayout) parentView.findViewById(R.id.ll_loaction);
		ll_locatoon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The BMapManager is created once and kept on the application object, so later
				// taps reuse it.
				app = (SspApplication) getActivity().getApplication();//百度定位服务
				if (app.mBMapManager == null) {
					app.mBMapManager = new BMapManager(getActivity()
							.getApplicationContext());
					app.mBMapManager
							.init(new SspApplication.MyGeneralListener());
				}
				
				// The search object must exist before a fix arrives, because handler state 3 calls
				// mSearch.
				initMap();
				initClient();
				// pd is closed by handler state 3 or 4, or when the location listener gives up.
				pd.setMessage("获取位置中...");
				pd.show();
				
			}
		});
		reportbtn = (Button) parentView.findViewById(R.id.report);
		reportbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// When both fields are filled the typed address wins; for example, typed "A" and
				// geocoded "B" send "A".
				address = et_address.getText().toString().trim();//比细地址
				tv_location = tv_myloaction.getText().toString().trim();//大致地址
				if(address.equals("")&&tv_location.equals("")){
					Toast.makeText(getActivity(), "请填写事发位置或者选择位置", Toast.LENGTH_SHORT).show();
				}
				else{
					if(address.length()>0){
						location = address;
					}else if(tv_location.length()>0){
						location = tv_location;
					}
					// Checks run in order: at least one photo, then a non-empty description of at
					// most 140 characters (141 is rejected), and only then sendData.
					if(piclist!=null&&piclist.size()!=0){
						String deststr = destText.getEditableText().toString();
						if (deststr != null && deststr.length() != 0) {
							if (deststr.length() > 140) {
								Toast.makeText(getActivity(), "请输入140个字数之内",
										Toast.LENGTH_SHORT).show();
							} else {
							// A new bean for each press, so a previous retry never shares its
							// object with a new report.
							wBean = new WyblBean();
								sendData();
							}
						} else {
							Toast.makeText(getActivity(),
									"请填写描述，便于查实问题", Toast.LENGTH_SHORT).show();
						}
					}
					else
						Toast.makeText(getActivity(), "先拍照再上报吧", Toast.LENGTH_SHORT).show();
				}
				}
		});

		return parentView;
	}

	/**
	 * The cast throws ClassCastException when the host activity does not implement
	 * OnRefrushListListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		oRefrushListListener = (OnRefrushListListener) activity;
	};
	
	/**
	 * Each list becomes a ';'-terminated string; for example photos a.jpg and b.jpg give
	 * "a.jpg;b.jpg;", which getFilelist splits back. isnull stays true only when no attachment,
	 * description or event type is present.
	 */
	private void sendData() {
		boolean isnull = true;
		String picstr = "";
		if (piclist != null) {
			for (String file : piclist) {
				picstr += file + ";";
				isnull = false;
			}
		}
		wBean.setPicpath(picstr);
		String voicestr = "";
		String voicelength = "";
		if (voicelist != null) {
			for (MediafileBean mBean : voicelist) {
				voicestr += mBean.getPath() + ";";
				// Lengths are joined in the same order as the paths, so the n-th length belongs to
				// the n-th voice file.
				voicelength += mBean.getFilelength() + ";";
				isnull = false;
			}
		}
		wBean.setVoicepath(voicestr);
		wBean.setVoicelength(voicelength);
		String videostr = "";
		if (videolist != null) {
			for (String file : videolist) {
				videostr += file + ";";
				isnull = false;
			}
		}
		wBean.setVideopath(videostr);
		String deststr = destText.getEditableText().toString();
		if (deststr != null && deststr.length() > 0) {
			isnull = false;
		}

		if (subtype != null && !subtype.equals("")) {
			isnull = false;
		}
		wBean.setEventtype(subtype);
		if (isnull) {
			
			Toast.makeText(getActivity(), "说点什么再上报吧", Toast.LENGTH_SHORT)
					.show();
		} else {
			
			wBean.setDesc(destText.getEditableText().toString());
			// Coordinates come from the application's stored longitude and latitude, not from
			// myPoint.
			wBean.setCoordx(SspApplication.getInstance().getM_Longitude());
			wBean.setCoordy(SspApplication.getInstance().getM_Latitude());
			// The id comes from Gongju.file_name(), and the creation time is epoch milliseconds as
			// text.
			wBean.setId(Gongju.file_name());
			wBean.setCreatedate(System.currentTimeMillis() + "");

			// pd1 stays up until thhandler receives the thread's state message.
			pd1.show();

			SendThread td = new SendThread(wBean);
			td.start();
		}
	}

	/**
	 * Lists are cleared in place rather than replaced, so zxAdapter keeps pointing at the live
	 * piclist.
	 */
	private void clearChacheData() {
		wBean = null;
		piclist.clear();
		voicelist.clear();
		videolist.clear();
		destText.setText("");
		setAllChoose(false);
		voiceicon.setVisibility(View.GONE);
		videoicon.setVisibility(View.GONE);
		subtypeid="";
		tView.setText("");
		et_address.setText("");
		subtype = "";
		tv_myloaction.setText("");
		
	}

	/**
	 * Closes the database handle that onCreateView opened.
	 */
	@Override
	public void onDestroyView() {
		dbAdapter.close();
		super.onDestroyView();
	}

	/** 上报线程 */
	private class SendThread extends Thread implements Runnable {
		private WyblBean wbBean;

		public SendThread(WyblBean wBean) {
			wbBean = wBean;
		}

		@Override
		public void run() {
			webservice webservice = new webservice(SspApplication.getInstance());
			String caltell = "";

			// With no logged-in user the report phone is sent as "".
			if (SspApplication.getInstance().getLoginUser() != null) {
				caltell = SspApplication.getInstance().getLoginUser()
						.getCalltel();
			}
			
			// 上报事件到服务器
			String calldesc = wbBean.getDesc() == null ? "" : wbBean.getDesc();
			String callcoordx = wbBean.getCoordx() == null ? "" : wbBean
					.getCoordx();
			String callcoordy = wbBean.getCoordy() == null ? "" : wbBean
					.getCoordy();
			// Names and values pair up by position: "type" is "5", and subtypeid and location are
			// read from the fragment fields at run time, not from the bean.
			if (webservice.callFromweb("sendMsg", new String[] { "type",
					"content", "reportPhone", "coordinatex", "coordinatey",
					"subtypeid","loaction" }, new String[] { "5",
					calldesc, caltell, callcoordx, callcoordy,
					subtypeid == null ? "" : subtypeid, location })) {
				String xml = webservice.getXmlString();
				xmlhelp xl = new xmlhelp();
				String resultcode = xl.resultcode(xml);
				// Only a result code of "1" counts as accepted; it yields the event id that the
				// attachment uploads are filed under, plus the score.
				if (resultcode != null && resultcode.equals("1")) {
					String eventid = xl.getEventid();
					wbBean.setScore(xl.getScore());
					wbBean.setMsgsrcid(eventid);
					ArrayList<String> piclist = getFilelist(wbBean.getPicpath());
					ArrayList<String> voicelist = getFilelist(wbBean
							.getVoicepath());
					ArrayList<String> videolist = getFilelist(wbBean
							.getVideopath());
					boolean isallpic = false, isallvoice = false, isallvideo = false;
					SendFile sFile = new SendFile(SspApplication.getInstance());
					// Photos are always uploaded with kind "0"; voice ("1") and video ("2") are
					// uploaded only when present, and an empty list counts as success.
					isallpic = sFile.isSendSuccess(piclist, eventid, "0");
					if (voicelist.size() == 0) {
						isallvoice = true;
					} else {
						isallvoice = sFile
								.isSendSuccess(voicelist, eventid, "1");
					}
					if (videolist.size() == 0) {
						isallvideo = true;
					} else {
						isallvideo = sFile.isSendSuccess(videolist, eventid,
								"2");
					}
					// STATE_FINISH needs all three uploads to succeed; any single failure reports
					// ATTATCH_ERROR.
					if (isallpic && isallvoice && isallvideo) {
						Message msg = thhandler.obtainMessage();
						Bundle b = new Bundle();// 存放数据
						b.putInt("state", STATE_FINISH);
						b.putSerializable("wyblbean", wbBean);
						msg.setData(b);
						thhandler.sendMessage(msg);
					} else {
						Message msg = thhandler.obtainMessage();
						Bundle b = new Bundle();// 存放数据
						b.putInt("state", ATTATCH_ERROR);
						msg.setData(b);
						thhandler.sendMessage(msg);
					}
				} else {
					// A rejected result code and a failed call both end as STATE_ERROR.
					Message msg = thhandler.obtainMessage();
					Bundle b = new Bundle();// 存放数据
					b.putInt("state", STATE_ERROR);
					msg.setData(b);
					thhandler.sendMessage(msg);
				}
			} else {
				Message msg = thhandler.obtainMessage();
				Bundle b = new Bundle();// 存放数据
				b.putInt("state", STATE_ERROR);
				msg.setData(b);
				thhandler.sendMessage(msg);
			}
		}

	}

	/**
	 * null, "" or the literal "null" give an empty list; otherwise String.split drops trailing
	 * empties, so "a;b;" gives [a, b], while "a;;b" would keep an empty middle entry.
	 */
	private ArrayList<String> getFilelist(String filepath) {
		ArrayList<String> files = new ArrayList<String>();
		if (filepath == null || filepath.equals("") || filepath.equals("null")) {

		} else {
			String[] filearray = filepath.split(";");
			if (filearray != null) {
				for (String string : filearray) {
					files.add(string);
				}
			}
		}
		return files;
	}

	private ListView popListView;
	private PopupWindow popupwindow;
	private LinearLayout eventline;

	/**
	 * The recording and video screens receive the current list in a "bundle" extra and hand back a
	 * replacement in onActivityResult.
	 */
	private void initLinearLayout(View parentView) {
		lyline = (LinearLayout) parentView.findViewById(R.id.luyinline);
		lyline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), LuyinActivity.class);
				Bundle blBundle = new Bundle();
				blBundle.putSerializable("voice", voicelist);
				it.putExtra("bundle", blBundle);
				WyblFragment.this.startActivityForResult(it, LUYIN);
			}
		});
		lxline = (LinearLayout) parentView.findViewById(R.id.lxline);
		lxline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), Qwbl_video_activity.class);
				Bundle blBundle = new Bundle();
				blBundle.putStringArrayList("video", videolist);
				it.putExtra("bundle", blBundle);
				WyblFragment.this.startActivityForResult(it, LUXIANG);
			}
		});
		voiceicon = (TextView) parentView.findViewById(R.id.voiceiconimg);
		videoicon = (TextView) parentView.findViewById(R.id.videoiconimg);
		eventline = (LinearLayout) parentView.findViewById(R.id.eventline);
		// A tap toggles the popup; each opening builds a new PopWindow and list.
		eventline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					initmPopupWindowView(v);
					popupwindow.showAtLocation(v, Gravity.CENTER, 0, 0);

				}
			}
		});
	}

	/**
	 * Builds one row per arrayname entry under the "gongnengtv" key, which the SimpleAdapter binds
	 * to R.id.gongnengtv.
	 */
	public void initmPopupWindowView(View view) {
		ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> newmap = new HashMap<String, Object>();
		newmap.put("gongnengtv", arrayname[0]);
		listitem.add(newmap);
		HashMap<String, Object> mainmap = new HashMap<String, Object>();
		mainmap.put("gongnengtv", arrayname[1]);
		listitem.add(mainmap);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("gongnengtv", arrayname[2]);
		listitem.add(map);
		PopWindow pop = new PopWindow(getActivity(), listitem);
		popupwindow = pop.getPopupwindow();
		popListView = pop.getmListView();

		SimpleAdapter listitemAdapter = new SimpleAdapter(getActivity(),
				listitem,// 数据源
				R.layout.popwindowitem,// ListItem的XML实现
				new String[] { "gongnengtv" },
				new int[] { R.id.gongnengtv }// ListItem中对应文本框的ID
		);

		popListView.setAdapter(listitemAdapter);
		popListView.setOnItemClickListener(listviewItemclick);

	}

	/**
	 * The position indexes both arrays, so the picked label, its name and its id stay in step.
	 */
	private OnItemClickListener listviewItemclick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			clickindex = position;
			subtypeid = arrayid[position];
			tView.setText(arrayname[position]);
			subtype = arrayname[position];
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			}

		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Sizes are in kilobytes: a 64 MB heap gives 65536 KB and a cache of 8192 KB, matching
		// sizeOf, which also returns kilobytes.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
		// The dialogs are created here, after onCreateView, so code that shows them relies on this
		// having run first.
		pd = new ProgressDialog(getActivity(), ProgressDialog.STYLE_SPINNER);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据上报中...");
		 pd1 = new ProgressDialog(getActivity(), ProgressDialog.STYLE_SPINNER);
		pd1.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd1.setMessage("数据上报中...");

	}

	/**
	 * piclist and videolist are created here; the adapter shares piclist, so removals in delete
	 * mode show up on the next refresh.
	 */
	private void initGridView(View view) {
		gridView = (GridView) view.findViewById(R.id.gridview);
		zxAdapter = new AddBlAdapter(getActivity());
		piclist = new ArrayList<String>();
		videolist = new ArrayList<String>();
		zxAdapter.setmImageIds(piclist);
		zxAdapter.createImgView(false);
		gridView.setAdapter(zxAdapter);
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A long press on any cell other than the one whose view id is 65656 toggles
				// delete mode; on that cell it returns false and leaves the press unconsumed.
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
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell with view id 65656 opens a chooser: item 0 takes a photo with the
				// camera, item 1 picks one from the gallery (request code 4).
				if (view.getId() == 65656) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setItems(R.array.user_info_img_selector,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {

									if (item == 0) {// 拍照
										// The camera path needs the application's flags to show a
										// storage card that is present and not full.
										if (!SspApplication.getInstance().hadstoragecard) {
											Toast.makeText(getActivity(),
													"存储卡不存在，无法拍照", Toast.LENGTH_LONG).show();
										} else {
											if (!SspApplication.getInstance().storageisfull) {
												try {
													Intent intent = new Intent(
															MediaStore.ACTION_IMAGE_CAPTURE);

													// The file is named by Gongju.file_name() plus
													// ".jpg" inside File_Pic; "output" is the MediaStore
													// extra that tells the camera where to write.
													String filename = Gongju
															.file_name()
															+ ".jpg";
													File_Cur = SspApplication
															.getInstance().File_Pic;
													picfile = File_Cur
															+ File.separator
															+ filename;
													File f = new File(File_Cur,
															filename);
													Uri u = Uri.fromFile(f);
													intent.putExtra(
															"orientation", 0);
													intent.putExtra("output", u);
													startActivityForResult(
															intent,
															TAKE_PICTURE);
												} catch (Exception ex) {
													ex.printStackTrace();
													Toast.makeText(
															getActivity(),
															"没有找到储存目录",
															Toast.LENGTH_LONG)
															.show();
												}
											} else {
												Toast.makeText(getActivity(),
														"存储卡已满，无法拍照",
														Toast.LENGTH_LONG)
														.show();
											}
										}
									} else if (item == 1) {// 相册
										Intent i = new Intent(
												Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										startActivityForResult(i, 4);
									}
								}
							});
					AlertDialog alert = builder.create();
					alert.setCanceledOnTouchOutside(true);
					alert.show();

				} else {
					// In delete mode a tap removes that photo from the list and from disk;
					// removing the last photo also ends delete mode.
					if (isallchoose) {
						if (piclist.size() == 1) {
							isallchoose = false;
						}
						String delfile = piclist.get(position);
						piclist.remove(position);
						deleteFile(delfile);
						setAllChoose(isallchoose);
					}

				}
			}

		});

	}

	/**
	 * Deletes only an existing non-directory path; the delete result is ignored.
	 */
	private void deleteFile(String filepath) {
		File flFile = new File(filepath);
		if (!flFile.isDirectory() && flFile.exists()) {
			flFile.delete();
		}
	}

	/**
	 * The parameter shadows the field, so this only redraws the grid and never changes the
	 * isallchoose field.
	 */
	private void setAllChoose(boolean isallchoose) {
		zxAdapter.setmImageIds(piclist);
		zxAdapter.createImgView(isallchoose);
		zxAdapter.notifyDataSetChanged();
	}

	private Bitmap copressImage(String imgPath) {
		Options bitmapFactoryOptions = new Options();
		File picture = new File(imgPath);
		bitmapFactoryOptions.inJustDecodeBounds = true;
		bitmapFactoryOptions.inSampleSize = 2;
		int outWidth = bitmapFactoryOptions.outWidth;
		int outHeight = bitmapFactoryOptions.outHeight;
		BitmapFactory.decodeFile(picture.getAbsolutePath(),
				bitmapFactoryOptions);
		float imageh = 150.0f;
		float imagew = 150.0f;
		int yRatio = (int) Math.ceil(bitmapFactoryOptions.outHeight / imageh);
		int xRatio = (int) Math.ceil(bitmapFactoryOptions.outWidth / imagew);
		if (yRatio > 1 || xRatio > 1) {
			if (yRatio > xRatio)
				bitmapFactoryOptions.inSampleSize = yRatio;
			else
				bitmapFactoryOptions.inSampleSize = xRatio;
		}
		bitmapFactoryOptions.inJustDecodeBounds = false;
		Bitmap bmap = BitmapFactory.decodeFile(picture.getAbsolutePath(),
				bitmapFactoryOptions);

		if (bmap == null) {
			bmap = null;
		}
		return bmap;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case TAKE_PICTURE:
			if (resultCode == Activity.RESULT_OK) {
				// Scales the photo, rotates it by its stored orientation, and writes it back over
				// the same file as JPEG at quality 80; an exception is only printed, and the path
				// is still added.
				try {
					Bitmap map = tupianchuli
							.scalePicture2(picfile);
					map = tupianchuli.rotateBitmapByDegree(map,
							tupianchuli.readPictureDegree(picfile));
					File myCaptureFile = new File(picfile);
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
					map.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();
					if (map != null) {
						map.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Warms the thumbnail cache for the new photo.
				getThumbnail(picfile);
				piclist.add(picfile);
				setAllChoose(false);
			}
			break;
		case LUYIN:
			if (resultCode == Activity.RESULT_OK) {
				// The recording screen returns its list under "voicelist" in the "bundle" extra;
				// the badge shows the count or hides when it is 0.
				Bundle resultBundle = data.getBundleExtra("bundle");
				voicelist = (ArrayList<MediafileBean>) resultBundle
						.getSerializable("voicelist");
				if (voicelist != null && voicelist.size() > 0) {
					voiceicon.setVisibility(View.VISIBLE);
					voiceicon.setText(voicelist.size() + "");
				} else {
					voiceicon.setVisibility(View.GONE);
				}
			}
			break;
		case LUXIANG:
			if (resultCode == Activity.RESULT_OK) {
				Bundle resultBundle = data.getBundleExtra("bundle");
				// Same contract for video, under "videolist"; a null list hides the badge.
				videolist = resultBundle.getStringArrayList("videolist");
				if (videolist != null && videolist.size() > 0) {
					videoicon.setVisibility(View.VISIBLE);
					videoicon.setText(videolist.size() + "");
				} else {
					videoicon.setVisibility(View.GONE);
				}
			}
			break;
		case 4:
			// A null intent means nothing was picked; the path, size and file name are read from
			// the media row.
			if (data != null) {
				Uri uri = data.getData();
				Cursor cursor = getActivity().getContentResolver().query(uri,
						null, null, null, null);
				cursor.moveToFirst();
				cursor.getString(0);
				// The path, the size in bytes and the file name are read by their column names.
				String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
				String imgSize = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
				String imgName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
				String ssppic = "";
				cursor.close();
				try {
					// Files over 204800 bytes are copied into File_Pic under their display name
					// (unless the path already contains "sspai"), then scaled, rotated and
					// rewritten; for example a 300 KB file is copied, while a 150 KB file is used
					// in place.
					if (Integer.valueOf(imgSize) > 200 * 1024) {
						ssppic = SspApplication.getInstance().File_Pic
								+ File.separator + imgName;
						if (!imgPath.contains("sspai")) {
							FileUtil.copyFile(imgPath, ssppic);
						}
						Bitmap map = tupianchuli
								.scalePicture2(ssppic);
						if (map != null) {
							// Rotation works on a copy; the scaled original is recycled after the
							// write.
							Bitmap copymap = map.copy(Config.ARGB_8888, false);
							copymap = tupianchuli.rotateBitmapByDegree(copymap,
									tupianchuli.readPictureDegree(ssppic));
							File myCaptureFile = new File(ssppic);
							BufferedOutputStream bos = new BufferedOutputStream(
									new FileOutputStream(myCaptureFile));
							copymap.compress(Bitmap.CompressFormat.JPEG, 80,
									bos);
							bos.flush();
							bos.close();
							if (map != null) {
								map.recycle();
							}
						}
					} else {
						ssppic = imgPath;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				piclist.add(ssppic);
				setAllChoose(false);
			} else {
				Toast.makeText(getActivity(), "你还没选择照片", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Files over 20480 bytes are thumbnailed on a BitmapWorkerTask and null is returned; smaller
	 * ones are decoded here and returned whole.
	 */
	private Bitmap getThumbnail(String picpath) {
		Bitmap originalImage = null;
		if (picpath == null) {
			return null;
		}
		File file = new File(picpath);
		if (file.length() > 20480) {
			BitmapWorkerTask task = new BitmapWorkerTask();
			task.execute(picpath);
		} else {
			originalImage = BitmapFactory.decodeFile(picpath);
		}
		return originalImage;
	}

	/**
	 * Keeps the first bitmap stored for a key and ignores later ones.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Builds a 150x150 thumbnail off the UI thread, caches it by full path, and sets it on the
	 * grid ImageView tagged with the file name; for "/x/y/1.jpg" the tag is "1.jpg".
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private String tag = "";

		@Override
		protected Bitmap doInBackground(String... params) {
			tag = params[0].substring(params[0].lastIndexOf("/") + 1);
			Bitmap srcBitmap = BitmapFactory.decodeFile(params[0]);
			Bitmap originalImage = ThumbnailUtils.extractThumbnail(srcBitmap, 150,
					150);
			srcBitmap.recycle();
			if (originalImage != null) {
				addBitmapToMemoryCache(params[0], originalImage);
			}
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

	/**
	 * Implemented by the host activity; called after a report is saved, whether sent or not.
	 */
	public interface OnRefrushListListener {
		public void OnRefrushlist();
	}

	// 百度地图
	private void initMap() {
		mSearch = new MKSearch();
		mSearchListener = new MySearchListener();
		mSearch.init(app.mBMapManager, mSearchListener);
	}

	/**
	 * Stops any earlier client before creating a new one; "bd09ll" asks for Baidu latitude and
	 * longitude in degrees.
	 */
	private void initClient() {
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(getActivity());

		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// The client asks every 500 ms until it has given its fix or the listener gives up, then
		// the listener stops it; a new tap stops the previous client first.
		option.setScanSpan(500);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	// 定位
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				// The counter rises on each null fix and resets on any real fix. Nulls one to four
				// each request again; the fifth sees 4 > 3 and gives up, which stops the client
				// and resets the counter for the next try.
				if (mRetryTimes > 3) {
					Toast.makeText(getActivity(), "定位获取失败，请重新定位",
							Toast.LENGTH_SHORT).show();
					myPoint = null;
					mRetryTimes = 0;
					mLocClient.stop();
					pd.cancel();
				} else {
					mRetryTimes++;
					mLocClient.requestLocation();
				}
			} else {
				// A real fix stops the client and turns degrees into integer microdegrees for
				// GeoPoint; for example 30.5 becomes 30500000.
				mRetryTimes = 0;
				mLocClient.stop();
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				Log.i("lat is===>", "..." + locData.latitude);
				Log.i("lon is===>", "..." + locData.longitude);
				GeoPoint point = new GeoPoint((int) (locData.latitude * 1E6),
						(int) (locData.longitude * 1E6));
				myPoint = point;
				Message msg = thhandler.obtainMessage();
				if (point == null) {
					// 关闭提示对话框
					Bundle b = new Bundle();// 存放数据
					b.putInt("state", 4);
					msg.setData(b);
					thhandler.sendMessage(msg);
				} else {
					Bundle b = new Bundle();// 存放数据
					b.putInt("state", 3);
					msg.setData(b);
					thhandler.sendMessage(msg);
				}
			}
		}

		public void onReceivePoi(BDLocation location) {

		}
	}

	/**
	 * Only the address result is used; every other callback is empty.
	 */
	class MySearchListener implements MKSearchListener {

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetAddrResult(MKAddrInfo info, int arg1) {
			mAddInfo = info.strAddr;
			tv_myloaction.setText(mAddInfo);
			Log.i("address is===>", mAddInfo);
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
				int arg2) {

		}

	}
}
