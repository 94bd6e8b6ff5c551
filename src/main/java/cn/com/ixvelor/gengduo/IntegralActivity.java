/*
 * Shows the logged-in user's points. A worker thread calls "getUserIntegral" with the user's
 * calltel and posts the response text, or an error text, to a Handler. The Handler hides the
 * spinner and puts that text in the view.
 */
package cn.com.ixvelor.gengduo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.main.TitleBar;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.webservices.webservice;

/**
 * 我的积分：从服务器取登录用户的积分
 */
public class IntegralActivity extends BaseActivity {

	private TextView txtIntegral;

	/**
	 * Runs on the main thread; msg.obj is always a String here.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			findViewById(R.id.refresh_title_progressbar).setVisibility(View.GONE);
			txtIntegral.setText((String) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar.show(this, R.layout.integral_view, "我的积分");
		txtIntegral = (TextView) findViewById(R.id.txt_integral);
		findViewById(R.id.refresh_title_progressbar).setVisibility(View.VISIBLE);
		// Read on the main thread and captured by the worker.
		final String calltel = SspApplication.getInstance().getLoginUser().getCalltel();
		new Thread() {
			public void run() {
				webservice service = new webservice(IntegralActivity.this);
				boolean flag = service.callFromweb("getUserIntegral",
						new String[]{"calltel"}, new String[]{calltel});
				String score = service.getXmlString();
				// A failed call or an empty response shows the error text instead of a blank view.
				handler.obtainMessage(0, flag && !"".equals(score) ? score : "积分获取异常").sendToTarget();
			}
		}.start();
	}
}
