/*
 * Checks the feedback text and shows a progress spinner. A background thread then sends the text,
 * with the logged-in user's calltel, to the "addAdvice" web call. The result comes back through a
 * Handler on the main thread. Success closes the screen; failure keeps the text so the user can
 * submit again.
 */
package cn.com.ixvelor.gengduo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.main.TitleBar;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.webservices.webservice;

/**
 * 意见反馈：把意见发送到服务器
 */
public class AdviceActivity extends BaseActivity {

	private EditText edtAdvice;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. A what of 1
	 * means success, and any other value means failure.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			findViewById(R.id.refresh_title_progressbar).setVisibility(View.GONE);
			if (msg.what == 1) {
				Toast.makeText(AdviceActivity.this, "提交成功，谢谢您的意见", Toast.LENGTH_LONG).show();
				finish();
			} else {
				Toast.makeText(AdviceActivity.this, "提交失败，请重试", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar.show(this, R.layout.modify_userinfo_view, "意见反馈");
		((TextView) findViewById(R.id.modify_textview)).setText("您的意见");
		edtAdvice = (EditText) findViewById(R.id.modify_edittext);
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String content = edtAdvice.getText().toString();
				// Only an exactly empty string is refused; whitespace-only text is sent.
				if ("".equals(content)) {
					Toast.makeText(AdviceActivity.this, "意见内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				findViewById(R.id.refresh_title_progressbar).setVisibility(View.VISIBLE);
				// Read on the main thread before the worker starts, then captured as a final value
				// by the thread.
				final String calltel = SspApplication.getInstance().getLoginUser().getCalltel();
				new Thread() {
					public void run() {
						webservice service = new webservice(AdviceActivity.this);
						boolean flag = service.callFromweb("addAdvice",
								new String[]{"calltel", "content"}, new String[]{calltel, content});
						// Success needs both a successful call and a response text of exactly
						// "success".
						handler.sendEmptyMessage(flag && "success".equals(service.getXmlString()) ? 1 : 0);
					}
				}.start();
			}
		});
	}
}
