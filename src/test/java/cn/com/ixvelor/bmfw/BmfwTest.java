/*
 * Robolectric tests of the service-point map screen opened from the main grid's 便民服务 tile. setUp
 * resets the test server's seed points, sets a GPS fix and waits until the title shows all 12
 * points, so each test starts from the full search. The tests drive the category popup, the radius
 * dialog, the nearest-first list with its search and route, and module removal, reading results
 * from the title count text that the app updates from its worker threads.
 */
package cn.com.ixvelor.bmfw;

import static cn.com.ixvelor.Stand.next;
import static cn.com.ixvelor.Stand.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import cn.com.ixvelor.Stand;
import cn.com.ixvelor.baidumap.MyCloudPoint;
import cn.com.ixvelor.baidumap.RoutePlanDemo;
import cn.com.ixvelor.ssp.quzhou.R;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BmfwTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private ActivityController<Lbs_pserviceActivity> controller;
	private Lbs_pserviceActivity map;
	private TextView count;

	@Before
	public void setUp() throws Exception {
		server = Stand.server();
		// The first search centres on this fix; the route test expects its latitude as the integer
		// 28942687, that is 28.942687 × 1E6.
		Stand.fix(28.942687, 118.883172);
		controller = Robolectric.buildActivity(Lbs_pserviceActivity.class, Stand.tile("便民服务")).setup();
		map = controller.get();
		count = map.findViewById(R.id.titlecounttv);
		// Waiting here means every test begins after the first search has answered.
		found("找到12个便民服务点");
	}

	/**
	 * Runs the main looper for up to 10 s until the count text matches, since the search answers
	 * from another thread.
	 */
	private void found(String text) throws InterruptedException {
		waitFor(() -> text.equals(count.getText().toString()));
	}

	/**
	 * The title's cancel button opens the category popup; rows as these tests use them: 7 gives
	 * the banks, 11 the supermarkets and 12 all points again.
	 */
	private void category(int row) {
		map.findViewById(R.id.set_title_cancelButton).performClick();
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, row, 0);
	}

	@Test
	public void categoryKeepsItsPointsAndAllBringsThemBack() throws Exception {
		category(7);
		found("找到2银行网点");
		category(12);
		found("找到12个便民服务点");
	}

	@Test
	public void fullPagesOfACategoryAreAllShownUnderItsLabel() throws Exception {
		// The seed supermarkets are replaced by 50 generated ones 0.0001° of latitude apart, so a
		// count of 50 shows that every page of the category's results was gathered.
		server.pois.removeIf(o -> o.get("tags").getAsString().contains("超市"));
		for (int i = 0; i < 50; i++) {
			JsonObject o = new JsonObject();
			o.addProperty("uid", 100 + i);
			o.addProperty("title", "超市" + i);
			o.addProperty("address", "衢州市柯城区");
			o.addProperty("tags", "超市");
			o.addProperty("latitude", 28.942687 + i * 0.0001);
			o.addProperty("longitude", 118.883172);
			server.pois.add(o);
		}
		category(11);
		found("找到50超市位置");
		assertTrue(map.findViewById(R.id.set_title_saveButton).isClickable());
	}

	@Test
	public void aSearchAnsweredAfterTheScreenIsGoneIsDropped() throws Exception {
		server.pois.clear();
		category(7);
		// The screen is destroyed while the bank search over an empty point set is pending; the
		// sleep and idle then deliver its answer, and the test passes only if handling it throws
		// nothing.
		controller.pause().stop().destroy();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void radiusChangeSearchesAgain() throws Exception {
		map.findViewById(R.id.find_btn).performClick();
		SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.lbsseekbar);
		// setProgress alone fires no stop-tracking callback, so onStopTrackingTouch is called
		// directly to start the new search, which leaves 4 of the 12 points.
		bar.setProgress(500 - 200);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		found("找到4个便民服务点");
	}

	@Test
	public void listNearestFirstSearchAndRoute() throws Exception {
		map.findViewById(R.id.set_title_saveButton).performClick();
		Lbs_SearchlistActivity list = Robolectric.buildActivity(Lbs_SearchlistActivity.class, next()).setup().get();
		ListView rows = list.findViewById(R.id.lbsLv);
		assertEquals(12, rows.getAdapter().getCount());
		// Each adjacent pair must be in nondecreasing distance, and the nearest seed point comes
		// first.
		for (int i = 1; i < 12; i++) {
			assertTrue(((MyCloudPoint) rows.getAdapter().getItem(i - 1)).distance <= ((MyCloudPoint) rows.getAdapter().getItem(i)).distance);
		}
		assertEquals("柯城汽修店", ((MyCloudPoint) rows.getAdapter().getItem(0)).title);

		((EditText) list.findViewById(R.id.soucontent)).setText("银行");
		// The search keeps only the rows matching the text, here the 2 banks.
		list.findViewById(R.id.sousou).performClick();
		assertEquals(2, rows.getAdapter().getCount());
		MyCloudPoint bank = (MyCloudPoint) rows.getAdapter().getItem(0);
		assertEquals("衢州工商银行", bank.title);

		// The row's view is built straight from the adapter to tap its route button; the route
		// intent carries start and end as integer microdegrees, such as the bank latitude × 1E6.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.lbs_item_route).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent route = next();
		Bundle b = route.getBundleExtra("bundle");
		assertEquals(28942687, b.getInt("mlatitude"));
		assertEquals((int) (bank.latitude * 1E6), b.getInt("elatitude"));
		RoutePlanDemo plan = Robolectric.buildActivity(RoutePlanDemo.class, route).setup().get();
		// The route screen repeats the list's straight-line distance in metres.
		assertEquals("直线距离：" + bank.distance + "米", ((TextView) plan.findViewById(R.id.route_distance)).getText().toString());
	}

	@Test
	public void removeModuleHidesTheTile() {
		// Removal is confirmed in a dialog; the map then finishes and a newly built main grid has
		// no 便民服务 tile.
		map.findViewById(R.id.set_title_bButton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(map.isFinishing());
		assertTrue(Stand.gridLacks("便民服务"));
	}
}
