/*
 * Base for screens with two fragment tabs. onCreate applies the saved theme and the tab layout,
 * then a subclass calls initTabs with the title, the tab labels and the two fragments. Both
 * fragments are added at once, with the second hidden. Tab clicks show one fragment and hide the
 * other, so each keeps its state across switches.
 */
package cn.com.ixvelor.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.com.ixvelor.ssp.quzhou.R;

/**
 * 两页(Fragment)的界面：主题与标题栏同 BaseActivity，两个页签切换显示，两页各只添加一次
 */
public abstract class TabsActivity extends FragmentActivity {

	private TextView tabFirst;
	private TextView tabSecond;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so that views created afterwards use it; the
		// default is titlebarstyle.
		setTheme(getSharedPreferences("them", MODE_PRIVATE).getInt("them_style", R.style.titlebarstyle));
		super.onCreate(savedInstanceState);
		TitleBar.show(this, R.layout.tabs_view, "");
		tabFirst = (TextView) findViewById(R.id.tab_first);
		tabSecond = (TextView) findViewById(R.id.tab_second);
	}

	protected void initTabs(String title, String firstName, final Fragment first, String secondName,
							final Fragment second) {
		((TextView) findViewById(R.id.set_titleTextView)).setText(title);
		tabFirst.setText(firstName);
		tabSecond.setText(secondName);
		// One transaction adds both fragments to the same container and hides the second, so the
		// first tab shows at start.
		getSupportFragmentManager().beginTransaction().add(R.id.tab_content, first)
				.add(R.id.tab_content, second).hide(second).commit();
		tabFirst.setSelected(true);
		View.OnClickListener tabClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves both tabs. The clicked view decides which label is selected
				// and which fragment shows.
				boolean isFirst = v == tabFirst;
				tabFirst.setSelected(isFirst);
				tabSecond.setSelected(!isFirst);
				getSupportFragmentManager().beginTransaction().show(isFirst ? first : second)
						.hide(isFirst ? second : first).commit();
			}
		};
		tabFirst.setOnClickListener(tabClick);
		tabSecond.setOnClickListener(tabClick);
	}
}
