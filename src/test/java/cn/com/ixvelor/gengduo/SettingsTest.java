/*
 * Robolectric tests of the settings screen and the screens it opens: registration, login, user
 * field edits, avatar upload, score, log-off, version check, hotline, advice, the about and QR
 * screens and tile visibility. setUp resets the test server to its seed data and opens the
 * login_user_info preferences where the app keeps the current user. Child screens are built from
 * the intent Settings started, and their result is handed back with receiveResult, because
 * Robolectric does not run the activity stack itself; server checks read the server's users,
 * advices and files directly.
 */
package cn.com.ixvelor.gengduo;

import static cn.com.ixvelor.Stand.next;
import static cn.com.ixvelor.Stand.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.com.ixvelor.Stand;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.main.AboutEquzhou;
import cn.com.ixvelor.main.EwLoadActivity;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.wybl.AboutCGT;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Reset per test, so users registered or edited by one test are gone in the next.
	 */
	private StandInServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Read by tests to check what the app saved or cleared for the current user.
	 */
	private SharedPreferences user;

	@Before
	public void setUp() throws Exception {
		server = Stand.server();
		user = app.getSharedPreferences("login_user_info", 0);
	}

	/** The seed user 13800000001, saved as a logged-in user is. */
	private void loggedIn() {
		// Writing the preferences directly starts a test logged in without a server round trip;
		// commit writes before the next activity reads them.
		user.edit().putString("userid", "1").putString("username", "quzhou").putString("password", "123456")
				.putString("realname", "张三").putString("calltel", "13800000001").putString("address", "衢州市柯城区").commit();
	}

	private SettingActivity settings() {
		// A fresh screen each call, reading the user at setup, so one built before loggedIn shows
		// the anonymous layout.
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses a button of the latest dialog (its click runs from the main looper). */
	private void press(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void toastIs(String text) throws InterruptedException {
		// Toasts from server replies are posted from worker threads, so the main looper is run
		// until the text appears.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void mainScreenMoreOpensSettingsForAnonymousUser() {
		// The more tile's intent targets the settings screen.
		assertEquals(SettingActivity.class.getName(), Stand.tile("更多").getComponent().getClassName());

		SettingActivity s = settings();
		// With no saved user the register row shows and the user info block is hidden.
		assertEquals(View.VISIBLE, s.findViewById(R.id.ll_user_register).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.ll_user_info).getVisibility());
		assertEquals("1.0", text(s, R.id.txt_now_version));
		assertEquals("96310", text(s, R.id.txt_workhotline));
		s.findViewById(R.id.ll_score).performClick();
		// The score row refuses anonymous users with a toast and opens nothing.
		assertEquals("对不起，您还没注册", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Kept by registerForm so a test can hand the registration result back to the Settings screen
	 * that started it.
	 */
	private SettingActivity opener;
	private Intent opened;

	private RegisterActivity registerForm(String phone, String password, String repassword) {
		opener = settings();
		opener.findViewById(R.id.ll_register).performClick();
		opened = next();
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, opened).setup().get();
		// Field ids are looked up by resource name; only the phone and the two passwords vary
		// between tests.
		String[][] fields = {{"register_userName", "wang"}, {"register_realname", "王五"}, {"register_address", "衢州市"},
				{"register_calltel", phone}, {"register_password", password}, {"register_repassword", repassword},
				{"register_ans1", "衢州"}, {"register_ans2", "赵六"}};
		for (String[] f : fields) {
			((EditText) r.findViewById(r.getResources().getIdentifier(f[0], "id", r.getPackageName()))).setText(f[1]);
		}
		return r;
	}

	@Test
	public void registerSavesTheUserOnTheServerAndHere() throws Exception {
		RegisterActivity r = registerForm("13900000009", "abcdef", "abcdef");
		r.findViewById(R.id.yzmbtn).performClick();
		toastIs("请等待几分钟后查看短信息");
		r.findViewById(R.id.btn_submit).performClick();
		// The success dialog comes after the server reply, and the form stays open until it is
		// confirmed.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(r.isFinishing());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(r.isFinishing());
		// The result carries no data; Settings switches to the user info block from the saved
		// preferences.
		shadowOf(opener).receiveResult(opened, shadowOf(r).getResultCode(), null);
		assertEquals(View.VISIBLE, opener.findViewById(R.id.ll_user_info).getVisibility());
		assertEquals(View.GONE, opener.findViewById(R.id.ll_user_register).getVisibility());
		assertEquals("王五", text(opener, R.id.txt_realname));
		// Server users are keyed by phone number.
		StandInServer.User u = server.users.get("13900000009");
		assertEquals("wang", u.name);
		assertEquals("abcdef", u.passwd);
		assertEquals("13900000009", user.getString("calltel", ""));
		assertEquals("王五", user.getString("realname", ""));
	}

	@Test
	public void registerFormChecksAndTakenPhone() throws Exception {
		RegisterActivity r = registerForm("13900000009", "abc", "abc");
		// Length is checked before the two passwords are compared, and neither failure reaches the
		// server.
		r.findViewById(R.id.btn_submit).performClick();
		assertEquals("密码不能小于6位数", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.register_password)).setText("abcdef");
		r.findViewById(R.id.btn_submit).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(server.users.containsKey("13900000009"));

		((EditText) r.findViewById(R.id.register_calltel)).setText("13800000001");
		r.findViewById(R.id.yzmbtn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("该手机号已使用，请更换手机号!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Logs in through the settings login dialog's name and password fields and its positive
	 * button.
	 */
	private SettingActivity login(String phone, String password) {
		SettingActivity s = settings();
		s.findViewById(R.id.ll_login).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.etname)).setText(phone);
		((EditText) d.findViewById(R.id.etps)).setText(password);
		press(AlertDialog.BUTTON_POSITIVE);
		return s;
	}

	@Test
	public void loginShowsTheUserAndTheScoreFromTheServer() throws Exception {
		// A score other than the seed value, so the shown 37 proves it was fetched at login.
		server.users.get("13800000001").score = 37;
		SettingActivity s = login("13800000001", "123456");
		toastIs("登录成功");
		waitFor(() -> "37".equals(text(s, R.id.txt_score)));
		assertEquals(View.VISIBLE, s.findViewById(R.id.ll_user_info).getVisibility());
		assertEquals("quzhou", text(s, R.id.txt_username));
		assertEquals("张三", text(s, R.id.txt_realname));
		assertEquals("衢州市柯城区", text(s, R.id.txt_addr));
		assertEquals("1", user.getString("userid", ""));
	}

	@Test
	public void loginRefusals() throws Exception {
		login("13800000001", "wrong");
		toastIs("手机号码或密码错误，请重试");
		login("13800000099", "123456");
		toastIs("用户不存在,请和管理员联系");
		// Empty fields are refused locally, so the toast is there at once without waiting.
		login("", "");
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		// A frozen account gets a dialog with its own title and a message about false reports
		// instead of a toast.
		login("13800000002", "123456");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "用户已冻结".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("多次上报虚假信息"));
	}

	/** Changes a user field from its Settings row and hands the result back to Settings. */
	private void modify(SettingActivity s, int row, String content) throws InterruptedException {
		// Each user field row opens the same modify screen; the result goes back with an empty
		// intent after the success dialog is confirmed.
		s.findViewById(row).performClick();
		Intent it = next();
		ModifyUserinfoActivity m = Robolectric.buildActivity(ModifyUserinfoActivity.class, it).setup().get();
		((EditText) m.findViewById(R.id.modify_edittext)).setText(content);
		m.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "修改成功!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		press(AlertDialog.BUTTON_POSITIVE);
		shadowOf(s).receiveResult(it, shadowOf(m).getResultCode(), new Intent());
	}

	@Test
	public void modifiedUserInfoIsKeptByTheServerAndShown() throws Exception {
		loggedIn();
		SettingActivity s = settings();
		modify(s, R.id.ll_addr, "衢州市江山市");
		// The server keeps the new value and Settings shows it.
		assertEquals("衢州市江山市", server.users.get("13800000001").addr);
		assertEquals("衢州市江山市", text(s, R.id.txt_addr));
	}

	/** Taps the avatar and chooses the camera; the camera's intent. */
	private static Intent camera(ModifyUserAvatarActivity a) {
		a.findViewById(R.id.iv_head).performClick();
		// Item 0 of the avatar source dialog is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return next();
	}

	@Test
	public void avatarFromTheCameraIsUploadedAndServed() throws Exception {
		loggedIn();
		// Storage flags say a card is present and not full, and the media provider is registered
		// for MediaStore, which the camera path uses.
		SspApplication.hadstoragecard = true;
		SspApplication.storageisfull = false;
		Stand.Media.register();
		SettingActivity s = settings();
		s.findViewById(R.id.ll_avatar).performClick();
		Intent it = next();
		ModifyUserAvatarActivity a = Robolectric.buildActivity(ModifyUserAvatarActivity.class, it).setup().get();
		// a cancelled camera starts no crop, and a cancelled crop chooses nothing
		shadowOf(a).receiveResult(camera(a), Activity.RESULT_CANCELED, null);
		assertNull(next());
		Intent camera = camera(a);
		// The photo is written where the camera intent's EXTRA_OUTPUT points, as a real camera
		// would.
		File photo = Stand.jpeg(new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// A camera result starts the crop screen, whose intent is taken here and cancelled,
		// leaving no picture to save.
		shadowOf(a).receiveResult(next(), Activity.RESULT_CANCELED, null);
		a.findViewById(R.id.btn_save).performClick();
		assertEquals("请选择图像", ShadowToast.getTextOfLatestToast());
		camera = camera(a);
		photo = Stand.jpeg(new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// This time the crop succeeds, so save uploads the picture and the screen finishes.
		shadowOf(a).receiveResult(next(), Activity.RESULT_OK, new Intent());
		a.findViewById(R.id.btn_save).performClick();
		waitFor(a::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		shadowOf(s).receiveResult(it, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		// The saved avatar string matches the server's; its first ';'-separated part is fetched
		// from down_url and must come back with the photo's exact length.
		String path = user.getString("avatar", "");
		assertEquals(path, server.users.get("13800000001").avatarpath);
		HttpURLConnection c = (HttpURLConnection) new URL(s.getString(R.string.down_url) + path.split(";")[0]).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals(photo.length(), c.getContentLengthLong());

		// A later field edit must leave the saved avatar as it was.
		modify(s, R.id.ll_realname, "张三丰");
		assertEquals(path, user.getString("avatar", ""));
	}

	@Test
	public void integralScreenShowsTheServerScore() throws Exception {
		loggedIn();
		settings().findViewById(R.id.ll_score).performClick();
		IntegralActivity i = Robolectric.buildActivity(IntegralActivity.class, next()).setup().get();
		// 20 is the seed user's score on the server.
		waitFor(() -> "20".equals(text(i, R.id.txt_integral)));
	}

	@Test
	public void logOffClearsTheUserAndClosesTheMainScreen() throws Exception {
		loggedIn();
		ActivityController<MainAcitivity> main = Robolectric.buildActivity(MainAcitivity.class).setup();
		GridView grid = main.get().findViewById(R.id.main_grid);
		// The last grid tile opens Settings here, started from the main screen so the log-off
		// result can reach it.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		Intent it = next();
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, it).setup().get();
		s.findViewById(R.id.ll_login_off).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(s.isFinishing());
		// Log-off clears the saved phone, and its result makes the main screen finish too.
		assertEquals("", user.getString("calltel", ""));
		shadowOf(main.get()).receiveResult(it, shadowOf(s).getResultCode(), new Intent());
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void versionCheckFromSettings() throws Exception {
		SettingActivity s = settings();
		s.findViewById(R.id.ll_version_update).performClick();
		// Equal versions give a toast; a server version of 1.0.1 against the app's 1.0 gives the
		// update dialog.
		toastIs("当前已是最新版本");
		server.version = "1.0.1";
		s.findViewById(R.id.ll_version_update).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("检测到新版本，是否要更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// a download that fails closes its progress dialog
		assertTrue(server.resolve("soft/qzssp.apk").delete());
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void chosenHotlineIsShown() {
		SettingActivity s = settings();
		s.findViewById(R.id.ll_workhotline).performClick();
		Intent it = next();
		MoreHotLineActivity h = Robolectric.buildActivity(MoreHotLineActivity.class, it).setup().get();
		ListView list = h.findViewById(R.id.main_listView);
		// Picking row 1 finishes the chooser; Settings shows that line though the result is
		// cancelled with an empty intent, so the choice does not come from the result's extras.
		list.performItemClick(null, 1, 0);
		assertTrue(h.isFinishing());
		shadowOf(s).receiveResult(it, Activity.RESULT_CANCELED, new Intent());
		assertEquals(list.getItemAtPosition(1), text(s, R.id.txt_workhotline));
	}

	@Test
	public void adviceReachesTheServer() throws Exception {
		loggedIn();
		settings().findViewById(R.id.ll_advice).performClick();
		AdviceActivity a = Robolectric.buildActivity(AdviceActivity.class, next()).setup().get();
		a.findViewById(R.id.btn_submit).performClick();
		// Empty advice is refused locally; sent advice is stored on the server as the phone and
		// the text.
		assertEquals("意见内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.modify_edittext)).setText("路灯坏了");
		a.findViewById(R.id.btn_submit).performClick();
		waitFor(a::isFinishing);
		assertEquals("13800000001", server.advices.get(0)[0]);
		assertEquals("路灯坏了", server.advices.get(0)[1]);
	}

	@Test
	public void aboutIntroductionAndQrShare() throws Exception {
		SettingActivity s = settings();
		s.findViewById(R.id.ll_about_system).performClick();
		AboutEquzhou about = Robolectric.buildActivity(AboutEquzhou.class, next()).setup().get();
		assertEquals("E通衢州简介", text(about, R.id.title));
		s.findViewById(R.id.ll_introduce).performClick();
		AboutCGT cgt = Robolectric.buildActivity(AboutCGT.class, next()).setup().get();
		assertEquals("数字城管简介", text(cgt, R.id.title));
		s.findViewById(R.id.ll_erweima).performClick();
		// The QR screen needs a saved user; without one only a toast appears.
		assertEquals("对不起，您还没注册", ShadowToast.getTextOfLatestToast());

		loggedIn();
		SettingActivity registered = settings();
		registered.findViewById(R.id.ll_erweima).performClick();
		EwLoadActivity ewm = Robolectric.buildActivity(EwLoadActivity.class, next()).setup().get();
		ImageView img = ewm.findViewById(R.id.img);
		// The QR image arrives from a worker thread, so the test waits for a bitmap 120 pixels
		// wide.
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 120);
	}

	@Test
	public void menuChoiceHidesAndShowsTheTile() throws Exception {
		settings().findViewById(R.id.ll_add_focus).performClick();
		MenuListActivity m = Robolectric.buildActivity(MenuListActivity.class, next()).setup().get();
		ListView list = m.findViewById(R.id.main_listView);
		// Measuring and laying the list out 2000 pixels tall creates row views, so child 2 is item
		// 2.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		View row = list.getChildAt(2);
		assertEquals(MainAcitivity.text[2], ((TextView) row.findViewById(R.id.txt_menu)).getText());
		row.findViewById(R.id.btn_focus).performClick();
		// The focus button stores false under main_menu_number: plus the label in
		// main_menu_is_show, and a new main grid then leaves that tile out.
		assertFalse(app.getSharedPreferences("main_menu_is_show", 0).getBoolean("main_menu_number:" + MainAcitivity.text[2], true));
		assertTrue(Stand.gridLacks(MainAcitivity.text[2]));
	}
}
