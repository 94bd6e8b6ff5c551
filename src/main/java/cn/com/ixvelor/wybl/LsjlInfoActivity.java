/*
 * Shows the handling details of one report as label and value lines, built from string entries in
 * the intent's bundle extra.
 */
package cn.com.ixvelor.wybl;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.main.TitleBar;
import cn.com.ixvelor.ssp.quzhou.R;

/**
 * 一条爆料的处理情况
 */
public class LsjlInfoActivity extends BaseActivity {

	/**
	 * Each pair is a bundle key and the label shown before its value, in display order.
	 */
	private static final String[][] FIELDS = {{"state", "处理状态"}, {"fqtype", "废弃类型"},
			{"fqreason", "废弃原因"}, {"msgresult", "处理结果"}, {"msgunit", "处理单位"},
			{"dealadvice", "处理意见"}, {"touserinfo", "回复"}};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar.show(this, R.layout.lsjl_info, "处理情况");
		// The intent must carry this bundle; the loop dereferences it without a check.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		StringBuilder text = new StringBuilder();
		for (String[] field : FIELDS) {
			// A missing key appends the word null, because StringBuilder writes null Strings that
			// way.
			text.append(field[1]).append("：").append(bundle.getString(field[0])).append('\n');
		}
		((TextView) findViewById(R.id.lsjl_info_text)).setText(text);
	}
}
