/*
 * Grid that asks to be as tall as all its rows. Inside a scrolling parent it shows every item
 * instead of scrolling itself.
 */
package cn.com.ixvelor.kuozhan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表行里的GridView：按全部内容的高度显示，自身不滚动
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size lets GridView measure every row. The shift by 2 keeps the
		// size within the bits a measure spec uses for size, since its top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
