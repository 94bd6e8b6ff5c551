/*
 * Reads start and end coordinates in micro-degrees from the "bundle" extra and puts both as
 * markers on the map. It centres the map on their midpoint and shows the straight-line distance
 * between them. metres uses a flat approximation on a sphere of radius 6371000 m, which suits
 * short distances.
 */
package cn.com.ixvelor.baidumap;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.main.TitleBar;
import cn.com.ixvelor.ssp.quzhou.R;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 路线：在地图上标出我的位置(mlatitude、mlongitude)和目的地(elatitude、elongitude，微度)，并显示两点间的直线距离
 */
public class RoutePlanDemo extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar.show(this, R.layout.route_plan, "路线");
		// The intent must carry a Bundle under "bundle". A missing int key reads as 0.
		Bundle b = getIntent().getBundleExtra("bundle");
		GeoPoint from = new GeoPoint(b.getInt("mlatitude"), b.getInt("mlongitude"));
		GeoPoint to = new GeoPoint(b.getInt("elatitude"), b.getInt("elongitude"));
		MapView map = (MapView) findViewById(R.id.route_map);
		ItemizedOverlay<OverlayItem> ends = new ItemizedOverlay<OverlayItem>(getResources().getDrawable(R.drawable.icon_marka), map);
		ends.addItem(new OverlayItem(from, "我的位置", ""));
		ends.addItem(new OverlayItem(to, "目的地", ""));
		map.getOverlays().add(ends);
		// Midpoint of the two ends in micro-degrees; integer division truncates.
		map.getController().setCenter(new GeoPoint((from.getLatitudeE6() + to.getLatitudeE6()) / 2,
				(from.getLongitudeE6() + to.getLongitudeE6()) / 2));
		// The zoom level comes from a string resource, which must parse as an integer or parseInt
		// throws.
		map.getController().setZoom(Integer.parseInt(getString(R.string.zoomlv)));
		((TextView) findViewById(R.id.route_distance)).setText("直线距离：" + metres(from, to) + "米");
	}

	/** 两点间的直线距离(米) */
	static long metres(GeoPoint a, GeoPoint b) {
		// Mean latitude in radians. Dividing the sum by 2e6 averages the two values and converts
		// micro-degrees to degrees in one step.
		double lat = Math.toRadians((a.getLatitudeE6() + b.getLatitudeE6()) / 2e6);
		double dLat = Math.toRadians((a.getLatitudeE6() - b.getLatitudeE6()) / 1e6);
		// The longitude difference is scaled by the cosine of the mean latitude because meridians
		// converge; at 29 degrees latitude, one degree of longitude counts as about 0.875 of a
		// degree of latitude.
		double dLng = Math.toRadians((a.getLongitudeE6() - b.getLongitudeE6()) / 1e6) * Math.cos(lat);
		// Points 0.01 degrees of latitude apart give 6371000 × 0.01 × π/180 ≈ 1112 metres.
		return Math.round(6371000 * Math.sqrt(dLat * dLat + dLng * dLng));
	}
}
