/*
 * Static helper that gives an activity a custom title bar, sets its title text and makes the left
 * title-bar view finish the activity.
 */
package cn.com.ixvelor.main;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.ixvelor.ssp.quzhou.R;

/**
 * 自定义标题栏(titlebar)
 */
public final class TitleBar {

	private TitleBar() {
	}

	/**
	 * 设置界面内容和标题栏：显示标题，点击左侧返回关闭界面
	 */
	public static void show(final Activity activity, int layout, CharSequence title) {
		// The window feature must be requested before setContentView, or the platform throws.
		// setFeatureInt then installs the title layout.
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		activity.setContentView(layout);
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		((TextView) activity.findViewById(R.id.set_titleTextView)).setText(title);
		activity.findViewById(R.id.lefttitlebar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
}
