/*
 * News list for the type passed in the "type" extra. A worker thread calls "getNewsList" with that
 * type, parses the JSON response into the news array with Gson, and signals the Handler. The
 * Handler hides the spinner and lists each title with its time, or shows a load-error toast if
 * news is still null. Tapping a row opens the detail screen with that item's id and the same type.
 */
package cn.com.ixvelor.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.main.TitleBar;
import cn.com.ixvelor.news.data.Ssp_newsnotes;
import cn.com.ixvelor.news.detail.NewsDetailActivity;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.webservices.webservice;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 新闻列表：城市动态(type=cgdt)、便民公告(type=bmgg)，最新的在前
 */
public class NewsActivity extends BaseActivity {

	private String type;
	private ListView listView;
	/**
	 * Stays null if the call fails or parsing throws; the handler checks for this.
	 */
	private Ssp_newsnotes[] news;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			findViewById(R.id.refresh_title_progressbar).setVisibility(View.GONE);
			if (news == null) {
				Toast.makeText(NewsActivity.this, "数据加载错误", Toast.LENGTH_SHORT).show();
				return;
			}
			List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			for (Ssp_newsnotes n : news) {
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("title", n.getTitle());
				item.put("time", format.format(new Date(n.getCreatetime())));
				items.add(item);
			}
			listView.setAdapter(new SimpleAdapter(NewsActivity.this, items, android.R.layout.simple_list_item_2,
					new String[]{"title", "time"}, new int[]{android.R.id.text1, android.R.id.text2}));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getStringExtra("type");
		// Any type other than "bmgg" gets the cgdt title.
		TitleBar.show(this, R.layout.menulist_view, getString("bmgg".equals(type) ? R.string.bmgg_title : R.string.cgdt_title));
		listView = (ListView) findViewById(R.id.main_listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(NewsActivity.this, NewsDetailActivity.class);
				// Positions index news directly because the adapter was built from the array in
				// order.
				it.putExtra("id", news[position].getId());
				it.putExtra("type", type);
				startActivity(it);
			}
		});
		findViewById(R.id.refresh_title_progressbar).setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				webservice service = new webservice(NewsActivity.this);
				if (service.callFromweb("getNewsList", new String[]{"type"}, new String[]{type})) {
					try {
						// A parse error is only logged. news stays as it was, null on first load,
						// so the handler shows the error toast.
						news = new Gson().fromJson(service.getXmlString(), Ssp_newsnotes[].class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Sent on both success and failure, so the spinner is always hidden.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
}
