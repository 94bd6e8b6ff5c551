/*
 * Sets up a two-tab screen, a reporting form and a history list. It listens for the form's refresh
 * callback so the history tab reloads after a report is sent.
 */
package cn.com.ixvelor.wybl;

import android.os.Bundle;

import cn.com.ixvelor.main.TabsActivity;

/**
 * 我来爆料：“我要爆料”和“历史记录”两页
 */
public class WyblActivity extends TabsActivity implements WyblFragment.OnRefrushListListener {

	/**
	 * Kept in a field so the refresh callback can reach the same instance that initTabs shows.
	 */
	private final LsjlFragment lsjlFragment = new LsjlFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs("我来爆料", "我要爆料", new WyblFragment(), "历史记录", lsjlFragment);
	}

	/**
	 * 上报后刷新历史记录
	 */
	@Override
	public void OnRefrushlist() {
		// getView is null until the history tab has built its view; it is then skipped, and that
		// tab's own setup loads the list.
		if (lsjlFragment.getView() != null) {
			lsjlFragment.initListView();
		}
	}
}
