/*
 * Loads the top-to-bottom and bottom-to-top slide animations from resources, using the context
 * given at construction.
 */
package cn.com.ixvelor.animation;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.com.ixvelor.ssp.quzhou.R;

public class AnimationGroup {
    private Animation t2bAnimation;// 由上向下动画
    private Animation b2tAnimation;// 由下向上动画
    private Context mContext;

    public AnimationGroup(Context context) {
        this.mContext = context;
    }

    /**
     * 获取由上到下动画
     */
    public Animation getT2bAnimation() {
        // Each call loads a new Animation object, so two views never share one; the field only
        // remembers the latest load.
        t2bAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.top_to_bottom);
        return t2bAnimation;
    }

    /**
     * 获取由下到上动画
     */
    public Animation getB2tAnimation() {
        b2tAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.bottom_to_top);
        return b2tAnimation;
    }
}
