/*
 * Shows search-result points as markers on the map. Tapping a marker builds a text bubble with
 * that point's title and address and shows it above the marker. Tapping the bubble broadcasts a
 * route request to that point in micro-degrees, and tapping empty map hides the bubble. onTap
 * indexes the points list that setData filled in the same order as the markers. The bubble lives
 * in a static field, so each new overlay hides the previous overlay's bubble before replacing it.
 */
package cn.com.ixvelor.baidumap;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.com.ixvelor.ssp.quzhou.R;

import com.baidu.mapapi.cloud.CloudPoiInfo;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 检索到的服务点：点击一个点显示它的气泡(名称、地址)，点击气泡发出去那里的路线请求
 * (广播 cn.com.ixvelor.bmfw，elatitude/elongitude 为微度)
 */
public class CloudOverlay extends ItemizedOverlay<OverlayItem> {

	private final Context context;
	private final MapView mapView;
	/**
	 * Kept in the same order as the overlay items, so a tapped item's index finds its
	 * CloudPoiInfo.
	 */
	private final List<CloudPoiInfo> points = new ArrayList<CloudPoiInfo>();
	/** the bubble of the latest search's overlay: a new search takes the old bubble off the map */
	private static PopupOverlay pop;
	/**
	 * The point whose bubble is showing. The bubble's click listener reads it, so onTap sets it
	 * before the popup appears.
	 */
	private CloudPoiInfo shown;

	public CloudOverlay(Context context, MapView mapView, double latitudeE6, double longitudeE6, BMapType type) {
		super(context.getResources().getDrawable(R.drawable.icon_marka), mapView);
		this.context = context;
		this.mapView = mapView;
		if (pop != null) {
			pop.hidePop();
		}
		pop = new PopupOverlay(mapView, new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				route(CloudOverlay.this.context, shown.latitude, shown.longitude);
			}
		});
	}

	/** 请求去这个点的路线 */
	static void route(Context context, double latitude, double longitude) {
		Intent route = new Intent("cn.com.ixvelor.bmfw");
		// Degrees are scaled by 1E6 and truncated to int, so 28.97 becomes 28970000.
		route.putExtra("elatitude", (int) (latitude * 1E6));
		route.putExtra("elongitude", (int) (longitude * 1E6));
		context.sendBroadcast(route);
	}

	public void setData(List<CloudPoiInfo> infos) {
		points.clear();
		points.addAll(infos);
		// The points list is refilled first and the old markers cleared, so a repeated search
		// neither piles up items nor shifts indices.
		removeAll();
		for (CloudPoiInfo info : points) {
			addItem(new OverlayItem(new GeoPoint((int) (info.latitude * 1E6), (int) (info.longitude * 1E6)), info.title, info.address));
		}
	}

	@Override
	protected boolean onTap(int index) {
		shown = points.get(index);
		TextView bubble = new TextView(context);
		bubble.setBackgroundResource(R.drawable.bubble_background_normal);
		bubble.setTextColor(0xFF212121);
		bubble.setText(shown.title + "\n" + shown.address + "\n到这里去 >");
		// The bubble image is drawn from the freshly built TextView and anchored at the tapped
		// item's point.
		pop.showPopup(BMapUtil.getBitmapFromView(bubble), getItem(index).getPoint(), 40);
		// refresh redraws the map so the popup appears at once.
		mapView.refresh();
		return true;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		pop.hidePop();
		mapView.refresh();
		// Returns false, so the tap is not reported as consumed.
		return false;
	}
}
