/*
 * Tracks a downward drag that begins with the list at its top. On release past a dp threshold it
 * calls the refresh listener once, until onRefreshComplete clears the busy flag. The view
 * registers itself as its own scroll listener and calls loadMore whenever scrolling stops with the
 * last row visible, so a later setOnScrollListener call would replace this.
 */
package fensaro.panzhou.xg.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新、滚动到底部加载更多的列表
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void loadMore();
	}

	// 下拉超过该距离(dp)时刷新
	private static final float PULL_DISTANCE_DP = 60f;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private boolean mRefreshing = false;
	/**
	 * -1 means the current gesture did not start at the top, which blocks a refresh on release.
	 */
	private float mDownY = -1;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
	}

	/**
	 * True when row 0 is shown with its top not above the padding. An empty list also counts as at
	 * the top.
	 */
	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	// 按下落在可点击的行上时列表收不到 ACTION_DOWN，在这里记下起点
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = atTop() ? ev.getY() : -1;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// The threshold is in pixels after conversion: at density 2 the drag must exceed 120
			// px.
			if (mDownY >= 0 && !mRefreshing && mRefreshListener != null
					&& ev.getY() - mDownY > DpUtil.dip2px(getContext(), PULL_DISTANCE_DP)) {
				mRefreshing = true;
				mRefreshListener.onRefresh();
			}
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mLoadMoreListener != null
				&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			mLoadMoreListener.loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
