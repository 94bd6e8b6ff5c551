/*
 * Publishes 衢城趣事 posts through the add screen and through the recorder and publish screens, then
 * checks what lands in server.posts. newPost reads the last entry there. setUp marks storage as
 * present and not full, registers Stand.Media, gives media sources a 2000 ms length, sets a
 * location fix with Stand.fix, and builds the host from its tile, so each test starts on
 * QwblActivity. Each next screen is reached by a tap and then built from the intent Stand.next
 * returns.
 */
package cn.com.ixvelor.qwbl;

import static cn.com.ixvelor.Stand.next;
import static cn.com.ixvelor.Stand.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.com.ixvelor.Stand;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.qwbl.multi.PhotoAlbumActivity;
import cn.com.ixvelor.ssp.quzhou.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QwblWriteTest {

	private StandInServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	private QwblActivity host;

	@Before
	public void setUp() throws Exception {
		server = Stand.server();
		app.getSharedPreferences("login_user_info", 0).edit().putString("calltel", "13800000001")
				.putString("username", "quzhou").commit();
		// These are set before the host is built, so the screens' storage checks see a present
		// card with free space.
		SspApplication.hadstoragecard = true;
		SspApplication.storageisfull = false;
		Stand.Media.register();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Stand.fix(28.9447, 118.8832);
		host = Robolectric.buildActivity(QwblActivity.class, Stand.tile("衢城趣事")).setup().get();
	}

	private JsonObject newPost() {
		// A published post is appended, so the newest one is always the last element.
		return server.posts.get(server.posts.size() - 1);
	}

	@Test
	public void postWithPhotosVoiceVideoAndPlaceIsPublishedAndListedUnderReview() throws Exception {
		host.findViewById(R.id.set_title_cancelButton).performClick();
		Intent addIntent = next();
		ActivityController<AddBlActivity> ac = Robolectric.buildActivity(AddBlActivity.class, addIntent).setup();
		AddBlActivity add = ac.get();
		GridView grid = add.findViewById(R.id.gridview);

		// Tapping a photo cell opens a choice dialog: item 0 takes a photo, and item 1 opens the
		// album.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = next();
		// No camera runs here. A JPEG is written at the EXTRA_OUTPUT path the add screen asked
		// for, and RESULT_OK is delivered as if the camera had returned.
		Stand.jpeg(new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent());

		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Stand.Media.picked supplies the file the album lists. Checking its row 0 and tapping ok
		// selects it.
		Stand.Media.picked = Stand.jpeg(new File(app.getCacheDir(), "album.jpg"));
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, next()).setup().get();
		((ListView) album.findViewById(R.id.photo_list)).setItemChecked(0, true);
		album.findViewById(R.id.photo_ok).performClick();
		// Pausing and resuming the add screen lets it pick up the album selection; with two
		// photos, the grid then has 3 cells.
		ac.pause().resume();
		assertEquals(3, grid.getAdapter().getCount());

		Stand.recordVoice(add);
		// voiceiconimg and videoiconimg show, as text, how many clips of each kind are attached.
		assertEquals("1", ((TextView) add.findViewById(R.id.voiceiconimg)).getText().toString());

		Stand.recordVideo(add);
		assertEquals("1", ((TextView) add.findViewById(R.id.videoiconimg)).getText().toString());

		((EditText) add.findViewById(R.id.descet)).setText("新发现的小吃街");
		Stand.locate(add);
		add.findViewById(R.id.report).performClick();
		waitFor(add::isFinishing);
		// Code 12 is the result the host reacts to by reloading its lists, which the test delivers
		// to the host below.
		assertEquals(12, shadowOf(add).getResultCode());
		JsonObject post = newPost();
		assertEquals("新发现的小吃街", post.get("text").getAsString());
		// The title joins the user name and phone with @#@.
		assertEquals("quzhou@#@13800000001", post.get("title").getAsString());
		assertEquals("衢州市柯城区荷花中路12号", post.get("location").getAsString());
		JsonArray media = post.getAsJsonArray("sspQwblmedias");
		// The four media are the two photos, the recorded voice clip (an .mp3) and the video.
		assertEquals(4, media.size());
		assertTrue(media.toString().contains(".mp3"));

		shadowOf(host).receiveResult(addIntent, 12, new Intent());
		// Tab 1 (我的) must list the new post first, under review (审核中).
		ListView mine = ((ViewGroup) host.findViewById(R.id.tab_content)).getChildAt(1).findViewById(R.id.main_listView);
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) mine.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() > 0 && "新发现的小吃街".equals(
				((TextView) rows.getView(0, null, mine).findViewById(R.id.note1tv)).getText().toString()));
		assertEquals("审核中", ((TextView) rows.getView(0, null, mine).findViewById(R.id.statetv)).getText().toString());
	}

	@Test
	public void postNeedsAPhoto() {
		host.findViewById(R.id.set_title_cancelButton).performClick();
		AddBlActivity add = Robolectric.buildActivity(AddBlActivity.class, next()).setup().get();
		add.findViewById(R.id.report).performClick();
		assertEquals("先拍照再上报吧", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordedClipIsSharedWithTextAndPlace() throws Exception {
		// The title bar's b button opens the recorder; a finished recording leads on to
		// Qwbl_Publish_Activity.
		host.findViewById(R.id.set_title_bButton).performClick();
		Qwbl_luyin_Activity luyin = Robolectric.buildActivity(Qwbl_luyin_Activity.class, next()).setup().get();
		Stand.record(luyin.findViewById(R.id.recordvoice));
		waitFor(luyin::isFinishing);
		Qwbl_Publish_Activity publish = Robolectric.buildActivity(Qwbl_Publish_Activity.class, next()).setup().get();
		((EditText) publish.findViewById(R.id.descet)).setText("听听信安湖的风声");
		Stand.locate(publish);
		publish.findViewById(R.id.report).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "上报成功，请等待审核".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		JsonObject post = newPost();
		assertEquals("听听信安湖的风声", post.get("text").getAsString());
		JsonObject clip = post.getAsJsonArray("sspQwblmedias").get(0).getAsJsonObject();
		assertTrue(clip.get("medianame").getAsString().endsWith(".mp3"));
		byte[] head = java.nio.file.Files.readAllBytes(server.resolve(clip.get("mediapath").getAsString()).toPath());
		// The saved clip must be longer than 1000 bytes and start with an MPEG audio frame sync: a
		// first byte of 0xFF and the top three bits of the second byte set.
		assertTrue(head.length > 1000 && (head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0);
		// Confirming the success dialog closes it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
