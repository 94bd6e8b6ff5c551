/*
 * Vertical layout that puts a header text view above its content and runs pull-to-refresh.
 * startsPull decides when a downward drag on a list at its top becomes a pull. While pulling, the
 * header grows with half the finger distance. Releasing at or past the threshold starts loading,
 * shows the refreshing text and calls the listener once. The header stays open until
 * didActionFinished, and no new pull can start while loading.
 */
package cn.com.ixvelor.kuozhan.pullDownView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新：包着列表，列表在顶部时下拉超过一定距离再松开，就进入“正在刷新”并通知监听者，
 * 直到 didActionFinished 结束
 */
public class PullDownView extends LinearLayout {

	public interface onPullDownViewUpdateListener {
		void onPullDownViewUpdate();
	}

	private final TextView header;
	/**
	 * 60 dp in pixels. It is both the release distance and the header height while loading.
	 */
	private final int threshold;
	private final int touchSlop;
	private onPullDownViewUpdateListener listener;
	private String updateDate = "";
	private boolean loading;
	private float downY;
	/**
	 * True from the move that starts a pull until the finger lifts or a new down arrives.
	 */
	private boolean pulling;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(0xFF616161);
		// Added in the constructor, so it is child 0 and any inflated content comes after it;
		// listAtTop looks for the list at index 1.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setUpdateHandle(onPullDownViewUpdateListener listener) {
		this.listener = listener;
	}

	public void setUpdateDate(Date date) {
		updateDate = "最后更新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/** 进入“正在刷新”状态(首次加载) */
	public void setPulldownBeginLoading() {
		loading = true;
		showHeader(threshold, "正在刷新...");
	}

	/** 结束刷新，收起头部 */
	public void didActionFinished(Date date) {
		setUpdateDate(date);
		loading = false;
		showHeader(0, "");
	}

	private void showHeader(int height, String text) {
		// A collapsed header gets empty text; otherwise the status line is followed by the last
		// update time.
		header.setText(height == 0 ? "" : text + "\n" + updateDate);
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	private boolean listAtTop() {
		// With no list to check, the content counts as being at the top, so a pull can start.
		if (getChildCount() < 2 || !(getChildAt(1) instanceof AbsListView)) {
			return true;
		}
		AbsListView list = (AbsListView) getChildAt(1);
		// At the top when the list is empty, or when the first item is the first visible one and
		// its top has not scrolled above the padding.
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	/** Starts a pull when the list is at its top and the finger moves down past the slop. */
	private boolean startsPull(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !pulling && !loading
				&& ev.getY() - downY > touchSlop && listAtTop()) {
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once pulling is true, intercepting sends the rest of the gesture to onTouchEvent here
		// instead of to the list.
		return startsPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		startsPull(ev);
		// The header height is half the finger travel. A 300-pixel drag gives 150, which at
		// density 2 already passes the 120-pixel threshold and shows the release text.
		int distance = (int) (ev.getY() - downY) / 2;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Accepting the down keeps the later events of the gesture coming here when no
				// child took them.
				return true;
			case MotionEvent.ACTION_MOVE:
				if (pulling) {
					showHeader(Math.max(0, distance), distance >= threshold ? "松开刷新" : "下拉刷新");
				}
				return true;
			case MotionEvent.ACTION_UP:
				// A pull released short of the threshold, or with no listener, goes to the else
				// branch and collapses the header unless a refresh is running.
				if (pulling && distance >= threshold && listener != null) {
					loading = true;
					showHeader(threshold, "正在刷新...");
					listener.onPullDownViewUpdate();
				} else if (!loading) {
					showHeader(0, "");
				}
				pulling = false;
				return true;
			default:
				return pulling;
		}
	}
}
