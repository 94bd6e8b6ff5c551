package cn.com.ixvelor.gengduo;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.ssp.quzhou.R;

/**
 * 选择工作热线：选中的号码存为 login_user_info/hotline
 */
public class MoreHotLineActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.menulist_view);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        ((TextView) findViewById(R.id.set_titleTextView)).setText("工作热线");
        findViewById(R.id.set_title_saveButton).setVisibility(View.GONE);
        findViewById(R.id.lefttitlebar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final String[] hotlines = getResources().getStringArray(R.array.hotlines);
        ListView list = (ListView) findViewById(R.id.main_listView);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, hotlines));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getSharedPreferences("login_user_info", MODE_PRIVATE).edit()
                        .putString("hotline", hotlines[position]).commit();
                finish();
            }
        });
    }
}
