/*
 * Backs an autocomplete list of stored plate numbers kept in a database table. Each row shows a
 * plate with its own delete button, and a final blank row carries a delete-all button. The filter
 * matches the typed text as an upper-cased prefix against a snapshot of the plates taken on the
 * first pass. It then replaces the shown list with the matches plus a blank entry and passes them
 * to SspApplication. A row deletion removes the plate from both lists and then from the table,
 * while delete-all clears the table and both lists.
 */
package cn.com.ixvelor.clwt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.db.DbAdapter;
import cn.com.ixvelor.ssp.quzhou.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AutoAdapter extends BaseAdapter implements Filterable {
	private Context context;
	// 数据源
	private List<String> mList;

	String table;

	SspApplication application;

	DbAdapter dbAdapter;

	/**
	 * Opens its own DbAdapter on the given context, and the delete methods reuse it.
	 */
	public AutoAdapter(List<String> mList, Context context,
			DbAdapter dbAdapter, String table, SspApplication application) {
		this.mList = mList;
		this.context = context;
		this.table = table;
		this.application = application;
		DbAdapter dbAdapter1 = new DbAdapter(context);
		dbAdapter1.open();
		this.dbAdapter = dbAdapter1;
	}

	/**
	 * 将输入车牌与数据库对比 如果没有重复 则删除数据
	 * 
	 * @param carno
	 */
	private void detele(String carno) {

		// The connection is closed and reopened before each lookup.
		dbAdapter.close();
		dbAdapter = new DbAdapter(context);
		dbAdapter.open();

		// 转义单引号，防止拼接 SQL 被注入
		String sql = "select * from " + table + " where name = '"
				+ carno.toUpperCase().replace("'", "''") + "' ";
		Cursor cr = dbAdapter.getSomedata(sql);

		// A stored name longer than six characters ends the method before anything is deleted,
		// while a missing row or a shorter name falls through to the delete.
		if (cr != null && cr.getCount() > 0) {
			String no = cr.getString(cr.getColumnIndex("name"));
			cr.close();
			if (no != null && no.length() > 6) {
				return;
			}
		} else if (cr != null) {
			cr.close();
		}

		// Deletes by the plate exactly as given, not upper-cased as in the lookup.
		dbAdapter.deleteDiary(table, "name", carno);

		// The click handler has already removed the row, so a lone leftover entry is cleared as
		// well; for example, [A1, ""] minus A1 leaves [""], which is emptied here.
		if (mList.size() == 1) {
			mList.clear();
		}
		notifyDataSetChanged();

	}

	/**
	 * Empties the whole table and both lists, so later filter passes find nothing.
	 */
	private void deteleTable(String table) {
		dbAdapter.clearOneTable(table);
		mList.clear();
		mUnfilteredData.clear();

		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int i = 0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call, and convertView is not reused.
		View view = View.inflate(context, R.layout.apprecommend_list, null);
		TextView carNo = (TextView) view.findViewById(R.id.carNo);
		Button detele = (Button) view.findViewById(R.id.detele);
		Button deteleAll = (Button) view.findViewById(R.id.deteleall);
		// With more than one entry, every row except the last shows only its plate and delete
		// button. The last row shows only the delete-all button, which matches the blank entry
		// that publishResults appends.
		if (mList.size() > 1) {
			
			if (position < mList.size() - 1) {
				deteleAll.setVisibility(View.GONE);

			} else {
				carNo.setVisibility(View.GONE);
				detele.setVisibility(View.GONE);
				detele.setVisibility(View.INVISIBLE);
			}
		}
		// A lone entry keeps its text and both buttons, but its delete button loses its
		// background.
		if (mList.size()==1) {
			detele.setBackground(null);
		}
		final String carno = mList.get(position);
		carNo.setText(carno);
		detele.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The position is the one captured when the row was bound. The entry is removed
				// from the lists first and then from the table.
				String s = mList.get(position);
				mList.remove(position);
				mUnfilteredData.remove(s);
				detele(s);

			}
		});
		
		deteleAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Delete-all runs only after the user confirms, and cancel does nothing.
				new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("亲,确实要删除所有记录吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								deteleTable(table);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
			}
		});
		return view;
	}
	// ======================过滤开始=========================

	// 用来过滤数据
	private ArrayFilter mFilter;
	private ArrayList<String> mUnfilteredData;

	@Override
	public Filter getFilter() {
		// The filter is created once, lazily, and then reused.
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	/**
	 * 自己的一个搜索过滤类
	 * 
	 * 
	 */
	public class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// Every pass filters the plates as they were before the first pass, less those deleted
			// since, not the filtered list with its blank row.
			if (mUnfilteredData == null) {
				mUnfilteredData = new ArrayList<String>(mList);
			}

			// Empty input returns a copy of all plates in the snapshot.
			if (prefix == null || prefix.length() == 0) {
				// 如果没输入字符
				ArrayList<String> list = new ArrayList<String>(mUnfilteredData);
				results.values = list;
				results.count = list.size();
			} else {
				// The match is a case-sensitive prefix test on the upper-cased input, so typing
				// "zj" keeps "ZJA123" but not "zja123".
				String prefixString = prefix.toString().toUpperCase();

				ArrayList<String> unfilteredValues = mUnfilteredData;
				int count = unfilteredValues.size();

				ArrayList<String> newValues = new ArrayList<String>(count);
				for (int i = 0; i < count; i++) {
					String pc = unfilteredValues.get(i);
					if (pc != null) {
						if (pc.startsWith(prefixString)) {
							newValues.add(pc);
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// The shown list becomes the filter's new list, so later removals change it and not
			// the snapshot.
			mList = (List<String>) results.values;

			application.setListCarNo(mList);
			// This blank entry is appended after the list is handed on, and getView turns it into
			// the last row, the one with delete-all.
			mList.add("");

			// results.count does not include the blank entry, so when nothing matches the data set
			// is invalidated even though one blank row remains.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

	// ======================过滤结束=========================

}
