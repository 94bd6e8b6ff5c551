/*
 * Shows a settings screen that switches between a register/login panel for anonymous users and a
 * profile panel for users with a non-empty phone number, and sends each row tap to another screen
 * or action. Background threads call the web service to fetch the user's score, log in, or check
 * for a new version. Each thread posts an int state in a Bundle to a main-thread Handler, which
 * updates views or opens dialogs. The score and version threads share one handler and the key
 * "load_state"; login uses its own handler and the key "state". Accepting an update downloads an
 * APK to external storage and hands it to the system viewer, while the "login_user_info"
 * preferences carry the avatar path, hotline and login fields between these paths.
 */
package cn.com.ixvelor.gengduo;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.Reportuser;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.huanying.GetSoftVersion;
import cn.com.ixvelor.huanying.VersionHandler;
import cn.com.ixvelor.main.AboutEquzhou;
import cn.com.ixvelor.main.EwLoadActivity;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Constants;
import cn.com.ixvelor.tools.Gongju;
import cn.com.ixvelor.tools.SdcardInfo;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.wybl.AboutCGT;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

@SuppressLint({ "HandlerLeak", "NewApi" })
public class SettingActivity extends BaseActivity implements OnClickListener {

	// Result code set on logout; onActivityResult also treats it, under request code 2222, as the
	// signal to reload user info.
	public final static int EXIST_SYSTEM = 4444;
	// Kept as a field so anonymous listeners and handlers can pass the activity as a Context
	// without qualifying this.
	private SettingActivity context = this;

	// Set to true only when initUserInfo finds no registered user.
	private boolean isniming = false;
	// Avatar path, first read from preferences and replaced when the avatar screen returns with
	// result code 6; it is passed to that screen on the next tap.
	private String path = "";

	private TextView txtTitle;
	private LinearLayout llBack;
	private ImageButton imbMenu;

	private LinearLayout llParentRegister;
	private LinearLayout llParentUserInfo;

	private LinearLayout llRegister;
	private LinearLayout llLogin;

	private LinearLayout llUserName;
	private LinearLayout llRealName;
	private LinearLayout ll_avatar;

	private LinearLayout llAddress;
	private LinearLayout llScore;
	private LinearLayout llAddFocus;
	private LinearLayout llIntroduce;
	private LinearLayout ll_erweima;
	private LinearLayout llChangeThem;
	private LinearLayout llVersion;
	private LinearLayout llAdvice;
	private LinearLayout llAbout;
	private LinearLayout llLoginOff;
	private LinearLayout llWorkhotline;
	private LinearLayout llConsult;

	// Login credentials, filled from the login dialog on the main thread just before login()
	// starts the thread that reads them.
	private String userName = "";
	private String ps = "";
	private SharedPreferences isFirstSp;

	private TextView txtUsername;
	private TextView txtRealName;
	private TextView txtCallTel;
	private TextView txtAddress;
	private TextView txtScore;
	private TextView txtVersion;
	private TextView txt_workhotline;

	private ProgressDialog pd;
	private ProgressBar progressBar;

	// The most recently started score-loading thread, replaced on each beginLoadData call.
	private Thread dataThread;

	private Reportuser loginUser;

	SharedPreferences sp;
	private String version;

	// Login outcome codes sent to mHandler under "state"; LOGIN_ERROR is the default whenever no
	// other outcome is set.
	private static int LOGIN_ERROR = 6;
	private static int LOGIN_SUCCESS = 7;

	private static int LOGIN_CLOSE = 11;
	private static int LOGIN_HAD = 8;
	private static int LOGIN_NOUSER = 9;
	private static int LOGIN_NOACTIVIE = 12;

	private String num = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_view_a);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		// The spinner dialog is built before any handler can run, because mHandler, openFile and
		// getFile cancel it and the update dialog shows it.
		pd = new ProgressDialog(context, 0);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setTitle("请稍候...");
		pd.setMessage("系统处理中...");
		pd.setCancelable(false);

		sp = getSharedPreferences("login_user_info", MODE_PRIVATE);
		path = sp.getString("avatar", "");
		// An empty stored hotline falls back to the fixed number, so the hotline row is never
		// blank on first display.
		num = sp.getString("hotline", "");
		if (num.equals("")) {
			num = "96310";
		}
		initUI();
		initUserInfo();
	}

	// Binds every view and registers this activity as the click listener, and reads the current
	// app version that checkVersion later sends to the server. It is called again after a
	// successful login, which rebinds the same views.
	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		txtTitle.setText(R.string.setting_title);
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);

		llParentRegister = (LinearLayout) findViewById(R.id.ll_user_register);
		llParentUserInfo = (LinearLayout) findViewById(R.id.ll_user_info);

		llRegister = (LinearLayout) findViewById(R.id.ll_register);
		llLogin = (LinearLayout) findViewById(R.id.ll_login);

		llUserName = (LinearLayout) findViewById(R.id.ll_username);
		llRealName = (LinearLayout) findViewById(R.id.ll_realname);
		ll_avatar = (LinearLayout) findViewById(R.id.ll_avatar);

		llAddress = (LinearLayout) findViewById(R.id.ll_addr);
		llScore = (LinearLayout) findViewById(R.id.ll_score);
		llAddFocus = (LinearLayout) findViewById(R.id.ll_add_focus);
		llIntroduce = (LinearLayout) findViewById(R.id.ll_introduce);
		llVersion = (LinearLayout) findViewById(R.id.ll_version_update);
		ll_erweima = (LinearLayout) findViewById(R.id.ll_erweima);
		llAdvice = (LinearLayout) findViewById(R.id.ll_advice);
		llAbout = (LinearLayout) findViewById(R.id.ll_about_system);
		llLoginOff = (LinearLayout) findViewById(R.id.ll_login_off);
		llWorkhotline = (LinearLayout) findViewById(R.id.ll_workhotline);

		llRegister.setOnClickListener(context);
		llLogin.setOnClickListener(context);

		llRealName.setOnClickListener(context);
		llUserName.setOnClickListener(context);
		ll_avatar.setOnClickListener(context);

		llAddress.setOnClickListener(context);
		llScore.setOnClickListener(context);
		llAddFocus.setOnClickListener(context);
		llIntroduce.setOnClickListener(context);
		llVersion.setOnClickListener(context);
		ll_erweima.setOnClickListener(context);
		llAdvice.setOnClickListener(context);
		llAbout.setOnClickListener(context);
		llLoginOff.setOnClickListener(context);
		llWorkhotline.setOnClickListener(context);

		// The theme row is wired to a listener but hidden, so it cannot be tapped while GONE.
		llChangeThem = (LinearLayout) findViewById(R.id.ll_change_them);
		llChangeThem.setVisibility(View.GONE);
		llChangeThem.setOnClickListener(context);

		txtUsername = (TextView) findViewById(R.id.txt_username);
		txtRealName = (TextView) findViewById(R.id.txt_realname);
		txtCallTel = (TextView) findViewById(R.id.txt_calltel);
		txtAddress = (TextView) findViewById(R.id.txt_addr);
		txtScore = (TextView) findViewById(R.id.txt_score);
		txtVersion = (TextView) findViewById(R.id.txt_now_version);
		txt_workhotline = (TextView) findViewById(R.id.txt_workhotline);
		txt_workhotline.setText(num);

		GetSoftVersion gSoftVersion = new GetSoftVersion(context);
		version = gSoftVersion.getVersion();
		txtVersion.setText(version);
	}

	// Takes the logged-in user from the application object; a user counts as registered only when
	// it is non-null and its phone number is not empty. A registered user sees the profile panel
	// filled from that object and starts the score load. Anyone else sees the register/login panel
	// and a warning that some features are limited.
	private void initUserInfo() {
		loginUser = ((SspApplication) getApplicationContext()).getLoginUser();
		if (loginUser != null && !loginUser.getCalltel().equals("")) {
			llParentRegister.setVisibility(View.GONE);
			llParentUserInfo.setVisibility(View.VISIBLE);
			txtUsername.setText(loginUser.getName());
			txtRealName.setText(loginUser.getRealname());
			txtCallTel.setText(loginUser.getCalltel());
			txtAddress.setText(loginUser.getAddr());
			beginLoadData();
		} else {
			llParentRegister.setVisibility(View.VISIBLE);
			llParentUserInfo.setVisibility(View.GONE);
			isniming = true;
			Toast.makeText(this, "匿名用户会限制部分功能的使用", Toast.LENGTH_LONG).show();
		}
	}

	// Shows the title-bar spinner, then starts a fresh thread running the score runnable; the
	// handler hides the spinner when the result arrives.
	private void beginLoadData() {
		progressBar.setVisibility(View.VISIBLE);
		/**
		 * 如果之前的后台线程仍然在后台运行，那么将其始化为空值，并且停止它。在这个实现之中，我们只允许一个客户端运行。
		 **/
		if (dataThread != null) {
			// The old reference is cleared before interrupting, so dataThread only ever names the
			// newest thread and only one loader is kept at a time.
			Thread thread = dataThread;
			dataThread = null;
			thread.interrupt();
		}
		dataThread = new Thread(runnable);
		dataThread.start();
	}

	private OnClickListener btnBackClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	// Handles every row as an independent reference comparison against the bound views, so a click
	// runs only the branch for its own view. Screens whose results matter are started with
	// startActivityForResult: 2222 for profile edits and registration, 1 for the hotline and 6 for
	// themes.
	@Override
	public void onClick(View v) {
		if (v == llRealName) {
			Intent modifyIntent = new Intent(context,
					ModifyUserinfoActivity.class);
			modifyIntent.putExtra("type", "zsxm");
			startActivityForResult(modifyIntent, 2222);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		if (v == llUserName) {
			Intent modifyIntent = new Intent(context,
					ModifyUserinfoActivity.class);
			modifyIntent.putExtra("type", "yhm");
			startActivityForResult(modifyIntent, 2222);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		if (v == ll_avatar) {
			Intent modifyIntent = new Intent(context,
					ModifyUserAvatarActivity.class);
			modifyIntent.putExtra("path", path);
			startActivityForResult(modifyIntent, 2222);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		if (v == llAddress) {
			Intent modifyIntent = new Intent(context,
					ModifyUserinfoActivity.class);
			modifyIntent.putExtra("type", "dz");
			startActivityForResult(modifyIntent, 2222);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		if (v == llScore) {
			// Score, QR-code and consultation entries repeat the registered-user test from
			// initUserInfo and stop with a toast when it fails.
			if (loginUser == null || loginUser.getCalltel().equals("")) {
				Toast.makeText(context, "对不起，您还没注册", Toast.LENGTH_LONG).show();
				return;
			}
			Intent integralIntent = new Intent(context, IntegralActivity.class);
			startActivity(integralIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}

		if (v == llVersion) {
			checkVersion();
		}

		if (v == ll_erweima) {
			if (loginUser == null || loginUser.getCalltel().equals("")) {
				Toast.makeText(context, "对不起，您还没注册", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(context, EwLoadActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}

		if (v == llAdvice) {
			Intent adviceIntent = new Intent(context, AdviceActivity.class);
			startActivity(adviceIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}

		if (v == llAbout) {
			Intent aboutIntent = new Intent(context, AboutEquzhou.class);
			startActivity(aboutIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

		}

		// Logout asks for confirmation first; cancelling does nothing.
		if (v == llLoginOff) {

			new AlertDialog.Builder(context)
					.setTitle("提示").setMessage("确定注销系统吗?")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing removes every key in this preferences file, including the
							// stored hotline and avatar path, not only the credentials.
							SharedPreferences sp = getSharedPreferences("login_user_info", MODE_PRIVATE);
							sp.edit().clear().commit();
							setResult(EXIST_SYSTEM);
							context.finish();
						}
					}).create().show();
		}

		// On return, request code 1 makes onActivityResult reread the hotline from preferences.
		if (v == llWorkhotline) {
			Intent itIntent = new Intent(this, MoreHotLineActivity.class);
			startActivityForResult(itIntent, 1);
		}

		if (v == llAddFocus) {
			Intent menuIntent = new Intent(context, MenuListActivity.class);
			startActivity(menuIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		if (v == llIntroduce) {
			Intent intent = new Intent(context, AboutCGT.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		if (v == llRegister) {
			Intent registerIntent = new Intent(context, RegisterActivity.class);
			startActivityForResult(registerIntent, 2222);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		// The login dialog's custom layout supplies the phone and password fields; both must be
		// non-empty before login() runs, otherwise only a toast appears.
		if (v == llLogin) {
			LayoutInflater inflater = getLayoutInflater();
			final View layout = inflater.inflate(R.layout.dialog_edit,
					(ViewGroup) findViewById(R.id.dialog));
			new AlertDialog.Builder(this)
					.setTitle("登    录!!!")
					.setView(layout)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									EditText etUserName = (EditText) layout
											.findViewById(R.id.etname);
									EditText etPs = (EditText) layout
											.findViewById(R.id.etps);
									userName = etUserName.getText().toString();
									ps = etPs.getText().toString();
									if ("".equals(userName) || "".equals(ps)) {
										Toast.makeText(SettingActivity.this,
												"请输入用户名和密码", Toast.LENGTH_SHORT)
												.show();
									} else {
										login();
									}
								}
							}).setNegativeButton("取消", null).create().show();
		}
		if (v == llConsult) {
			if (loginUser == null || loginUser.getCalltel().equals("")) {
				Toast.makeText(context, "对不起，您还没注册", Toast.LENGTH_LONG).show();
				return;
			}
			Intent consultIntent = new Intent(context, ConsultListActivity.class);
			startActivity(consultIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		
		if (v == llChangeThem) {
			Intent consultIntent = new Intent(context, ThemListActivity.class);
			startActivityForResult(consultIntent, 6);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	// Calls the "loginUser" web method with phone number and password, then turns the reply into a
	// state code. The literal replies "passworderror" and "hadlogin" map to LOGIN_HAD and
	// LOGIN_NOUSER. Any other non-empty reply is parsed as JSON into a Reportuser, and its active
	// flag picks the outcome. A failed call, an empty or "error" reply, a null parse result or any
	// exception leaves LOGIN_ERROR.
	private void login() {
		new Thread() {
			public void run() {
				int state = LOGIN_ERROR;
				try {
					webservice service = new webservice(context);
					boolean flag = service.callFromweb("loginUser",
							new String[] { "calltel", "password" },
							new String[] { userName, ps });
					if (flag) {
						String resultXml = service.getXmlString();
						if (resultXml == null || "".equals(resultXml) || "error".equals(resultXml)) {
							state = LOGIN_ERROR;
						} else {
							if ("passworderror".equals(resultXml)) {
								state = LOGIN_HAD;
							} else if ("hadlogin".equals(resultXml)) {
								state = LOGIN_NOUSER;
							} else {
								// Active "1" stores the user in the application object and copies
								// its fields into preferences for later launches. "2" stores only
								// the freeze reason, which the frozen-account dialog reads back.
								// Any other value means not activated.
								Reportuser user = new Gson().fromJson(resultXml, Reportuser.class);
								if (user != null) {
									if (user.getActive().equals("1")) {
										state = LOGIN_SUCCESS;
										((SspApplication) getApplicationContext()).setLoginUser(user);
										sp.edit()
												.putString("username", user.getName())
												.putString("userid", user.getId())
												.putString("password", user.getPasswd())
												.putString("realname", user.getRealname())
												.putString("avatar", user.getAvatarpath())
												.putString("calltel", user.getCalltel())
												.putString("address", user.getAddr()).commit();
									} else if (user.getActive().equals("2")) {
										state = LOGIN_CLOSE;
										sp.edit().putString("CLOSEREASON", user.getFreezthawreason()).commit();
									} else {
										state = LOGIN_NOACTIVIE;
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The result always goes through mHandler, because the toasts and dialogs it
				// triggers need the main thread.
				Message msg = mHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("state", state);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	// Runs on the main thread: it first closes the spinner dialog if it is showing, then shows
	// feedback for the login state.
	private Handler mHandler = new Handler() {
		@Override
		@SuppressLint("ResourceAsColor")
		public void handleMessage(Message msg) {
			if (pd.isShowing()) {
				pd.cancel();
			}
			if (msg.getData().getInt("state") == LOGIN_ERROR) {
				Toast.makeText(context, "登录失败，请重试", Toast.LENGTH_LONG).show();
			} else if (msg.getData().getInt("state") == LOGIN_SUCCESS) {
				Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
				// A successful login rebuilds the screen: initUI rebinds the views, and
				// initUserInfo now finds the stored user and starts the score load.
				initUI();
				initUserInfo();
			} else if (msg.getData().getInt("state") == LOGIN_HAD) {
				Toast.makeText(context, "手机号码或密码错误，请重试", Toast.LENGTH_LONG).show();
			} else if (msg.getData().getInt("state") == LOGIN_NOUSER) {
				Toast.makeText(context, "用户不存在,请和管理员联系", Toast.LENGTH_LONG).show();
			} else if (msg.getData().getInt("state") == LOGIN_CLOSE) {
				// The message joins the freeze reason saved by the login thread into the text, and
				// the confirm button dials the fixed hotline through the shared helper.
				new AlertDialog.Builder(SettingActivity.this)
						.setTitle("用户已冻结")
						.setMessage(
								"由于" + sp.getString("CLOSEREASON", "")
								+ ",请拨打热线96310进行处理！产生话费按正常通话收取")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String toastStr = "正在拨打热线 : " + "96310";
										Gongju.callTel(context, "96310", toastStr);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			} else if (msg.getData().getInt("state") == LOGIN_NOACTIVIE) {
				Toast.makeText(context, "用户未激活，请先完善注册", Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	// Branches are tested in order, so request code 2222 with any result other than EXIST_SYSTEM
	// falls through to the last test. For example, the avatar screen returning result 6 under
	// request 2222 stores the new path.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// EXIST_SYSTEM from a child screen re-evaluates the user through initUserInfo.
		if (requestCode == 2222 && resultCode == EXIST_SYSTEM) {
			initUserInfo();
		} else if (requestCode == 1) {
			SharedPreferences sp = getSharedPreferences("login_user_info",
					MODE_PRIVATE);
			// An empty stored hotline leaves the text already shown unchanged.
			String hotline = sp.getString("hotline", "");
			if (!hotline.equals("")) {
				txt_workhotline.setText(hotline);
			}
		} else if (requestCode == 6) {
			recreate();
		} else if (resultCode == 6) {
			// A missing "path" extra becomes the empty string. The value is saved to preferences
			// and set on the application's user, so later taps pass it to the avatar screen.
			path = data.getStringExtra("path") == null ? "" : data
					.getStringExtra("path");
			sp.edit().putString("avatar", path).commit();
			((SspApplication) getApplicationContext()).getLoginUser().setAvatarpath(path);
		}

	}

	/**
	 * 加载数据信息
	 */
	private Runnable runnable = new Runnable() {
		// Runs only after initUserInfo found a registered user, since it reads that user's phone
		// number. The reply must be a plain decimal number: for example "120" sets score 120 and
		// LOAD_STATE_SUCCESS. An empty or non-numeric reply, or a failed call, gives
		// LOAD_STATE_ERROR.
		@Override
		public void run() {
			int state;
			webservice service = new webservice(context);
			boolean flag = service.callFromweb("getUserIntegral",
					new String[] { "calltel" },
					new String[] { loginUser.getCalltel() });
			if (flag) {
				String resultXml = service.getXmlString();
				if (resultXml == null || resultXml.equals("")) {
					state = Constants.LOAD_STATE_ERROR;
				} else {
					try {
						loginUser.setScore(Long.parseLong(resultXml));
						state = Constants.LOAD_STATE_SUCCESS;
					} catch (NumberFormatException e) {
						state = Constants.LOAD_STATE_ERROR;
					}
				}
			} else {
				state = Constants.LOAD_STATE_ERROR;
			}

			// The score is stored on the user object before the message is sent, so the handler
			// reads it from loginUser rather than from the message.
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("load_state", state);
			msg.setData(data);
			// 向Handler发送消息,更新UI
			handler.sendMessage(msg);
		}
	};

	// Version-check codes share the "load_state" key and handler with the score states from
	// Constants.
	private static final int SERVICE_ERROR = 22;
	private static final int NEW_VERSION = 11;
	private static final int NO_VERSION = 33;

	// Serves both the score loader and checkVersion; every message hides the title-bar spinner
	// before the switch. An unmatched state changes nothing else.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			progressBar.setVisibility(View.GONE);
			int state = msg.getData().getInt("load_state");

			switch (state) {
			case Constants.LOAD_STATE_SUCCESS: // 积分信息
				txtScore.setText(loginUser.getScore() + "");// 设置积分
				break;
			case Constants.LOAD_STATE_ERROR: // 服务器端错误
				Toast.makeText(context, "用户积分获取错误", Toast.LENGTH_LONG).show();
				txtScore.setText("积分获取异常");
				break;
			case NEW_VERSION:
				new AlertDialog.Builder(context)
						.setTitle("提示")
						.setMessage("检测到新版本，是否要更新？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										pd.show();

										// Accepting the update sets isFirstIn to true in the
										// "isFirst" preferences. It then shows the spinner and
										// downloads on a separate thread, leaving the main thread
										// free.
										isFirstSp = getSharedPreferences(
												"isFirst", MODE_PRIVATE);
										SharedPreferences.Editor editor = isFirstSp
												.edit();
										editor.putBoolean("isFirstIn", true);
										editor.commit();
										Thread td = new Thread(getFileRunnable);
										td.start();
									}
								}).setNegativeButton("否", null).show();
				break;
			case NO_VERSION:
				Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_LONG).show();
				break;
			case SERVICE_ERROR:
				Toast.makeText(context, "检测失败，请重试", Toast.LENGTH_LONG).show();
				break;

			}
		}
	};

	// Sends the current version string to the "checkVersion" web method and parses the XML reply
	// with SAX through VersionHandler. A true result gives NEW_VERSION and false gives NO_VERSION.
	@SuppressLint("NewApi")
	private void checkVersion() {
		progressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				// SERVICE_ERROR stays in place when the call fails or when reading or parsing the
				// reply throws.
				int state = SERVICE_ERROR;
				webservice webService = new webservice(context);
				String[] para = { "version" };
				String[] paravalues = { version };
				boolean result = webService.callFromweb("checkVersion", para,
						paravalues);
				if (result) {
					try {
						String oStr = webService.getXmlString();
						byte[] xmlBytes = oStr.getBytes();
						ByteArrayInputStream oInputStream = new ByteArrayInputStream(
								xmlBytes);
						SAXParserFactory factory = SAXParserFactory
								.newInstance();
						// External general and parameter entities are switched off before the
						// parser is created; a parser that rejects these features is used with its
						// defaults.
						try {
							factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception e) {
							// 解析器不支持这些特性时忽略
						}
						SAXParser parser = factory.newSAXParser();
						VersionHandler mhandler = new VersionHandler();
						parser.parse(oInputStream, mhandler);
						if (mhandler.getResult()) {
							state = NEW_VERSION;
						} else {
							state = NO_VERSION;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("load_state", state);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}.start();
	}

	// The download address comes from a string resource, so it can be changed without touching
	// code.
	private Runnable getFileRunnable = new Runnable() {
		@Override
		public void run() {
			String urlString = getString(R.string.soft_download);
			getFile(urlString);
		}
	};
	// Absolute path of the last downloaded package, set before writing starts.
	private String tempApk = "";

	/**
	 * 下载文件主方法
	 * 
	 * @param strPath
	 */
	private void getFile(String strPath) {
		// Any exception during the download is printed, and the spinner dialog is cancelled if it
		// is showing.
		try {
			getDataSource(strPath);
		} catch (Exception e) {
			e.printStackTrace();
			if (pd.isShowing()) {
				pd.cancel();
			}
		}
	}

	// Only network URLs are fetched; any other string returns without downloading. The body is
	// streamed to "lxssp.apk" under the storage path from SdcardInfo, overwriting an earlier file.
	private void getDataSource(String strPath) throws Exception {
		if (!URLUtil.isNetworkUrl(strPath)) {
		} else {
			URL myURL = new URL(strPath);
			URLConnection conn = myURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			if (is == null) {
				throw new RuntimeException("stream is null");
			}

			SdcardInfo sInfo = new SdcardInfo();
			File myTempFile = new File(sInfo.getSdcardpath() + "/lxssp.apk");
			tempApk = myTempFile.getAbsolutePath();
			FileOutputStream fos = new FileOutputStream(myTempFile);
			byte buf[] = new byte[128];
			// Reads 128 bytes at a time. The first read returning zero or less ends the loop and
			// opens the file for installation.
			do {
				int numread = is.read(buf);
				if (numread <= 0) {
					openFile(myTempFile);
					break;
				}
				fos.write(buf, 0, numread);
			} while (true);
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ex) {
				Log.e("huanying", "error: " + ex.getMessage(), ex);
			}
		}
	}

	// Closes the spinner dialog and asks the system to view the file with the MIME type worked out
	// from its name. The new-task flag starts the viewer in its own task.
	private void openFile(File file) {
		if (pd.isShowing()) {
			pd.cancel();
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 设置intent的Action属性
		intent.setAction(Intent.ACTION_VIEW);
		// 获取文件file的MIME类型
		String type = getMIMEType(file);
		// 设置intent的data和Type属性。
		intent.setDataAndType(Uri.fromFile(file), type);
		// 跳转
		startActivity(intent);
	}

	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		/* 依扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		if (end.equals("apk")) {
		} else {
			type += "/*";
		}
		return type;
	}
}
