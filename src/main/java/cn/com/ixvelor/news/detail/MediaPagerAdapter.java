package cn.com.ixvelor.news.detail;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 新闻图片的翻页适配器，页面来自 NewsDetailActivity.medias
 */
public class MediaPagerAdapter extends PagerAdapter {

    private final NewsDetailActivity activity;

    public MediaPagerAdapter(NewsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.medias.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = activity.medias.get(position);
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
