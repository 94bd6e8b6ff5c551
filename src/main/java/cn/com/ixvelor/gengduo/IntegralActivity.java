package cn.com.ixvelor.gengduo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.appcontext.SspApplication;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.webservices.webservice;

/**
 * 我的积分：从服务器取登录用户的积分
 */
public class IntegralActivity extends BaseActivity {

    private TextView txtIntegral;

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
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.integral_view);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        ((TextView) findViewById(R.id.set_titleTextView)).setText("我的积分");
        findViewById(R.id.set_title_saveButton).setVisibility(View.GONE);
        findViewById(R.id.lefttitlebar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtIntegral = (TextView) findViewById(R.id.txt_integral);
        findViewById(R.id.refresh_title_progressbar).setVisibility(View.VISIBLE);
        final String calltel = SspApplication.getInstance().getLoginUser().getCalltel();
        new Thread() {
            public void run() {
                webservice service = new webservice(IntegralActivity.this);
                boolean flag = service.callFromweb("getUserIntegral",
                        new String[]{"calltel"}, new String[]{calltel});
                String score = service.getXmlString();
                handler.obtainMessage(0, flag && !"".equals(score) ? score : "积分获取异常").sendToTarget();
            }
        }.start();
    }
}
