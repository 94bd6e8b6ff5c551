/*
 * Feeds a list view from a caller-owned list of string-keyed maps, one row per map. Each row shows
 * the map's "lefttext", "righttext", "title" and "desc" values, plus a delete icon whose
 * visibility follows one adapter-wide flag. After changing the list or the flag, the caller must
 * call notifyDataSetChanged so visible rows are rebound.
 */
package cn.com.ixvelor.wybl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvelor.ssp.quzhou.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LsjlAdapter extends BaseAdapter {
	private LayoutInflater lInflater;
	private Context mContext;
	private ArrayList<HashMap<String, Object>> maplist;
	/**
	 * Applies to every row at once; getView shows each row's delete icon only while this is true.
	 */
	private boolean isdel = false;
	

	public boolean isIsdel() {
		return isdel;
	}

	public void setIsdel(boolean isdel) {
		this.isdel = isdel;
	}

	public LsjlAdapter(Context context, ArrayList<HashMap<String, Object>> list) {

		this.mContext = context;
		this.maplist = list;
		this.lInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return maplist.size();
	}

	@Override
	public Object getItem(int position) {
		return maplist.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, so a row's id shifts when rows before it are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandler viewHandler;
		// A recycled row carries its ViewHandler in its tag, so the five findViewById lookups run
		// once per inflated row rather than on every bind.
		if (convertView == null) {
			viewHandler = new ViewHandler();
			convertView = lInflater.inflate(R.layout.lsjl_list_item, null);
			viewHandler.tView = (TextView) convertView
					.findViewById(R.id.lefttext);
			viewHandler.rTVew = (TextView) convertView
					.findViewById(R.id.righttext);
			viewHandler.titletv = (TextView) convertView.findViewById(R.id.title);
			viewHandler.desctv = (TextView) convertView.findViewById(R.id.desc);
			viewHandler.delicon = (ImageView) convertView.findViewById(R.id.delicon);
			convertView.setTag(viewHandler);
		} else {
			viewHandler = (ViewHandler) convertView.getTag();
		}
		// Each of the four keys must be present with a non-null value, since toString is called on
		// it directly.
		viewHandler.tView.setText(maplist.get(position).get("lefttext")
				.toString());
		viewHandler.rTVew.setText(maplist.get(position).get("righttext")
				.toString());
		viewHandler.titletv.setText(maplist.get(position).get("title").toString());
		viewHandler.desctv.setText(maplist.get(position).get("desc").toString());
		
		if(isdel){
			viewHandler.delicon.setVisibility(View.VISIBLE);
		}else{
			viewHandler.delicon.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHandler {
		private ImageView delicon;
		private TextView tView;
		private TextView rTVew;
		private TextView titletv;
		private TextView desctv;
	}

}
