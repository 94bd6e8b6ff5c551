package cn.com.ixvelor.wybl;

import static cn.com.ixvelor.Stand.next;
import static cn.com.ixvelor.Stand.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import cn.com.ixvelor.Stand;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.ssp.quzhou.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WyblTest {

	private StandInServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private WyblActivity host;

	@Before
	public void setUp() throws Exception {
		server = Stand.server();
		// The phone number stored here is the key that the score check later looks up in
		// server.users.
		app.getSharedPreferences("login_user_info", 0).edit().putString("calltel", "13800000001").commit();
		// These flags are static, so each test sets them again before the activity is built and
		// reads them.
		SspApplication.hadstoragecard = true;
		SspApplication.storageisfull = false;
		Stand.Media.register();
		// setup() takes the activity through create, start and resume, so its views exist when a
		// test begins.
		host = Robolectric.buildActivity(WyblActivity.class, Stand.tile("我来爆料")).setup().get();
	}

	private void idle() {
		// Runs the tasks posted to the main looper, so work queued by a click is done before the
		// test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the photo grid's add cell and chooses camera (0) or gallery (1). */
	private Intent addPhoto(int item) {
		GridView grid = host.findViewById(R.id.gridview);
		// The add cell is the last one: with no photos the grid has one cell and last is 0.
		int last = grid.getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Returns the intent that the chosen item started, so its result can be sent back to the
		// activity.
		return next();
	}

	/** Takes a photo and picks one from the gallery; the photo's file. */
	private File takePhotoAndPickOne() throws Exception {
		Intent camera = addPhoto(0);
		// Writes a JPEG at the path the camera intent asked for, as a camera would, before its
		// result is delivered.
		File photo = Stand.jpeg(new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(host).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// Set before the gallery result arrives, since the picked image has to exist when the
		// activity takes it.
		Stand.Media.picked = Stand.jpeg(new File(app.getCacheDir(), "gallery.jpg"));
		Intent gallery = addPhoto(1);
		shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
		// Three cells are the camera photo, the gallery photo and the add cell.
		assertEquals(3, ((GridView) host.findViewById(R.id.gridview)).getCount());
		return photo;
	}

	private void type(int id, String text) {
		((EditText) host.findViewById(id)).setText(text);
	}

	private Cursor rows(String sendstate) {
		DbAdapter db = new DbAdapter(app).open();
		// sendstate is "1" for a report the server took and "0" for one kept as unsent, as the
		// tests below use it.
		return db.getSomedata("select * from t_blinfo where sendstate = '" + sendstate + "'");
	}

	@Test
	public void reportWithPhotosTypeLocationAndVideoReachesTheServerAndTheHistory() throws Exception {
		takePhotoAndPickOne();

		host.findViewById(R.id.eventline).performClick();
		// The event types open in a popup window, so the list comes from the latest popup and not
		// from the activity.
		ListView types = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// Position 1 is 路面塌陷; its subtypeid is checked in the server's copy below.
		types.performItemClick(null, 1, 0);
		assertEquals("路面塌陷", ((TextView) host.findViewById(R.id.eventtypevalues)).getText().toString());
		type(R.id.descet, "人行道塌陷一处");

		// Latitude 28.9447 and longitude 118.8832; the address checked under "loaction" is the one
		// expected for this fix.
		Stand.fix(28.9447, 118.8832);
		Stand.locate(host);

		Stand.recordVoice(host);
		assertEquals("1", ((TextView) host.findViewById(R.id.voiceiconimg)).getText().toString());
		Stand.recordVideo(host);
		assertEquals("1", ((TextView) host.findViewById(R.id.videoiconimg)).getText().toString());

		host.findViewById(R.id.report).performClick();
		waitFor(() -> "上报成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.reports.size());
		JsonObject report = server.reports.values().iterator().next();
		assertEquals("人行道塌陷一处", report.get("content").getAsString());
		assertEquals("a0f0dd8f1afc5b3e011afc5c1e290024", report.get("subtypeid").getAsString());
		assertEquals("衢州市柯城区荷花中路12号", report.get("loaction").getAsString());
		// Four entries are the two photos, the voice clip and the video.
		assertEquals(4, report.getAsJsonArray("media").size());
		assertTrue(report.getAsJsonArray("media").toString().contains(".mp3"));
		// The user's score is expected to be 20 before the report, so the server added
		// REPORT_SCORE once.
		assertEquals(20 + StandInServer.REPORT_SCORE, server.users.get("13800000001").score);
		assertEquals(1, rows("1").getCount());
		// The form is cleared once the report is saved with sendstate "1".
		assertEquals("", ((EditText) host.findViewById(R.id.descet)).getText().toString());

		host.findViewById(R.id.tab_second).performClick();
		ListView history = host.findViewById(R.id.lslist);
		assertEquals(1, history.getCount());
	}

	@Test
	public void aPhotoGoneFromDiskIsLeftOutOfTheReport() throws Exception {
		File photo = takePhotoAndPickOne();
		// A typed address stands in for the location lookup, which the form accepts as the place.
		type(R.id.et_address, "府山路口");
		type(R.id.descet, "路灯不亮");
		assertTrue(photo.delete());
		host.findViewById(R.id.report).performClick();
		waitFor(() -> "上报成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only the gallery photo is left, since the camera file was deleted and no voice or video
		// was recorded.
		assertEquals(1, server.reports.values().iterator().next().getAsJsonArray("media").size());
	}

	@Test
	public void formChecksStopAReport() throws Exception {
		// Each toast is read right after the click, with no wait: the checks run on the main
		// thread, and in this order.
		host.findViewById(R.id.report).performClick();
		assertEquals("请填写事发位置或者选择位置", ShadowToast.getTextOfLatestToast());
		type(R.id.et_address, "府山路口");
		host.findViewById(R.id.report).performClick();
		assertEquals("先拍照再上报吧", ShadowToast.getTextOfLatestToast());
		takePhotoAndPickOne();
		host.findViewById(R.id.report).performClick();
		assertEquals("请填写描述，便于查实问题", ShadowToast.getTextOfLatestToast());
		assertTrue(server.reports.isEmpty());
	}

	@Test
	public void refusedReportIsKeptLocallyAsUnsent() throws Exception {
		takePhotoAndPickOne();
		type(R.id.et_address, "府山路口");
		type(R.id.descet, "垃圾堆积");
		// With the server stopped the report fails and the activity asks whether to go on.
		server.stop();
		try {
			host.findViewById(R.id.report).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& "是否继续上报？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		} finally {
			// Restarted in finally, so the server runs again even when the dialog never appears
			// and waitFor fails.
			server.start();
		}
		// The negative answer keeps the report locally with sendstate "0".
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Cursor unsent = rows("0");
		assertEquals(1, unsent.getCount());
		assertEquals("垃圾堆积", unsent.getString(unsent.getColumnIndex("desc")));
	}

	/** Files a report with the two photos, a typed place and this description. */
	private void report(String desc) throws Exception {
		takePhotoAndPickOne();
		type(R.id.et_address, "府山路口");
		type(R.id.descet, desc);
		// Clears the toast left by an earlier report, so the wait cannot pass on its 上报成功.
		ShadowToast.reset();
		host.findViewById(R.id.report).performClick();
		waitFor(() -> "上报成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The history's state pollers that are running. */
	private static Set<Thread> pollers() {
		// A snapshot of the live threads, filtered to the history's state pollers.
		Set<Thread> p = new HashSet<>(Thread.getAllStackTraces().keySet());
		p.removeIf(t -> !(t instanceof LsjlFragment.GetEventStateTh));
		return p;
	}

	/** Whether the history's row shows the state 处理中. */
	private static boolean handling(ListView history, int row) {
		// Without a measure and a layout the list makes no child views, and getChildAt returns
		// null.
		history.measure(0, 0);
		history.layout(0, 0, 480, 800);
		return "处理中".equals(((TextView) history.getChildAt(row).findViewById(R.id.righttext)).getText().toString());
	}

	@Test
	public void historyShowsTheServerStateDeletesAndOpensDetails() throws Exception {
		// Pollers left by earlier tests are recorded so that the final count leaves them out.
		Set<Thread> earlier = pollers();
		report("井盖丢失");
		report("路灯不亮");
		JsonObject report = server.reports.values().stream()
				.filter(r -> "井盖丢失".equals(r.get("content").getAsString())).findFirst().get();
		// The state and the unit change only in the server's copy, so the history can show them
		// only by asking the server.
		report.addProperty("state", "处理中");
		report.addProperty("unit", "柯城区市政所");
		host.OnRefrushlist();

		host.findViewById(R.id.tab_second).performClick();
		ListView history = host.findViewById(R.id.lslist);
		// The later report, 路灯不亮, is row 0, so 井盖丢失 is row 1; its title is 其他 because no type was
		// chosen.
		waitFor(() -> handling(history, 1));
		assertEquals("井盖丢失", ((TextView) history.getChildAt(1).findViewById(R.id.desc)).getText().toString());
		assertEquals("其他", ((TextView) history.getChildAt(1).findViewById(R.id.title)).getText().toString());

		// delete mode ends with the deletion, so a tap on the other row opens it
		history.getOnItemLongClickListener().onItemLongClick(history, history.getChildAt(0), 0, 0);
		history.performItemClick(history.getChildAt(0), 0, 0);
		assertEquals(1, history.getCount());
		// The deletion also removes the local row, leaving one with sendstate "1".
		assertEquals(1, rows("1").getCount());
		waitFor(() -> handling(history, 0));
		history.performItemClick(history.getChildAt(0), 0, 0);
		// The tap on the remaining row started the details activity; it is built from that intent.
		LsjlInfoActivity info = Robolectric.buildActivity(LsjlInfoActivity.class, next()).setup().get();
		String text = ((TextView) info.findViewById(R.id.lsjl_info_text)).getText().toString();
		assertTrue(text.contains("处理状态：处理中"));
		assertTrue(text.contains("处理单位：柯城区市政所"));

		// each reload of the list replaced the poller of the states: one runs
		waitFor(() -> {
			Set<Thread> p = pollers();
			p.removeAll(earlier);
			return p.size() == 1;
		});
	}

	@Test
	public void aClipTappedAsItsPlaybackEndsWaitsForThePlayerToBeReleased() throws Exception {
		// Each clip reports a length of 2000 ms and no preparation delay, so playback ends within
		// the test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// The clip is the first child of the voice line of the recorded entry.
		Stand.tapAgainAsPlaybackEnds((MyLinearLayout) ((ViewGroup) Stand.recordVoice(host).findViewById(R.id.voiceline)).getChildAt(0));
	}
}
