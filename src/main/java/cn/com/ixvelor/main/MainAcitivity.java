/*
 * Builds a grid from the fixed text and Imageesrcid arrays. Each function shows unless its
 * preference in "main_menu_is_show" is false, and the last entry always shows. shown maps grid
 * positions back to indices in text, and open turns that index into a screen or a "not yet open"
 * toast. onResume recreates the screen after a theme change, or rebuilds the grid after a menu
 * change, clearing the flag first. A result from the settings screen can close this screen.
 */
package cn.com.ixvelor.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.com.ixvelor.BaseActivity;
import cn.com.ixvelor.bmfw.Lbs_pserviceActivity;
import cn.com.ixvelor.gengduo.SettingActivity;
import cn.com.ixvelor.news.NewsActivity;
import cn.com.ixvelor.qwbl.QwblActivity;
import cn.com.ixvelor.ssp.quzhou.R;
import cn.com.ixvelor.wybl.WyblActivity;
import cn.com.ixvelor.zcfg.PolicyLawsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主页：功能宫格
 */
public class MainAcitivity extends BaseActivity {

	/**
	 * Must stay parallel to Imageesrcid and to the cases in open. Index 14 is the last entry,
	 * which always shows.
	 */
	public static String[] text = {"便民服务", "我来爆料", "找找车位", "我要骑车", "找公交车",
			"找找公厕", "机构分布", "城市动态", "衢城趣事", "预警预告", "每日一题", "法律法规",
			"便民公告", "我要咨询", "更多"};
	/**
	 * Same order and length as text; entry i is the icon for text[i].
	 */
	public static int[] Imageesrcid = {R.drawable.icon_bmfw, R.drawable.icon_wlbl,
			R.drawable.icon_zzcw, R.drawable.icon_wyqc, R.drawable.icon_zgjc, R.drawable.icon_zzgc,
			R.drawable.icon_jgfb, R.drawable.icon_csdt, R.drawable.icon_qcqs, R.drawable.icon_yjyg,
			R.drawable.icon_mryt, R.drawable.icon_flfg, R.drawable.icon_bmgg, R.drawable.icon_wyzx,
			R.drawable.icon_more};
	/** 主题序号对应的主页背景 */
	private static final int[] BACKGROUNDS = {R.drawable.mainbg, R.drawable.mainbg2,
			R.drawable.mainbg3, R.drawable.mainbg4, R.drawable.mainbg7, R.drawable.mainbg8};

	private GridView gridView;
	private SharedPreferences menuSp;
	/** 显示的功能在text中的序号 */
	private final List<Integer> shown = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar.show(this, R.layout.main, getString(R.string.app_name));
		findViewById(R.id.lefttitlebar).setVisibility(View.INVISIBLE);
		menuSp = getSharedPreferences("main_menu_is_show", MODE_PRIVATE);
		gridView = (GridView) findViewById(R.id.main_grid);
		// THEMNUM must be within 0..5 to index the six backgrounds.
		gridView.setBackgroundResource(BACKGROUNDS[THEMNUM]);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts only the visible items, so shown turns it back into an index in
				// text.
				open(shown.get(position));
			}
		});
		initGrid();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences them = getSharedPreferences("them", MODE_PRIVATE);
		if (them.getBoolean("them_style_change", false)) {
			// The flag is cleared before recreate, so the new instance does not recreate again in
			// its own onResume.
			them.edit().putBoolean("them_style_change", false).commit();
			recreate();
		} else if (menuSp.getBoolean("main_menu_issort", false)) {
			menuSp.edit().putBoolean("main_menu_issort", false).commit();
			// Rebuilds the grid so changes made in settings appear without restarting the screen.
			initGrid();
		}
	}

	/**
	 * 按设置显示功能，最后的“更多”总是显示
	 */
	private void initGrid() {
		// shown is rebuilt together with the adapter, so positions and indices stay in step.
		shown.clear();
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < text.length; i++) {
			// Keys are "main_menu_number:" plus the label, and a missing key counts as shown. If
			// only "找找车位" (index 2) is hidden, grid position 2 maps to index 3.
			if (i == text.length - 1 || menuSp.getBoolean("main_menu_number:" + text[i], true)) {
				shown.add(i);
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("img", Imageesrcid[i]);
				item.put("text", text[i]);
				items.add(item);
			}
		}
		gridView.setAdapter(new SimpleAdapter(this, items, R.layout.main_grid_item,
				new String[]{"img", "text"}, new int[]{R.id.main_item_img, R.id.main_item_text}));
	}

	private void open(int index) {
		switch (index) {
			case 0:
				startActivity(new Intent(this, Lbs_pserviceActivity.class));
				break;
			case 1:
				startActivity(new Intent(this, WyblActivity.class));
				break;
			case 7:
				startActivity(new Intent(this, NewsActivity.class).putExtra("type", "cgdt"));
				break;
			case 8:
				startActivity(new Intent(this, QwblActivity.class));
				break;
			case 11:
				startActivity(new Intent(this, PolicyLawsActivity.class));
				break;
			case 12:
				startActivity(new Intent(this, NewsActivity.class).putExtra("type", "bmgg"));
				break;
			case 14:
				startActivityForResult(new Intent(this, SettingActivity.class), 0);
				break;
			// Indices without a case, such as 2, get a toast that names the function.
			default:
				Toast.makeText(this, "“" + text[index] + "”功能暂未开放", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code counts; only the result code is checked.
		if (resultCode == SettingActivity.EXIST_SYSTEM) {
			finish();
		}
	}
}
