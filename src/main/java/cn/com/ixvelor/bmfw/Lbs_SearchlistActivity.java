/*
 * Shows the cloud map results held by Constants.getResult() as a sorted list and lets the user
 * narrow them by text. onCreate reads the user's position and map type from the intent. It copies
 * every CloudPoiInfo into a MyCloudPoint, sorts the copies with SortComparator and binds them
 * through MyListAdapter. The search button repeats the same copy, sort and bind path, but keeps
 * only entries whose title or address contains the typed text. Tapping the title bar's left area
 * finishes the activity.
 */
package cn.com.ixvelor.bmfw;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.baidumap.BMapType;
import cn.com.ixvelor.baidumap.MyCloudPoint;
import cn.com.ixvelor.baidumap.MyListAdapter;
import cn.com.ixvelor.baidumap.SortComparator;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.tools.Constants;

import com.baidu.mapapi.cloud.CloudPoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Lbs_SearchlistActivity extends BaseActivity {

	private TextView mTitle;
	private LinearLayout llBack;
	private ListView mLbsLv;
	private ListAdapter mAdapter;
	private MyListAdapter mAdapter2;

	/**
	 * The user's position, handed to MyListAdapter with each list it builds; it is 0 when the
	 * intent has no such extra.
	 */
	private double mLatitude;
	private double mLongitude;
	private BMapType mType;

	private EditText souContent; // 搜索框
	private Button souSou; // 搜索按钮
	/**
	 * The last text typed in the search box; an empty string matches every entry, because
	 * String.contains("") is true.
	 */
	protected String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView or Android throws, and the title
		// layout can only be set once the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.lbs_searchlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		mLatitude = getIntent().getDoubleExtra("latitude", 0);
		mLongitude = getIntent().getDoubleExtra("longitude", 0);

		// This can be null if the caller sent no such extra; it is passed to MyListAdapter
		// unchanged.
		mType = (BMapType) getIntent().getSerializableExtra("BMapType");

		mLbsLv = (ListView) findViewById(R.id.lbsLv);
		mTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		llBack.setOnClickListener(btnBackClickListener);
		mTitle.setText("地图列表");

		souContent = (EditText) findViewById(R.id.soucontent);
		souSou = (Button) findViewById(R.id.sousou);
		souSou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				content = souContent.getText().toString();
				// With no stored results there is nothing to filter, so the click does nothing.
				if (Constants.getResult() == null) {
					return;
				} else {
					ArrayList<MyCloudPoint> mPoints = new ArrayList<MyCloudPoint>();
					for (int i = 0; i < Constants.getResult().size(); i++) {
						MyCloudPoint mPoint = new MyCloudPoint();
						// A failing entry is printed and skipped while the rest are kept, for
						// example one with a null title that makes contains throw.
						try {
							CloudPoiInfo cPoiInfo = Constants
									.getResult().get(i);
							if (cPoiInfo.title.contains(content)
									|| cPoiInfo.address.contains(content)) {
								mPoint.address = cPoiInfo.address;
								mPoint.city = cPoiInfo.city;
								mPoint.distance = cPoiInfo.distance;
								mPoint.district = cPoiInfo.district;
								mPoint.extras = cPoiInfo.extras;
								mPoint.geotableId = cPoiInfo.geotableId;
								mPoint.latitude = cPoiInfo.latitude;
								mPoint.longitude = cPoiInfo.longitude;
								mPoint.province = cPoiInfo.province;
								mPoint.tags = cPoiInfo.tags;
								mPoint.title = cPoiInfo.title;
								mPoint.uid = cPoiInfo.uid;
								mPoint.weight = cPoiInfo.weight;

								mPoints.add(mPoint);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// When nothing matches, a toast is shown and the list keeps whatever adapter
					// it already had.
					if (mPoints.size() < 1) {
						Toast.makeText(Lbs_SearchlistActivity.this, "没有搜到相关信息",
								Toast.LENGTH_SHORT).show();
						return;
					}
					Comparator comp = new SortComparator();
					Collections.sort(mPoints, comp);

					mAdapter2 = new MyListAdapter(mPoints,
							Lbs_SearchlistActivity.this, mLatitude, mLongitude,
							mType);
					mLbsLv.setAdapter(mAdapter2);
					mLbsLv.setDividerHeight(10);

				}
			}
		});

		// Returning here leaves the list empty, but the search and back listeners are already
		// attached and stay active.
		if (Constants.getResult() == null) {

			return;
		} else {
			if (Constants.getResult() == null)
				;
			else {
				ArrayList<MyCloudPoint> mPoints = new ArrayList<MyCloudPoint>();
				// Unlike the search path, this copies every entry with no text test, so the first
				// screen shows all results.
				for (int i = 0; i < Constants.getResult().size(); i++) {
					MyCloudPoint mPoint = new MyCloudPoint();
					try {
						CloudPoiInfo cPoiInfo = Constants
								.getResult().get(i);
						mPoint.address = cPoiInfo.address;
						mPoint.city = cPoiInfo.city;
						mPoint.distance = cPoiInfo.distance;
						mPoint.district = cPoiInfo.district;
						mPoint.extras = cPoiInfo.extras;
						mPoint.geotableId = cPoiInfo.geotableId;
						mPoint.latitude = cPoiInfo.latitude;
						mPoint.longitude = cPoiInfo.longitude;
						mPoint.province = cPoiInfo.province;
						mPoint.tags = cPoiInfo.tags;
						mPoint.title = cPoiInfo.title;
						mPoint.uid = cPoiInfo.uid;
						mPoint.weight = cPoiInfo.weight;

						mPoints.add(mPoint);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				Comparator comp = new SortComparator();
				Collections.sort(mPoints, comp);

				mAdapter2 = new MyListAdapter(mPoints, this, mLatitude,
						mLongitude, mType);
				mLbsLv.setAdapter(mAdapter2);
				mLbsLv.setDividerHeight(10);
			}

		}

	}

	private android.view.View.OnClickListener btnBackClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
