package cn.com.ixvelor.gengduo;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.ssp.quzhou.R;

/**
 * 我要咨询
 */
public class ConsultListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.menulist_view);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        ((TextView) findViewById(R.id.set_titleTextView)).setText("我要咨询");
        findViewById(R.id.set_title_saveButton).setVisibility(View.GONE);
        findViewById(R.id.lefttitlebar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
