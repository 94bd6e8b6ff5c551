/*
 * Covers the news and policy-law screens. A test opens a list activity through the intent
 * Stand.tile builds for a main-screen label, waits for its rows, taps one, and builds the detail
 * activity from the intent that tap started, as returned by Stand.next. Details fill in
 * asynchronously, so assertions poll with waitFor on a title, an adapter or the WebView's last
 * URL. The law test also checks that the page is written under SdcardInfo.File_Download and is
 * shown again from that copy once server.laws is emptied.
 */
package cn.com.ixvelor.news;

import static cn.com.ixvelor.Stand.next;
import static cn.com.ixvelor.Stand.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.com.ixvelor.Stand;
import cn.com.ixvelor.news.detail.NewsDetailActivity;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.SdcardInfo;
import cn.com.ixvelor.zcfg.PolicyLawsActivity;
import cn.com.ixvelor.zcfg.detail.PolicyLawsDetailActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private StandInServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = Stand.server();
	}

	/** Opens the list of the tile, waits for its rows, taps a row and opens that screen. */
	private <T extends Activity> T openRow(String label, Class<? extends Activity> list, int rows, int row, Class<T> detail)
			throws InterruptedException {
		Activity l = Robolectric.buildActivity(list, Stand.tile(label)).setup().get();
		// The list's title bar must repeat the tile label, which shows the tile intent reached the
		// intended list.
		assertEquals(label, ((TextView) l.findViewById(R.id.set_titleTextView)).getText().toString());
		ListView lv = l.findViewById(R.id.main_listView);
		// Waiting on both a set adapter and the exact row count keeps the tap from landing on a
		// list that is only partly filled.
		waitFor(() -> lv.getAdapter() != null && lv.getCount() == rows);
		// Passing a null view hands only the position to the list's click listener.
		lv.performItemClick(null, row, 0);
		return Robolectric.buildActivity(detail, next()).setup().get();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Checks that the picture pager and the row of dot indicators both hold count entries, one dot
	 * per picture.
	 */
	private void waitForPictures(NewsDetailActivity d, int count) throws InterruptedException {
		ViewPager pager = d.findViewById(R.id.main_detail_viewpagerLayout);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(count, pager.getAdapter().getCount());
		assertEquals(count, ((ViewGroup) d.findViewById(R.id.dot_image_group)).getChildCount());
	}

	@Test
	public void cityNewsListAndDetailWithPictures() throws Exception {
		NewsDetailActivity d = openRow("城市动态", NewsActivity.class, 2, 1, NewsDetailActivity.class);
		waitFor(() -> text(d, R.id.main_detail_title).equals("柯城区完成主干道路面修复"));
		assertTrue(text(d, R.id.main_detail_time).startsWith("发布时间："));
		// The article body is laid out as separate child views of ll_content; this article gives
		// 2.
		assertEquals(2, ((ViewGroup) d.findViewById(R.id.ll_content)).getChildCount());
		assertEquals("(来源 : 衢州市城管局)", text(d, R.id.main_detail_src));
		assertEquals("城市动态", text(d, R.id.set_titleTextView));
		waitForPictures(d, 2);
	}

	@Test
	public void noticeListAndDetail() throws Exception {
		NewsDetailActivity d = openRow("便民公告", NewsActivity.class, 2, 0, NewsDetailActivity.class);
		waitFor(() -> text(d, R.id.main_detail_title).equals("公交线路临时调整公告"));
		assertEquals("便民公告", text(d, R.id.set_titleTextView));
		waitForPictures(d, 1);
		// With a single picture, the dot row must be hidden, since there is nothing to page
		// between.
		assertEquals(View.GONE, d.findViewById(R.id.dot_image_group).getVisibility());
	}

	@Test
	public void unknownNewsClosesTheDetail() throws Exception {
		// The id gone matches no article of type cgdt, so the detail screen must finish itself and
		// toast 数据加载错误.
		NewsDetailActivity d = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent(app, NewsDetailActivity.class).putExtra("id", "gone").putExtra("type", "cgdt")).setup().get();
		waitFor(d::isFinishing);
		assertEquals("数据加载错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lawPageIsDownloadedShownAndKept() throws Exception {
		File saved = new File(SdcardInfo.File_Download, "srhj.html");
		// Deleting any saved copy first forces this opening to fetch the page from the server.
		saved.delete();
		PolicyLawsDetailActivity d = openRow("法律法规", PolicyLawsActivity.class, 2, 0, PolicyLawsDetailActivity.class);
		WebView web = d.findViewById(R.id.common_attr_view_wb);
		waitFor(() -> ("file://" + saved.getPath()).equals(shadowOf(web).getLastLoadedUrl()));
		assertTrue(saved.length() > 0);

		// With server.laws emptied, a second detail built from the same intent can only show the
		// kept copy. Its URL is checked at once, without waitFor, so loading from disk must happen
		// during setup.
		server.laws.clear();
		PolicyLawsDetailActivity again = Robolectric.buildActivity(PolicyLawsDetailActivity.class, d.getIntent()).setup().get();
		assertEquals("file://" + saved.getPath(), shadowOf((WebView) again.findViewById(R.id.common_attr_view_wb)).getLastLoadedUrl());
	}
}
