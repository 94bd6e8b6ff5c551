package cn.com.ixvelor.baidumap;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.ixvelor.BaseActivity;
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
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.route_plan);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        ((TextView) findViewById(R.id.set_titleTextView)).setText("路线");
        findViewById(R.id.set_title_saveButton).setVisibility(View.GONE);
        findViewById(R.id.lefttitlebar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Bundle b = getIntent().getBundleExtra("bundle");
        GeoPoint from = new GeoPoint(b.getInt("mlatitude"), b.getInt("mlongitude"));
        GeoPoint to = new GeoPoint(b.getInt("elatitude"), b.getInt("elongitude"));
        MapView map = (MapView) findViewById(R.id.route_map);
        ItemizedOverlay<OverlayItem> ends = new ItemizedOverlay<OverlayItem>(getResources().getDrawable(R.drawable.icon_marka), map);
        ends.addItem(new OverlayItem(from, "我的位置", ""));
        ends.addItem(new OverlayItem(to, "目的地", ""));
        map.getOverlays().add(ends);
        map.getController().setCenter(new GeoPoint((from.getLatitudeE6() + to.getLatitudeE6()) / 2,
                (from.getLongitudeE6() + to.getLongitudeE6()) / 2));
        map.getController().setZoom(Integer.parseInt(getString(R.string.zoomlv)));
        ((TextView) findViewById(R.id.route_distance)).setText("直线距离：" + metres(from, to) + "米");
    }

    /** 两点间的直线距离(米) */
    static long metres(GeoPoint a, GeoPoint b) {
        double lat = Math.toRadians((a.getLatitudeE6() + b.getLatitudeE6()) / 2e6);
        double dLat = Math.toRadians((a.getLatitudeE6() - b.getLatitudeE6()) / 1e6);
        double dLng = Math.toRadians((a.getLongitudeE6() - b.getLongitudeE6()) / 1e6) * Math.cos(lat);
        return Math.round(6371000 * Math.sqrt(dLat * dLat + dLng * dLng));
    }
}
