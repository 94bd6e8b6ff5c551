/*
 * Shows a list of six background themes, each with a preview image, a title and a selection
 * button, and saves the chosen one in the private "them" preferences file. onCreate reads the
 * saved "them_style" value into THEMEID, and initUI then builds the items list with the matching
 * row marked as selected. MenuListAdapter draws items and sends each button tap to showornotFocus.
 * That method moves the selection mark, refreshes the list, and writes the new style, the row
 * index and a change flag back to the same preferences. Row order in items, bgsourceid and the
 * index-to-style mapping in showornotFocus must stay aligned.
 */
package cn.com.ixvelor.gengduo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.ssp.quzhou.R;

import java.util.ArrayList;

public class ThemListActivity extends BaseActivity {
	/** Called when the activity is first created. */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, because the platform
		// refuses feature requests once content is set; setFeatureInt then installs the titlebar
		// layout after the content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.menulist_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		sPreferences = getSharedPreferences("them", Activity.MODE_PRIVATE);
		// Falls back to R.style.titlebarstyle when nothing has been saved yet, so a first visit
		// shows row 0 as selected.
		THEMEID = sPreferences.getInt("them_style", R.style.titlebarstyle);
		initUI();
	}

	private TextView txtTitle;
	private LinearLayout llBack;
	private ProgressBar progressBar;
	private ImageButton imbMenu;
	private ListView listView;
	private MenuListAdapter menuListAdapter;
	private LayoutInflater inflater;
	/**
	 * Index i is the preview drawable for row i; indexes 4 and 5 belong to the rows that
	 * showornotFocus maps to titlebarstyle6 and titlebarstyle7.
	 */
	private int[] bgsourceid = { R.drawable.mainbg, R.drawable.mainbg2,
			R.drawable.mainbg3, R.drawable.mainbg4, R.drawable.mainbg7,
			R.drawable.mainbg8 };
	/**
	 * Shared by initUI, which fills it, MenuListAdapter, which reads it by position, and
	 * showornotFocus, which rewrites the isshow flags in place.
	 */
	private ArrayList<Them_item> items = new ArrayList<Them_item>();

	/**
	 * One row's preview drawable id, its display title, and whether its button is drawn in the
	 * selected state.
	 */
	static class Them_item {
		public int getResourceid() {
			return resourceid;
		}

		public void setResourceid(int resourceid) {
			this.resourceid = resourceid;
		}

		public boolean isIsshow() {
			return isshow;
		}

		public void setIsshow(boolean isshow) {
			this.isshow = isshow;
		}

		private int resourceid;

		private boolean isshow;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		private String title;

	}

	/**
	 * Looks up the title bar and list views, hides the title bar's save button, attaches the
	 * adapter, and then fills items according to THEMEID.
	 */
	private void initUI() {
		txtTitle = (TextView) findViewById(R.id.set_titleTextView);
		llBack = (LinearLayout) findViewById(R.id.lefttitlebar);
		imbMenu = (ImageButton) findViewById(R.id.set_title_saveButton);
		txtTitle.setText("更换主题");
		llBack.setOnClickListener(btnBackClickListener);
		imbMenu.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.refresh_title_progressbar);
		listView = (ListView) findViewById(R.id.main_listView);
		menuListAdapter = new MenuListAdapter(this);
		listView.setAdapter(menuListAdapter);
		inflater = LayoutInflater.from(this);
		// Build the theme list, marking the currently saved theme as selected
		if (THEMEID == R.style.titlebarstyle) {
			// Every branch adds the same six rows in the same order and differs only in which row
			// gets isshow set to true; in this branch it is row 0.
			Them_item item = new Them_item();
			item.setIsshow(true);
			item.setResourceid(bgsourceid[0]);
			item.setTitle("蓝色仙境");
			items.add(item);
			Them_item item1 = new Them_item();
			item1.setIsshow(false);
			item1.setResourceid(bgsourceid[1]);
			item1.setTitle("绿荫青青");
			items.add(item1);
			Them_item item2 = new Them_item();
			item2.setIsshow(false);
			item2.setResourceid(bgsourceid[2]);
			item2.setTitle("黄昏灼艳");
			items.add(item2);
			Them_item item3 = new Them_item();
			item3.setIsshow(false);
			item3.setResourceid(bgsourceid[3]);
			item3.setTitle("粉系花瓣");
			items.add(item3);
			Them_item item4 = new Them_item();
			item4.setIsshow(false);
			item4.setResourceid(bgsourceid[4]);
			item4.setTitle("天然碧海");
			items.add(item4);
			Them_item item5 = new Them_item();
			item5.setIsshow(false);
			item5.setResourceid(bgsourceid[5]);
			item5.setTitle("鲜花蓝天");
			items.add(item5);
		}
		// Saved style titlebarstyle1 marks row 1; the later branches mark rows 2, 3, 4 and 5 for
		// titlebarstyle2, 3, 6 and 7.
		if (THEMEID == R.style.titlebarstyle1) {
			Them_item item = new Them_item();
			item.setIsshow(false);
			item.setResourceid(bgsourceid[0]);
			item.setTitle("蓝色仙境");
			items.add(item);
			Them_item item1 = new Them_item();
			item1.setIsshow(true);
			item1.setResourceid(bgsourceid[1]);
			item1.setTitle("绿荫青青");
			items.add(item1);
			Them_item item2 = new Them_item();
			item2.setIsshow(false);
			item2.setResourceid(bgsourceid[2]);
			item2.setTitle("黄昏灼艳");
			items.add(item2);
			Them_item item3 = new Them_item();
			item3.setIsshow(false);
			item3.setResourceid(bgsourceid[3]);
			item3.setTitle("粉系花瓣");
			items.add(item3);
			Them_item item4 = new Them_item();
			item4.setIsshow(false);
			item4.setResourceid(bgsourceid[4]);
			item4.setTitle("天然碧海");
			items.add(item4);
			Them_item item5 = new Them_item();
			item5.setIsshow(false);
			item5.setResourceid(bgsourceid[5]);
			item5.setTitle("鲜花蓝天");
			items.add(item5);
		}
		if (THEMEID == R.style.titlebarstyle2) {
			Them_item item = new Them_item();
			item.setIsshow(false);
			item.setResourceid(bgsourceid[0]);
			item.setTitle("蓝色仙境");
			items.add(item);
			Them_item item1 = new Them_item();
			item1.setIsshow(false);
			item1.setResourceid(bgsourceid[1]);
			item1.setTitle("绿荫青青");
			items.add(item1);
			Them_item item2 = new Them_item();
			item2.setIsshow(true);
			item2.setResourceid(bgsourceid[2]);
			item2.setTitle("黄昏灼艳");
			items.add(item2);
			Them_item item3 = new Them_item();
			item3.setIsshow(false);
			item3.setResourceid(bgsourceid[3]);
			item3.setTitle("粉系花瓣");
			items.add(item3);
			Them_item item4 = new Them_item();
			item4.setIsshow(false);
			item4.setResourceid(bgsourceid[4]);
			item4.setTitle("天然碧海");
			items.add(item4);
			Them_item item5 = new Them_item();
			item5.setIsshow(false);
			item5.setResourceid(bgsourceid[5]);
			item5.setTitle("鲜花蓝天");
			items.add(item5);
		}
		if (THEMEID == R.style.titlebarstyle3) {
			Them_item item = new Them_item();
			item.setIsshow(false);
			item.setResourceid(bgsourceid[0]);
			item.setTitle("蓝色仙境");
			items.add(item);
			Them_item item1 = new Them_item();
			item1.setIsshow(false);
			item1.setResourceid(bgsourceid[1]);
			item1.setTitle("绿荫青青");
			items.add(item1);
			Them_item item2 = new Them_item();
			item2.setIsshow(false);
			item2.setResourceid(bgsourceid[2]);
			item2.setTitle("黄昏灼艳");
			items.add(item2);
			Them_item item3 = new Them_item();
			item3.setIsshow(true);
			item3.setResourceid(bgsourceid[3]);
			item3.setTitle("粉系花瓣");
			items.add(item3);
			Them_item item4 = new Them_item();
			item4.setIsshow(false);
			item4.setResourceid(bgsourceid[4]);
			item4.setTitle("天然碧海");
			items.add(item4);
			Them_item item5 = new Them_item();
			item5.setIsshow(false);
			item5.setResourceid(bgsourceid[5]);
			item5.setTitle("鲜花蓝天");
			items.add(item5);
		}
		if (THEMEID == R.style.titlebarstyle6) {
			Them_item item = new Them_item();
			item.setIsshow(false);
			item.setResourceid(bgsourceid[0]);
			item.setTitle("蓝色仙境");
			items.add(item);
			Them_item item1 = new Them_item();
			item1.setIsshow(false);
			item1.setResourceid(bgsourceid[1]);
			item1.setTitle("绿荫青青");
			items.add(item1);
			Them_item item2 = new Them_item();
			item2.setIsshow(false);
			item2.setResourceid(bgsourceid[2]);
			item2.setTitle("黄昏灼艳");
			items.add(item2);
			Them_item item3 = new Them_item();
			item3.setIsshow(false);
			item3.setResourceid(bgsourceid[3]);
			item3.setTitle("粉系花瓣");
			items.add(item3);
			Them_item item4 = new Them_item();
			item4.setIsshow(true);
			item4.setResourceid(bgsourceid[4]);
			item4.setTitle("天然碧海");
			items.add(item4);
			Them_item item5 = new Them_item();
			item5.setIsshow(false);
			item5.setResourceid(bgsourceid[5]);
			item5.setTitle("鲜花蓝天");
			items.add(item5);
		}
		// If the stored value matches none of the six styles, no branch runs, items stays empty
		// and the list shows no rows.
		if (THEMEID == R.style.titlebarstyle7) {
			Them_item item = new Them_item();
			item.setIsshow(false);
			item.setResourceid(bgsourceid[0]);
			item.setTitle("蓝色仙境");
			items.add(item);
			Them_item item1 = new Them_item();
			item1.setIsshow(false);
			item1.setResourceid(bgsourceid[1]);
			item1.setTitle("绿荫青青");
			items.add(item1);
			Them_item item2 = new Them_item();
			item2.setIsshow(false);
			item2.setResourceid(bgsourceid[2]);
			item2.setTitle("黄昏灼艳");
			items.add(item2);
			Them_item item3 = new Them_item();
			item3.setIsshow(false);
			item3.setResourceid(bgsourceid[3]);
			item3.setTitle("粉系花瓣");
			items.add(item3);
			Them_item item4 = new Them_item();
			item4.setIsshow(false);
			item4.setResourceid(bgsourceid[4]);
			item4.setTitle("天然碧海");
			items.add(item4);
			Them_item item5 = new Them_item();
			item5.setIsshow(true);
			item5.setResourceid(bgsourceid[5]);
			item5.setTitle("鲜花蓝天");
			items.add(item5);
		}
	}

	/**
	 * Holds the activity so that taps on a row's button can call showornotFocus; all row data
	 * comes from the enclosing items list.
	 */
	private class MenuListAdapter extends BaseAdapter {
		private ThemListActivity themListActivity;

		public MenuListAdapter(ThemListActivity themListActivity) {
			this.themListActivity = themListActivity;
		}

		@Override
		public int getCount() {
			// One row per entry in items, so the count is six after initUI adds any branch and
			// zero when no branch matched.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means no recycled row is available, so a new one is inflated and
			// its child views are cached in a ViewHolder tag. Recycled rows reuse the cached views
			// and skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.them_itembg, null);
				holder.imgMenu = (ImageView) convertView
						.findViewById(R.id.img_menu);
				holder.btnFocus = (Button) convertView
						.findViewById(R.id.btn_focus);
				holder.them_title = (TextView) convertView
						.findViewById(R.id.them_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Them_item item = items.get(position);
			// Every field is set again on each bind, because a recycled view may still show
			// another row's image, title and button state.
			holder.imgMenu.setImageResource(item.getResourceid());
			holder.them_title.setText(item.getTitle());
			// Selected rows show the addfocus background and all other rows show cacelfocus.
			if (item.isIsshow()) {
				holder.btnFocus.setBackgroundResource(R.drawable.addfocus);
			} else {
				holder.btnFocus.setBackgroundResource(R.drawable.cacelfocus);
			}
			final int index = position;
			// A new listener is attached on every bind so that a recycled view reports its current
			// position and not the one it was first created for.
			holder.btnFocus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					themListActivity.showornotFocus(index);
				}
			});
			return convertView;
		}
	}

	/**
	 * Makes row clickitem the only selected row and saves that choice. The changes apply to the
	 * list on screen at once, while the saved style is only read back through THEMEID the next
	 * time onCreate runs.
	 */
	public void showornotFocus(int clickitem) {
		// Set to true on every tap, even when the tapped row was already selected.
		sPreferences.edit().putBoolean("them_style_change", true).commit();
		// Clears every other row so that exactly one row stays flagged.
		for (int i = 0; i < items.size(); i++) {
			if (i == clickitem) {
				Them_item item = items.get(i);
				item.setIsshow(true);
			} else {
				Them_item item = items.get(i);
				item.setIsshow(false);
			}
		}
		// Redraws the visible rows so the focus buttons match the new flags.
		menuListAdapter.notifyDataSetChanged();
		// Maps the row index to a style, for example tapping row 4 saves R.style.titlebarstyle6
		// and tapping row 5 saves titlebarstyle7. Any index outside 0 to 5 leaves "them_style"
		// unchanged.
		if (clickitem == 0) {
			sPreferences.edit().putInt("them_style", R.style.titlebarstyle).commit();
		}else if (clickitem == 1) {			
			sPreferences.edit().putInt("them_style", R.style.titlebarstyle1).commit();
		}else if (clickitem == 2) {					
			sPreferences.edit().putInt("them_style", R.style.titlebarstyle2).commit();
		}else if (clickitem == 3) {					
			sPreferences.edit().putInt("them_style", R.style.titlebarstyle3).commit();
		}else if (clickitem == 4) {					
			sPreferences.edit().putInt("them_style", R.style.titlebarstyle6).commit();
		}else if (clickitem == 5) {					
			sPreferences.edit().putInt("them_style", R.style.titlebarstyle7).commit();
		}
		// Saves the raw row index next to the style id, so row 4 saves 4 here and titlebarstyle6
		// above. Each put uses its own edit and commit, so the three values are written one after
		// another.
		sPreferences.edit().putInt("them_number", clickitem).commit();
		Toast.makeText(this, "已更换新主题", Toast.LENGTH_LONG).show();
	}

	static class ViewHolder {
		TextView them_title;
		ImageView imgMenu;
		Button btnFocus;
	}

	/**
	 * Closes the screen from the title bar's left area. Calling overridePendingTransition right
	 * after finish replaces the default exit animation with a slide out to the right.
	 */
	private View.OnClickListener btnBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	};

	/**
	 * Saved style resource id read in onCreate; initUI compares it against the six title bar
	 * styles to decide which row starts selected.
	 */
	public int THEMEID;
	/**
	 * Handle to the "them" preferences file, opened in onCreate and written by showornotFocus.
	 */
	public SharedPreferences sPreferences;

}
