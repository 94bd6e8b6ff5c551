/*
 * Builds one ImageView page per URL from the intent and pages them with MediaPagerAdapter,
 * starting at the requested index. Tapping a page opens ImageZoom for that page's URL.
 */
package cn.com.ixvelor.qwbl.loadbigpic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.com.ixvelor.news.detail.MediaPagerAdapter;
import cn.com.ixvelor.qwbl.ImageZoom;
import cn.com.ixvelor.ssp.quzhou.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏翻看图片(image_urls)，从第 image_index 张开始；点击图片放大查看
 */
public class ImagePagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_pager);
		List<View> pages = new ArrayList<View>();
		// The intent must carry the image_urls list; the loop has no null check.
		for (final String url : getIntent().getStringArrayListExtra("image_urls")) {
			ImageView image = new ImageView(this);
			// Loading is asynchronous through the image loader singleton, which must already have
			// been initialized.
			ImageLoader.getInstance().displayImage(url, image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each listener captures its own loop URL, so every page zooms its own image.
					startActivity(new Intent(ImagePagerActivity.this, ImageZoom.class).putExtra("ImageUrl", url));
				}
			});
			pages.add(image);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new MediaPagerAdapter(pages));
		// Defaults to the first page. ViewPager clamps an index past either end to the nearest
		// valid page.
		pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}
}
