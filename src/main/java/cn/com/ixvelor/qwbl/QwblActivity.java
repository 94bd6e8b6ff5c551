/*
 * Sets up a two-tab screen, with a shared list and a personal list, and turns three title-bar
 * buttons into launchers. The add button opens the posting screen for a result. The other two open
 * the recording screen and a list screen. When the posting screen returns, the result is forwarded
 * to both tab fragments so each can reload.
 */
package cn.com.ixvelor.qwbl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import cn.com.ixvelor.main.TabsActivity;
import cn.com.ixvelor.ssp.quzhou.R;

/**
 * 衢城趣事：“全部”和“我的”两页，标题栏有发布、录音分享和列表按钮
 */
public class QwblActivity extends TabsActivity {

	/**
	 * The fragments are created once with the activity so the same instances given to initTabs
	 * also receive forwarded results below.
	 */
	private final AllFragment allFragment = new AllFragment();
	private final MyFragment myFragment = new MyFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs("衢城趣事", "全部", allFragment, "我的", myFragment);
		// The title bar's own button ids are reused; each gets a new icon and is made visible,
		// since these buttons are not shown by default here.
		ImageButton add = (ImageButton) findViewById(R.id.set_title_cancelButton);
		add.setImageResource(R.drawable.ic_input_add_1);
		add.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 11 must match the check in onActivityResult, or the fragments are
				// never told a post finished.
				startActivityForResult(new Intent(QwblActivity.this, AddBlActivity.class), 11);
			}
		});
		ImageButton record = (ImageButton) findViewById(R.id.set_title_bButton);
		record.setImageResource(R.drawable.title_record);
		record.setVisibility(View.VISIBLE);
		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(QwblActivity.this, Qwbl_luyin_Activity.class));
			}
		});
		ImageButton list = (ImageButton) findViewById(R.id.set_title_saveButton);
		list.setImageResource(R.drawable.title_search);
		list.setVisibility(View.VISIBLE);
		list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(QwblActivity.this, WlblActivity.class));
			}
		});
	}

	/**
	 * 发布返回后两页都刷新
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for code 11 are forwarded, and both fragments get the same result and data.
		if (requestCode == 11) {
			allFragment.onActivityResult(requestCode, resultCode, data);
			myFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}
