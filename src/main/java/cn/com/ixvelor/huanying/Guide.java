/*
 * Intro screen with a single button. The button sets "autologin" to true in the "login_user_info"
 * preferences, opens the main screen and finishes this one, so Back does not return here.
 */
package cn.com.ixvelor.huanying;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.ixvelor.main.MainAcitivity;
import cn.com.ixvelor.ssp.quzhou.R;

/**
 * 引导页：点击按钮后下次启动直接进入主页
 */
public class Guide extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit stores the flag synchronously before the next screen starts.
				getSharedPreferences("login_user_info", MODE_PRIVATE).edit().putBoolean("autologin", true).commit();
				startActivity(new Intent(Guide.this, MainAcitivity.class));
				finish();
			}
		});
	}
}
