/*
 * Pages a fixed list of ready-made views, one view per page, with each view serving as its own
 * page key.
 */
package cn.com.ixvelor.news.detail;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片翻页适配器，每页一个View(新闻的图片页为 NewsDetailActivity.medias)
 */
public class MediaPagerAdapter extends PagerAdapter {

	private final List<View> pages;

	/**
	 * Shows the activity's medias list itself, not a copy, so later changes to that list need
	 * notifyDataSetChanged before the pager sees them.
	 */
	public MediaPagerAdapter(NewsDetailActivity activity) {
		this(activity.medias);
	}

	public MediaPagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The view is attached here and detached in destroyItem. Because the returned key is the
		// view itself, isViewFromObject can compare by identity.
		View page = pages.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
