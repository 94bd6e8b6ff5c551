/*
 * Shows the list of laws: onCreate shows a progress bar and starts a worker thread that calls the
 * web service's getLawsList and parses its reply as JSON into the laws array, then signals the
 * handler. The handler hides the bar and either fills the list with the names or shows an error
 * toast when the call or the parse failed. The laws field is shared by the worker, the handler and
 * the item listener; tapping a row passes that array entry to the detail screen.
 */
package cn.com.ixvelor.zcfg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.main.TitleBar;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.webservices.webservice;
import cn.com.ixvelor.zcfg.bean.Ssp_LawsSubdivision;
import cn.com.ixvelor.zcfg.detail.PolicyLawsDetailActivity;

import com.google.gson.Gson;

/**
 * 法律法规列表
 */
public class PolicyLawsActivity extends BaseActivity {

	private ListView listView;
	private Ssp_LawsSubdivision[] laws;

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * touch views.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			findViewById(R.id.refresh_title_progressbar).setVisibility(View.GONE);
			if (laws == null) {
				Toast.makeText(PolicyLawsActivity.this, "数据加载错误", Toast.LENGTH_SHORT).show();
				return;
			}
			// Names are built in array order, so a list position indexes laws directly in the
			// click listener; an empty array gives an empty list and no toast.
			String[] names = new String[laws.length];
			for (int i = 0; i < laws.length; i++) {
				names[i] = laws[i].getName();
			}
			listView.setAdapter(new ArrayAdapter<String>(PolicyLawsActivity.this, android.R.layout.simple_list_item_1, names));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar.show(this, R.layout.menulist_view, getString(R.string.zcfg_title));
		listView = (ListView) findViewById(R.id.main_listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle b = new Bundle();
				b.putSerializable("subdivision", laws[position]);
				Intent it = new Intent(PolicyLawsActivity.this, PolicyLawsDetailActivity.class);
				it.putExtra("bundle", b);
				startActivity(it);
			}
		});
		findViewById(R.id.refresh_title_progressbar).setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				webservice service = new webservice(PolicyLawsActivity.this);
				if (service.callFromweb("getLawsList", new String[0], new String[0])) {
					try {
						laws = new Gson().fromJson(service.getXmlString(), Ssp_LawsSubdivision[].class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
}
