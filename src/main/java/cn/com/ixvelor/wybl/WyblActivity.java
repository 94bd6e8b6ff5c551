package cn.com.ixvelor.wybl;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.ixvelor.ssp.quzhou.R;

/**
 * 我来爆料：“我要爆料”和“历史记录”两页
 */
public class WyblActivity extends FragmentActivity implements WyblFragment.OnRefrushListListener {

    private WyblFragment wyblFragment;
    private LsjlFragment lsjlFragment;
    private TextView tabWybl;
    private TextView tabLsjl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getSharedPreferences("them", MODE_PRIVATE).getInt("them_style", R.style.titlebarstyle));
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.tabs_view);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        ((TextView) findViewById(R.id.set_titleTextView)).setText("我来爆料");
        findViewById(R.id.set_title_saveButton).setVisibility(View.GONE);
        findViewById(R.id.lefttitlebar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabWybl = (TextView) findViewById(R.id.tab_first);
        tabLsjl = (TextView) findViewById(R.id.tab_second);
        tabWybl.setText("我要爆料");
        tabLsjl.setText("历史记录");
        wyblFragment = new WyblFragment();
        lsjlFragment = new LsjlFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.tab_content, wyblFragment)
                .add(R.id.tab_content, lsjlFragment).hide(lsjlFragment).commit();
        tabWybl.setSelected(true);
        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean first = v == tabWybl;
                tabWybl.setSelected(first);
                tabLsjl.setSelected(!first);
                getSupportFragmentManager().beginTransaction().show(first ? wyblFragment : lsjlFragment)
                        .hide(first ? lsjlFragment : wyblFragment).commit();
            }
        };
        tabWybl.setOnClickListener(tabClick);
        tabLsjl.setOnClickListener(tabClick);
    }

    /**
     * 上报后刷新历史记录
     */
    @Override
    public void OnRefrushlist() {
        if (lsjlFragment.getView() != null) {
            lsjlFragment.initListView();
        }
    }
}
