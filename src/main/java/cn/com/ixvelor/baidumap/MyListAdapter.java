/*
 * Adapts a list of MyCloudPoint to rows that show title, address and distance. Each row has a
 * route button that sends the same broadcast as the map bubble, through CloudOverlay.route. The
 * adapter reads the caller's list directly, so changes to that list appear after
 * notifyDataSetChanged.
 */
package cn.com.ixvelor.baidumap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ixvelor.ssp.quzhou.R;

import java.util.ArrayList;

/**
 * 服务点列表：名称、地址、距离，以及去那里的路线按钮(广播 cn.com.ixvelor.bmfw)
 */
public class MyListAdapter extends BaseAdapter {

	/**
	 * The caller's list itself; getCount and getView read it on every call.
	 */
	private final ArrayList<MyCloudPoint> points;
	private final Context context;

	public MyListAdapter(ArrayList<MyCloudPoint> points, Context context, double latitude, double longitude, BMapType type) {
		this.points = points;
		this.context = context;
	}

	@Override
	public int getCount() {
		return points.size();
	}

	@Override
	public Object getItem(int position) {
		return points.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when the list offers one. Otherwise it inflates a new row
		// without attaching it, because the list attaches it.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.lbs_list_item, parent, false);
		final MyCloudPoint point = points.get(position);
		((TextView) row.findViewById(R.id.lbs_item_title)).setText(point.title);
		((TextView) row.findViewById(R.id.lbs_item_address)).setText(point.address);
		((TextView) row.findViewById(R.id.lbs_item_distance)).setText(point.distance + "米");
		// The listener is set again on every bind, so a recycled row routes to its current point
		// rather than the one it first showed.
		row.findViewById(R.id.lbs_item_route).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// point is final so the anonymous listener can capture it.
				CloudOverlay.route(context, point.latitude, point.longitude);
			}
		});
		return row;
	}
}
