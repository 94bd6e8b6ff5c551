/*
 * Shows a splash screen that loads the saved login user into the application object, then either
 * waits a fixed delay or asks a web service whether the installed version is current. Background
 * threads never touch views; they post Messages to one Handler, keyed by an int "state" in the
 * message Bundle. If a newer version is reported and the user accepts, stored preferences and the
 * t_mainlist table are cleared, and a package is downloaded on a worker thread that posts progress
 * messages. The worker then launches a view intent for the file. The other outcomes end in
 * toLoginActivity, which picks the main screen or the guide screen from the saved autologin flag.
 */
package cn.com.ixvelor.huanying;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.kuozhan.TasksCompletedView;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.DataCleanManager;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.SdcardInfo;
import cn.com.ixvelor.webservices.webservice;

import com.baidu.location.LocationClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 启动页
 */
public class SplashActivity extends Activity {
	
	/**
	 * Values of the "state" key in message Bundles, along with NO_VERSION, UPPB and ENDPB below;
	 * the handler switches on these rather than on Message.what, so they must stay distinct.
	 */
	private static final int MSG_SLEEP_OVER_DO_CHECK_UPDATE = 0;
	private static final int MSG_SLEEP_OVER_START_LOGIN = 1;
	private static final int SERVICE_ERROR = 2;
	private static final int NEW_VERSION = 3;
	
	private LocationClient locationClient = null;
	/**
	 * Loaded from the "autologin" preference in onCreate; it alone decides which screen
	 * toLoginActivity opens.
	 */
	boolean isAutoLogin =false;
	private SharedPreferences sp;
	private ProgressDialog pd;//弹出的框
	private String version = "";//软件版本号 
	private static final int NO_VERSION=10;
	/**
	 * Set only when the version-check thread is started; while it stays false, onCreate starts
	 * SplashThread instead, so one of the two paths drives navigation.
	 */
	private boolean isStartThread = false;
	private LinearLayout progressline;//最下面的进度条显示
	private SharedPreferences isFirstSp;
	/**
	 * While true, dispatchTouchEvent swallows presses so the screen cannot be used during a
	 * download.
	 */
	private boolean isloading = false;//记录进度条是否正在读条
	private static final int UPPB = 15;
	private static final int ENDPB = 16;
	/**
	 * Bytes written so far, added to by the download thread and read by the handler to compute the
	 * percentage; reset to 0 on ENDPB.
	 */
	private int downLoadFileSize;
	/**
	 * Content length from the server; the download stops before writing anything if this is not
	 * positive, so UPPB messages are only sent once it is known to be above zero.
	 */
	private int filesize;
	private TasksCompletedView mTasksView;
	/**
	 * 记录软件自动更新后的apk路径
	 */
	private String tempApk="";
	/*经度和纬度*/
	private double lon;
	double lat;
	/**
	 * 设置欢迎画面显示时长
	 */
	private static final int SLEEP_SECONDS = 3000;
	private static final int UPDATE_TIME = 5000;
	private Thread splashTread;
	/**
	 * Built during field initialisation of the Activity, so it binds to the main thread's looper
	 * and handleMessage may update views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Senders must put the code under "state" in the Bundle; a message without it reads as
			// 0 and falls to default.
			switch (msg.getData().getInt("state")) {
			case SERVICE_ERROR:
				Toast.makeText(SplashActivity.this, msg.getData().getString("error"), Toast.LENGTH_SHORT).show();
				toLoginActivity();
				break;
			case MSG_SLEEP_OVER_START_LOGIN:
				toLoginActivity();
				break;
			//检测到新版本，提示是否要更新
			case NEW_VERSION:
				new AlertDialog.Builder(SplashActivity.this)
				.setTitle("提示")
				.setMessage("检测到新版本，是否要更新？")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The order matters: the flags are set, preferences and the main
								// list table are cleared, and only then does the download thread
								// start.
								isloading = true;//下载文件了
								progressline.setVisibility(View.VISIBLE);//进度条显示
								isFirstSp=getSharedPreferences("isFirst", MODE_PRIVATE);
								SharedPreferences.Editor mSharedEditor=isFirstSp.edit();
								mSharedEditor.putBoolean("isFirstIn", true);
								mSharedEditor.commit();//下载文件，将首次登陆设置为true
								//下载文件之前，将sharePreference清楚掉
								DataCleanManager.cleanSharedPreference(getApplicationContext());
								DbAdapter dba = new DbAdapter(SplashActivity.this);//创建数据库处理类
								dba.open();
								//文件下载之前，将主页中的所有视图都清空掉，然后重做
								dba.clearOneTable("t_mainlist");
								dba.close();
								// Runs the download off the UI thread; its progress and end return
								// as UPPB and ENDPB messages.
								Thread td=new Thread(getFileRunnable);
								td.start();
							}
						}).setNegativeButton("否",//取消更新，点击取消，进入login页
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								toLoginActivity();
							}
						}).show();
				break;
			//	最新版本，启动程序，然后进入登录页面
			case NO_VERSION:
				toLoginActivity();
				break;
			//更新程序的进度条展示
			case UPPB:
				// Example: 64,000 of 256,000 bytes gives 64000*100L/256000 = 25; the long literal
				// stops downLoadFileSize*100 from overflowing int on files above about 21 MB.
				int p=(int) (downLoadFileSize*100L/filesize);
				mTasksView.setProgress(p);
				break;
			//进度条走完停住
			case ENDPB:
				// Hides the bar and re-enables touch; it does not navigate, because the download
				// thread starts the install intent itself.
				isloading = false;//添加标志
				downLoadFileSize=0;
				progressline.setVisibility(View.GONE);//进度条消失
				break;
			default:
				break;
			}
		}
	};
	
	private Runnable checkVersionRun=new Runnable() {
		@Override
		public void run() {
			CheckVersion(version);			
		}
	};
	
	private Runnable getFileRunnable = new Runnable() {
		
		@Override
		public void run() {
			// The download address comes from a string resource; getDataSource does nothing unless
			// it is a network URL.
			String strPath = getString(R.string.soft_download);
			getFile(strPath);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// Rebuilds the user from "login_user_info", with missing keys read as empty strings, and
		// stores it in SspApplication before the next screen opens.
		sp = getSharedPreferences("login_user_info", MODE_PRIVATE);
		Reportuser loginUser = new Reportuser();
		loginUser.setId(sp.getString("userid", ""));
		loginUser.setAddr(sp.getString("address", ""));
		loginUser.setAvatarpath(sp.getString("avatar", ""));
		loginUser.setCalltel(sp.getString("calltel", ""));
		loginUser.setPasswd(sp.getString("password", ""));
		loginUser.setName(sp.getString("username", ""));
		loginUser.setRealname(sp.getString("realname", ""));
		((SspApplication) getApplicationContext()).setLoginUser(loginUser);//将用户信息存放到全局
		isAutoLogin = sp.getBoolean("autologin", false);
		/*欢迎界面 检查网络是否正常*/
		if (!Gongju.isConnect(this)) {
			Toast.makeText(this, "网络不通，请先开启网络服务", Toast.LENGTH_SHORT).show();
		} else {
			if(Gongju.netType(this).contains("wap")){
				Toast.makeText(this, "请将网络切换到CTNET,当前网络会影响系统使用", Toast.LENGTH_SHORT).show();
				
			}
			
			//获取软件版本
			GetSoftVersion gSoftVersion = new GetSoftVersion(this);
			version = gSoftVersion.getVersion();
			
			// A null or empty version skips the check, and the timed splash runs instead.
			if (version!=null && !version.equalsIgnoreCase("")) {
				isStartThread = true;
				Thread td=new Thread(checkVersionRun);
				td.start();
			} 
			pd = new ProgressDialog(this,0);// 进度条对话框
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setTitle("请稍候...");
			pd.setMessage("系统处理中...");
			pd.setCancelable(false);
			
			// These views are found only in this branch; they are used only after NEW_VERSION or
			// download messages, which only this branch can cause.
			progressline = (LinearLayout) findViewById(R.id.progressline);
			mTasksView = (TasksCompletedView) findViewById(R.id.tasks_view);
		}
		// With no version check under way, the splash goes on after its time.
		if (!isStartThread) {
			splashTread = new SplashThread();
			splashTread.start();
		}
	}
	
	/**
	 * Runs on checkVersionRun's worker thread. It calls checkVersion with the current version and
	 * parses the reply XML with VersionHandler. It posts one message: NEW_VERSION, NO_VERSION, or
	 * SERVICE_ERROR on a failed call or parse, so the splash does not stall waiting.
	 */
	public void CheckVersion(String Version){
		webservice wService = new webservice(this);
		String[] para = { "version" };
		String[] paravalues = { Version };
		boolean result = wService.callFromweb("checkVersion", para, paravalues);
		if (result) {
			try {
				// 读取xml
				String oStr = wService.getXmlString();
				// getBytes uses the platform default charset to turn the reply back into bytes for
				// the SAX parser.
				byte[] xmlBytes = oStr.getBytes();
				ByteArrayInputStream oInputStream = new ByteArrayInputStream(xmlBytes);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				VersionHandler version_handler = new VersionHandler();
				parser.parse(oInputStream, version_handler);
				if (version_handler.getResult()) {
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", NEW_VERSION);
					msg.setData(b);
					handler.sendMessage(msg);
					// Records that an update was offered, whatever the user then chooses in the
					// dialog.
					isFirstSp=getSharedPreferences("update_newversion", MODE_PRIVATE);
					isFirstSp.edit().putBoolean("isnewversion", true).commit();
				} else {
					//无新版本，进入登陆页面
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("state", NO_VERSION);
					msg.setData(b);
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", SERVICE_ERROR);
				b.putString("error", "版本检测失败");
				msg.setData(b);
				handler.sendMessage(msg);
			}
		} else {//服务器访问有问题，提示错误信息
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", SERVICE_ERROR);
			// The toast text is the webservice object's toString.
			b.putString("error", wService.toString());
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
	
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is consumed while loading; other actions still reach the views.
		if(ev.getAction()==MotionEvent.ACTION_DOWN && isloading){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}



	/**
	 * 
	 * 功能：等待欢迎画面显示时长后，向handler发送启动登录的消息
	 * 
	 */
	private class SplashThread extends Thread{
		
		@Override
		public void run() {
			try {
				// An interrupt is only logged; the login message is still sent, just earlier.
				Thread.sleep(SLEEP_SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", MSG_SLEEP_OVER_START_LOGIN);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 
	 * 函数名称: toLoginActivity
	 * 功能描述: 根据autologin的值，进入对应的页面
	 * 参数说明:
	 * 返回值: void
	 */
	private void toLoginActivity(){
		// Both branches call finish(), so Back does not return to the splash.
		if (isAutoLogin) {//用户之前已经登陆过，直接进入主页
			Intent it=new Intent(SplashActivity.this,MainAcitivity.class);
			startActivity(it);
			finish();
		} else {//用户未登录过或者本次是新安装软件，进入引导页
			Intent it=new Intent(SplashActivity.this,Guide.class);
			startActivity(it);
			finish();
		}
	}
	/**
	 * Any exception from the download becomes a SERVICE_ERROR message, which toasts "更新下载失败" and
	 * then goes on through toLoginActivity.
	 */
	private void getFile(String strPath) {
		try {
			getDataSource(strPath);//下载文件
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", SERVICE_ERROR);
			b.putString("error", "更新下载失败");
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 
	 * 函数名称: getDataSource
	 * 功能描述: 根据路径下载文件
	 * 参数说明:
	 * 返回值: void
	 */
	private void getDataSource(String strPath) throws Exception {
		// A path that is not a network URL returns without writing a file or posting any message.
		if (URLUtil.isNetworkUrl(strPath)) {
			URL myURL = new URL(strPath);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}
			filesize = conn.getContentLength();//根据响应获取文件大小
			if (filesize <= 0) {
				throw new RuntimeException("无法获知文件大小 ");
			}
			SdcardInfo sInfo =new SdcardInfo();
			//将文件写到SD卡中
			File myTempFile = new File(sInfo.getSdcardpath()+"/qzssp.apk");
			tempApk=myTempFile.getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(myTempFile);
			// Each read that returns data posts one UPPB message; a 1 MB file at 128 bytes per
			// read posts at least 8,192.
			byte buf[] = new byte[128];
			do {
				int numread = is.read(buf);
				// read returns -1 at end of stream; 0 is also treated as the end here.
				if (numread <= 0) {
					break;
				}
				fos.write(buf, 0, numread);
				downLoadFileSize += numread;
				//向Handler中发信息，更新ui
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("state", UPPB);
				msg.setData(b);
				handler.sendMessage(msg);
			} while (true);
			fos.close();
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", ENDPB);
			msg.setData(b);
			handler.sendMessage(msg);
			// The view intent starts after ENDPB is posted; the input stream is closed afterwards,
			// and a failure there is only logged.
			openFile(myTempFile);
			try {
				is.close();
			} catch (Exception ex) {
				Log.e("huanying", "error: " + ex.getMessage(), ex);
			}
		}

	}

	/**
	 * 
	 * 函数名称: openFile
	 * 功能描述: 根据文件路径打开文件
	 * 参数说明:
	 * 返回值: void
	 */
	private void openFile(File f) {
		// Called on the download thread; the spinner dialog is dismissed first if it is showing.
		if(pd.isShowing()) 
			pd.cancel();
		Intent intent = new Intent();
		// NEW_TASK lets the intent start a separate task for the viewer or installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = getMIMEType(f);
		intent.setDataAndType(Uri.fromFile(f), type);
		startActivity(intent);
	}

	/**
	 * 
	 * 函数名称: getMIMEType
	 * 功能描述: 根据文件类型选择打开方式
	 * 参数说明:
	 * 返回值: String
	 */
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();

		// The extension is the lowercased text after the last dot; with no dot, lastIndexOf gives
		// -1 and the whole name is used, e.g. "qzssp.apk" gives "apk".
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if(end.equals("apk")){
			type = "application/vnd.android.package-archive";
		}else{
			type = "*";
		}
		if (end.equals("apk")) {
		} else {
			type += "/*";
		}
		return type;
	}
}
