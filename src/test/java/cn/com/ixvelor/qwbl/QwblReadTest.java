/*
 * Reads the 衢城趣事 module against the posts held in server.posts. It covers the 全部 and 我的 tabs of
 * QwblActivity, another poster's list, the WlblActivity search list, the detail screen, picture
 * paging and zoom, and voice clips. setUp stores a phone and user name under login_user_info and
 * makes the media player report any source as 2000 ms long. Lists wrap their row adapter in a
 * HeaderViewListAdapter, so the helpers unwrap it to count and render rows, and loadMore taps the
 * view at the position just past the last row. Several tests edit server.posts before building the
 * host, so the first page already reflects the change.
 */
package cn.com.ixvelor.qwbl;

import static cn.com.ixvelor.Stand.next;
import static cn.com.ixvelor.Stand.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.com.ixvelor.Stand;
import cn.com.ixvelor.kuozhan.pullDownView.PullDownView;
import cn.com.ixvelor.qwbl.loadbigpic.ImagePagerActivity;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.SdcardInfo;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QwblReadTest {

	private StandInServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = Stand.server();
		// The host and its tabs are built only after this, so they load with this phone and user
		// name already stored.
		app.getSharedPreferences("login_user_info", 0).edit().putString("calltel", "13800000001")
				.putString("username", "quzhou").commit();
		// MediaInfo(2000, 0) means a 2000 ms duration with no preparation delay, which is where
		// the 2″ label in voiceClipIsDownloadedAndShowsItsLength comes from.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** The 衢城趣事 host, opened from its main-screen tile. */
	private QwblActivity host() {
		return Robolectric.buildActivity(QwblActivity.class, Stand.tile("衢城趣事")).setup().get();
	}

	/** The list of the host's tab (0 全部, 1 我的). */
	private ListView tabList(QwblActivity host, int tab) {
		// tab_content holds one page per tab in tab order, and each page has its own
		// main_listView.
		return ((ViewGroup) host.findViewById(R.id.tab_content)).getChildAt(tab).findViewById(R.id.main_listView);
	}

	private static BaseAdapter rows(ListView list) {
		// Unwrapping leaves out the views that HeaderViewListAdapter adds, so counts cover data
		// rows only.
		return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static void waitForRows(ListView list, int count) throws InterruptedException {
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == count);
	}

	private static View row(ListView list, int position) {
		// Rendering with a null convertView builds and binds a new row view from the adapter's
		// current data on each call.
		return rows(list).getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the list's "load more" footer. */
	private static void loadMore(ListView list) {
		((HeaderViewListAdapter) list.getAdapter()).getView(rows(list).getCount(), null, list).performClick();
	}

	@Test
	public void feedPagesAndPullDownRefresh() throws Exception {
		QwblActivity host = host();
		ListView all = tabList(host, 0);
		// A first page holds 7 rows; one load-more brings the feed to 14.
		waitForRows(all, 7);
		View first = row(all, 0);
		assertEquals("xiaoli", text(first, R.id.usernametv));
		assertEquals("龙游石窟很壮观", text(first, R.id.note1tv));
		assertEquals("衢州市柯城区", text(first, R.id.positiontv));
		assertTrue(text(first, R.id.publishtimetv).endsWith("天前"));
		assertEquals(2, ((GridView) first.findViewById(R.id.imggrid)).getAdapter().getCount());

		loadMore(all);
		waitForRows(all, 14);

		// a return from the add screen reloads the first page
		host.findViewById(R.id.set_title_cancelButton).performClick();
		// Delivering result code 12 for the add-screen intent makes the host reload page one, so
		// the feed drops from 14 rows back to 7.
		shadowOf(host).receiveResult(next(), 12, new Intent());
		waitFor(() -> rows(all).getCount() == 7 && "龙游石窟很壮观".equals(text(row(all, 0), R.id.note1tv)));

		// The copy gets a new id, new text and times one minute in the future, so after a refresh
		// it is expected to lead the feed as an eighth row.
		JsonObject fresh = server.posts.get(0).deepCopy();
		fresh.addProperty("id", "new1");
		fresh.addProperty("text", "刚刚发布的趣事");
		fresh.addProperty("createtime", System.currentTimeMillis() + 60000);
		fresh.addProperty("fbtime", System.currentTimeMillis() + 60000);
		server.posts.add(fresh);
		PullDownView pull = ((ViewGroup) host.findViewById(R.id.tab_content)).getChildAt(0).findViewById(R.id.main_pullDownView);
		// Pulling the first tab's PullDownView down must trigger a reload of page one from
		// server.posts.
		Stand.pull(pull, 590);
		waitForRows(all, 8);
		assertEquals("刚刚发布的趣事", text(row(all, 0), R.id.note1tv));
	}

	@Test
	public void myPostsShowTheirReviewStateAndDelete() throws Exception {
		QwblActivity host = host();
		host.findViewById(R.id.tab_second).performClick();
		ListView mine = tabList(host, 1);
		waitForRows(mine, 7);
		loadMore(mine);
		// The second page of 我的 adds 3 rows, for 10 in all. Row 0 is still under review (审核中) and
		// row 1 is approved (审核通过).
		waitForRows(mine, 10);
		View pending = row(mine, 0);
		assertEquals("新修的步行街等待审核", text(pending, R.id.note1tv));
		assertEquals("审核中", text(pending, R.id.statetv));
		assertEquals("审核通过", text(row(mine, 1), R.id.statetv));

		// Deleting the pending row must remove post q15 from server.posts and show 删除成功. 我的 must
		// then reload from its first page without that post.
		pending.findViewById(R.id.deletetv).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(server.posts.stream().anyMatch(q -> q.get("id").getAsString().equals("q15")));
		// the list comes back from its first page, without the deleted post
		waitFor(() -> rows(mine).getCount() == 7 && !"新修的步行街等待审核".equals(text(row(mine, 0), R.id.note1tv)));
	}

	@Test
	public void avatarOpensThePostersPostsWithTheirSecondPage() throws Exception {
		QwblActivity host = host();
		ListView all = tabList(host, 0);
		waitForRows(all, 7);
		// The avatar on row 6 opens OtherQwblActivity for that poster; its title joins the module
		// name and the name quzhou with a dash.
		row(all, 6).findViewById(R.id.userimg).performClick();
		Intent posts = next();
		OtherQwblActivity other = Robolectric.buildActivity(OtherQwblActivity.class, posts).setup().get();
		assertEquals("衢城趣事-quzhou", ((TextView) other.findViewById(R.id.set_titleTextView)).getText().toString());
		ListView list = other.findViewById(R.id.main_listView);
		waitForRows(list, 7);
		loadMore(list);
		// This poster has 9 posts: 7 on page one and 2 on page two. A further load-more finds
		// nothing and reports it with a toast.
		waitForRows(list, 9);
		assertEquals("信安湖边的晚霞真美", text(row(list, 8), R.id.note1tv));
		loadMore(list);
		waitFor(() -> "已经加载完毕，没有更多数据".equals(ShadowToast.getTextOfLatestToast()));

		// Rebuilding the same screen while the server is stopped must toast 数据加载错误. The finally
		// block restarts the server even if the wait fails.
		server.stop();
		try {
			Robolectric.buildActivity(OtherQwblActivity.class, posts).setup();
			waitFor(() -> "数据加载错误".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			server.start();
		}
	}

	@Test
	public void simpleListSearchDetailAndRemoveModule() throws Exception {
		QwblActivity host = host();
		// The title bar's save button opens WlblActivity, a plain list with a phone search box.
		host.findViewById(R.id.set_title_saveButton).performClick();
		WlblActivity wlbl = Robolectric.buildActivity(WlblActivity.class, next()).setup().get();
		ListView list = wlbl.findViewById(R.id.main_listView);
		waitForRows(list, 7);
		loadMore(list);
		waitForRows(list, 14);

		((EditText) wlbl.findViewById(R.id.soucontent)).setText("13800000002");
		wlbl.findViewById(R.id.sousou).performClick();
		waitForRows(list, 3);
		assertEquals("西区的绿道适合骑车", text(row(list, 0), R.id.main_item_title));

		// Tapping row 2 of the results opens its QwblDetailActivity, which shows one picture in
		// its grid.
		row(list, 2).performClick();
		QwblDetailActivity detail = Robolectric.buildActivity(QwblDetailActivity.class, next()).setup().get();
		assertEquals("柯城区新开了一家书店", ((TextView) detail.findViewById(R.id.tv_text)).getText().toString());
		assertEquals("衢州市柯城区", ((TextView) detail.findViewById(R.id.tv_myloaction)).getText().toString());
		assertEquals(1, ((GridView) detail.findViewById(R.id.qwbl_pic)).getAdapter().getCount());

		((EditText) wlbl.findViewById(R.id.soucontent)).setText("13912345678");
		wlbl.findViewById(R.id.sousou).performClick();
		waitForRows(list, 0);

		wlbl.findViewById(R.id.set_title_saveButton).performClick();
		// Confirming the dialog removes the module. Idling the main looper runs the posted work,
		// after which the list screen is finishing and the main grid no longer has the 衢城趣事 tile.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wlbl.isFinishing());
		assertTrue(Stand.gridLacks("衢城趣事"));
	}

	@Test
	public void detailShowsVoiceAndUndecodableVideoAndOpensThePictureOfItsCell() throws Exception {
		// q12's media gets a 1024-byte all-zero clip.mp4, which cannot be decoded as video, plus
		// the picture lake.png. q12 is row 0 of the 13800000002 search.
		JsonArray media = server.posts.stream().filter(q -> "q12".equals(q.get("id").getAsString())).findFirst().get()
				.getAsJsonArray("sspQwblmedias");
		Files.write(server.resolve("media/qwbl/clip.mp4").toPath(), new byte[1024]);
		for (String name : new String[]{"clip.mp4", "lake.png"}) {
			JsonObject m = new JsonObject();
			m.addProperty("medianame", name);
			m.addProperty("mediapath", "/media/qwbl/" + name);
			media.add(m);
		}
		QwblActivity host = host();
		host.findViewById(R.id.set_title_saveButton).performClick();
		WlblActivity wlbl = Robolectric.buildActivity(WlblActivity.class, next()).setup().get();
		ListView list = wlbl.findViewById(R.id.main_listView);
		waitForRows(list, 7);
		((EditText) wlbl.findViewById(R.id.soucontent)).setText("13800000002");
		wlbl.findViewById(R.id.sousou).performClick();
		waitForRows(list, 3);
		row(list, 0).performClick();
		QwblDetailActivity detail = Robolectric.buildActivity(QwblDetailActivity.class, next()).setup().get();
		LinearLayout info = detail.findViewById(R.id.infoline);
		// infoline must end up with two views once the detail has handled the media.
		waitFor(() -> info.getChildCount() == 2);
		GridView grid = detail.findViewById(R.id.qwbl_pic);
		// image_index counts pictures only, so tapping grid cell 2 opens lake.png as picture 0,
		// the only picture among these media.
		grid.getAdapter().getView(2, null, grid).performClick();
		assertEquals(0, next().getIntExtra("image_index", -1));
	}

	/** The post with this id on the stand-in server. */
	private JsonObject post(String id) {
		return server.posts.stream().filter(q -> id.equals(q.get("id").getAsString())).findFirst().get();
	}

	@Test
	public void feedBindsPostsWithoutTitlePhoneOrPlace() throws Exception {
		// q12 loses its title, and q13 gets a title with a name but an empty phone part and no
		// location. Row 1 then binds q13 and row 2 binds q12.
		post("q12").remove("title");
		post("q13").addProperty("title", "xiaoli@#@");
		post("q13").remove("location");
		ListView all = tabList(host(), 0);
		waitForRows(all, 7);
		View v = row(all, 0);
		assertEquals(View.VISIBLE, v.findViewById(R.id.positiontv).getVisibility());
		// Rebinding rows 1 and 2 into row 0's view as convertView checks that a reused row resets
		// the place visibility and the name instead of keeping row 0's values.
		rows(all).getView(1, v, all);
		assertEquals("xiaoli", text(v, R.id.usernametv));
		assertEquals(View.GONE, v.findViewById(R.id.positiontv).getVisibility());
		rows(all).getView(2, v, all);
		assertEquals("", text(v, R.id.usernametv));
	}

	@Test
	public void pictureOpensThePagerAndThenTheZoom() throws Exception {
		// pictures with a voice clip between them, one under a name with capitals
		Files.copy(server.resolve("media/qwbl/bridge.png").toPath(), server.resolve("media/qwbl/Bridge.png").toPath());
		JsonArray media = post("q14").getAsJsonArray("sspQwblmedias");
		JsonObject bridge = media.remove(1).getAsJsonObject();
		bridge.addProperty("mediapath", "/media/qwbl/Bridge.png");
		media.add(post("q12").getAsJsonArray("sspQwblmedias").get(0));
		media.add(bridge);
		ListView all = tabList(host(), 0);
		waitForRows(all, 7);
		GridView pictures = row(all, 0).findViewById(R.id.imggrid);
		assertEquals(3, pictures.getAdapter().getCount());
		// Tapping cell 2 must open the pager at picture 1, because the voice clip in cell 1 is
		// left out of image_urls. The capitalised path must reach the URL unchanged.
		pictures.performItemClick(pictures.getAdapter().getView(2, null, pictures), 2, 0);
		Intent it = next();
		assertEquals(1, it.getIntExtra("image_index", -1));
		assertTrue(it.getStringArrayListExtra("image_urls").get(1).endsWith("/media/qwbl/Bridge.png"));
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, it).setup().get();
		android.support.v4.view.ViewPager vp = pager.findViewById(R.id.image_pager);
		assertEquals(1, vp.getCurrentItem());
		// Measuring and laying out the pager makes it create its page views, so child 0 exists to
		// be tapped.
		vp.measure(480, 800);
		vp.layout(0, 0, 480, 800);
		vp.getChildAt(0).performClick();
		Intent zoom = next();
		assertEquals(ImageZoom.class.getName(), zoom.getComponent().getClassName());
		// The zoom intent's ImageUrl must be one of the pager's URLs. Building ImageZoom then
		// checks that it starts from that intent without throwing.
		assertTrue(it.getStringArrayListExtra("image_urls").contains(zoom.getStringExtra("ImageUrl")));
		Robolectric.buildActivity(ImageZoom.class, zoom).setup();
	}

	@Test
	public void voiceClipIsDownloadedAndShowsItsLength() throws Exception {
		File clip = new File(SdcardInfo.File_Download, "voice.mp3");
		clip.delete();
		ListView all = tabList(host(), 0);
		waitForRows(all, 7);
		// Rendering row 2 starts the download of its voice clip into SdcardInfo.File_Download. The
		// wait ends when the file is as long as the copy under StandInServer.SEED.
		row(all, 2);
		waitFor(() -> clip.length() == new File(StandInServer.SEED, "files/media/qwbl/voice.mp3").length());
		// Once the download is done, a fresh render shows one voice view, whose label gives the
		// 2000 ms length as 2″.
		LinearLayout media = row(all, 2).findViewById(R.id.qwmedialine);
		assertEquals(1, media.getChildCount());
		cn.com.ixvelor.wybl.MyLinearLayout voice = (cn.com.ixvelor.wybl.MyLinearLayout) media.getChildAt(0);
		assertEquals("2″", voice.getMyTextView().getText().toString());
		Stand.tapAgainAsPlaybackEnds(voice);
	}
}
