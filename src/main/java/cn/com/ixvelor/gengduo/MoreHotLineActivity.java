/*
 * Lists hotline strings from an array resource. Tapping one saves it under "hotline" in the
 * "login_user_info" preferences and closes the screen, so any screen that reads that key sees the
 * choice.
 */
package cn.com.ixvelor.gengduo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.main.TitleBar;
import cn.com.ixvelor.ssp.quzhou.R;

/**
 * 选择工作热线：选中的号码存为 login_user_info/hotline
 */
public class MoreHotLineActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar.show(this, R.layout.menulist_view, "工作热线");
		// Final so the click listener can index it. A list position maps straight to an array
		// index because the adapter shows the array in order.
		final String[] hotlines = getResources().getStringArray(R.array.hotlines);
		ListView list = (ListView) findViewById(R.id.main_listView);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, hotlines));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// commit writes synchronously before finish, so the value is already stored when
				// the previous screen resumes.
				getSharedPreferences("login_user_info", MODE_PRIVATE).edit()
						.putString("hotline", hotlines[position]).commit();
				finish();
			}
		});
	}
}
