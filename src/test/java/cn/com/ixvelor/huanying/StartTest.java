/*
 * Drives the app's launch path under Robolectric. Each test builds SplashActivity, waits until it
 * starts another screen or shows a dialog, and then checks where it went and which toast it left.
 * The server from Stand.server() is fetched before each test, and tests steer the update check by
 * setting its version field, stopping it, or deleting its apk. Started intents come from the one
 * ShadowApplication queue, so each test takes them with getNextStartedActivity in the order the
 * screens open.
 */
package cn.com.ixvelor.huanying;

import static cn.com.ixvelor.Stand.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.com.ixvelor.Stand;
import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.ssp.quzhou.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private StandInServer server;
	/**
	 * The shadow of the Robolectric application holds the queue of started-activity intents that
	 * splashGoesTo and the tests poll and pop.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		server = Stand.server();
	}

	/**
	 * Builds and sets up a new splash screen and blocks in waitFor until it has started an
	 * activity, since that start can happen after setup returns. It then pops the intent, so the
	 * queue is empty again for the next call.
	 */
	private Intent splashGoesTo() throws InterruptedException {
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> app.peekNextStartedActivity() != null);
		return app.getNextStartedActivity();
	}

	@Test
	public void firstLaunchGoesThroughTheGuideToTheMainGrid() throws Exception {
		Intent guide = splashGoesTo();
		assertEquals(Guide.class.getName(), guide.getComponent().getClassName());

		// The guide is built from the exact intent the splash sent, so it sees the same extras.
		Guide g = Robolectric.buildActivity(Guide.class, guide).setup().get();
		g.findViewById(R.id.guide_start).performClick();
		Intent main = app.getNextStartedActivity();
		assertEquals(MainAcitivity.class.getName(), main.getComponent().getClassName());
		// Tapping start must store autologin as true under login_user_info; this is the flag that
		// laterLaunchGoesStraightToTheMainScreen sets to skip the guide.
		assertTrue(g.getSharedPreferences("login_user_info", 0).getBoolean("autologin", false));

		MainAcitivity m = Robolectric.buildActivity(MainAcitivity.class, main).setup().get();
		// The main grid must show one cell per entry of MainAcitivity.text.
		assertEquals(MainAcitivity.text.length, ((GridView) m.findViewById(R.id.main_grid)).getCount());
	}

	@Test
	public void laterLaunchGoesStraightToTheMainScreen() throws Exception {
		// Setting autologin before the splash is built makes it route straight to MainAcitivity
		// instead of Guide.
		RuntimeEnvironment.getApplication().getSharedPreferences("login_user_info", 0)
				.edit().putBoolean("autologin", true).commit();
		assertEquals(MainAcitivity.class.getName(), splashGoesTo().getComponent().getClassName());
	}

	@Test
	public void newerVersionOnTheServerIsDownloadedAndInstalled() throws Exception {
		// The test expects server version 1.10 to count as newer than the running app, so the
		// splash asks before updating.
		server.version = "1.10";
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本，是否要更新？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		waitFor(() -> app.peekNextStartedActivity() != null);
		Intent install = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The download must land as qzssp.apk in the external storage root, and the install intent
		// must point at that same path. The 4096 is the size of the apk the server holds.
		File apk = new File(Environment.getExternalStorageDirectory(), "qzssp.apk");
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertEquals(4096, apk.length());
	}

	@Test
	public void declinedUpdateGoesOn() throws Exception {
		server.version = "2.0";
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Declining with the negative button lets the splash go on as a first launch, to Guide.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> app.peekNextStartedActivity() != null);
		assertEquals(Guide.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aStartThatCannotCheckTheVersionShowsWhyAndGoesOn() throws Exception {
		// Three failure branches run in turn: a stopped server, a version reply of "<", and no
		// active network. Each must still end on Guide, with its own toast.
		server.stop();
		// The finally block restarts the server even if an assertion fails, because the rest of
		// this test needs it running again.
		try {
			assertEquals(Guide.class.getName(), splashGoesTo().getComponent().getClassName());
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络连接失败"));
		} finally {
			server.start();
		}
		// A version reply of "<" reaches the server but must be rejected, which gives 版本检测失败
		// rather than a network message.
		server.version = "<";
		assertEquals(Guide.class.getName(), splashGoesTo().getComponent().getClassName());
		assertEquals("版本检测失败", ShadowToast.getTextOfLatestToast());

		// With no active network info, the splash must report the missing network (网络不通…) instead
		// of a server failure.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals(Guide.class.getName(), splashGoesTo().getComponent().getClassName());
		assertEquals("网络不通，请先开启网络服务", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedUpdateDownloadShowsWhyAndGoesOn() throws Exception {
		server.version = "1.10";
		// Deleting the file that resolve returns for soft/qzssp.apk makes the download fail after
		// the user agrees. The delete must succeed, or the test would not exercise that branch.
		assertTrue(server.resolve("soft/qzssp.apk").delete());
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> app.peekNextStartedActivity() != null);
		assertEquals(Guide.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		assertEquals("更新下载失败", ShadowToast.getTextOfLatestToast());
	}
}
