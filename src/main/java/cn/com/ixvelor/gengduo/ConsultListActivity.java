/*
 * Sets the list layout and the title bar text; it fills no list and handles no clicks.
 */
package cn.com.ixvelor.gengduo;

import android.os.Bundle;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.main.TitleBar;
import cn.com.ixvelor.ssp.quzhou.R;

/**
 * 我要咨询
 */
public class ConsultListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar.show(this, R.layout.menulist_view, "我要咨询");
	}
}
