/*
 * A small state machine drives the view. A pull can start only from IDLE, and becomes PULL_DOWN or
 * PULL_UP once the finger passes the touch slop towards an open end whose listener is set. On
 * release it either becomes HEADER_REFRESHING or FOOTER_REFRESHING and calls that listener, or
 * drops back to IDLE. All feedback is given by resizing plain TextViews placed above and below the
 * list, and no new pull starts until the caller ends a refresh with the matching complete method.
 */
package com.drarerel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical LinearLayout around one AdapterView from XML. Pulling down at the top of the list
 * (up at the bottom) past a threshold starts a header (footer) refresh, shown until the matching
 * complete call.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int IDLE = 0;
	private static final int PULL_DOWN = 1;// 正在下拉
	private static final int PULL_UP = 2;// 正在上拉
	private static final int HEADER_REFRESHING = 3;
	private static final int FOOTER_REFRESHING = 4;
	private int mState = IDLE;
	private AdapterView<?> mAdapterView;
	private TextView mHeaderView, mFooterView;
	/**
	 * Set in init as 60 dp converted to pixels, for example 120 px at density 2.
	 */
	private int mRefreshHeight;// 触发刷新的距离，也是刷新时头尾的高度
	private int mTouchSlop;
	private float mDownY;
	private int mPull;// 当前拉出的高度
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}
	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context) {
		setOrientation(VERTICAL);
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = new TextView(context);
		mFooterView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mFooterView.setGravity(Gravity.CENTER);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				// With no AdapterView child the field stays null and startPull never begins a
				// pull; with several, the last one found is used.
				mAdapterView = (AdapterView<?>) getChildAt(i);
				// The list takes the room left by the header and footer.
				LayoutParams lp = (LayoutParams) mAdapterView.getLayoutParams();
				lp.height = 0;
				lp.weight = 1;
			}
		}
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}
	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}
	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}
	private boolean isAtTop() {
		View first = mAdapterView.getChildAt(0);
		// An empty list counts as being at both ends, so either pull may start when there are no
		// rows.
		return first == null || (mAdapterView.getFirstVisiblePosition() == 0
				&& first.getTop() >= mAdapterView.getPaddingTop());
	}
	private boolean isAtBottom() {
		View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		// The pixel check matters when the last row is visible but cut off: the footer pull waits
		// until that row is fully shown.
		return last == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom());
	}
	/**
	 * Starts a pull when idle and the finger has moved past the slop towards an open end.
	 */
	private boolean startPull(float y) {
		float dy = y - mDownY;
		// Moves within the slop stay with the list, so taps and short scrolls still reach it.
		if (mState != IDLE || mAdapterView == null || Math.abs(dy) <= mTouchSlop) {
			return false;
		}
		if (dy > 0 && mOnHeaderRefreshListener != null && isAtTop()) {
			mState = PULL_DOWN;
		} else if (dy < 0 && mOnFooterRefreshListener != null && isAtBottom()) {
			mState = PULL_UP;
		}
		// A wrong direction, a closed end or a missing listener leaves the state at IDLE, so false
		// is returned and the list keeps the gesture.
		return mState != IDLE;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// The down must be recorded here, because onTouchEvent sees it only when no child took it.
		// Once a move starts a pull, returning true sends the rest of the gesture to onTouchEvent.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			return startPull(e.getY());
		}
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			startPull(e.getY());
			// 拉动距离减半显示
			mPull = (int) Math.max(0, (mState == PULL_DOWN ? 1 : -1) * (e.getY() - mDownY) / 2);
			// Example: 300 px of downward travel in PULL_DOWN gives mPull 150, past a 120 px
			// threshold, so the header is 150 px tall and shows the release prompt. In IDLE or a
			// refreshing state nothing is resized.
			if (mState == PULL_DOWN) {
				mHeaderView.setText(mPull >= mRefreshHeight ? "松开刷新" : "下拉刷新");
				setHeight(mHeaderView, mPull);
			} else if (mState == PULL_UP) {
				mFooterView.setText(mPull >= mRefreshHeight ? "松开加载更多" : "上拉加载更多");
				setHeight(mFooterView, mPull);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never refreshes, even past the threshold, and a release during a refresh
			// changes nothing.
			boolean fire = e.getAction() == MotionEvent.ACTION_UP && mPull >= mRefreshHeight;
			mPull = 0;
			if (mState == PULL_DOWN) {
				if (fire) {
					mState = HEADER_REFRESHING;
					mHeaderView.setText("正在刷新…");
					setHeight(mHeaderView, mRefreshHeight);
					// The state is set before the listener runs, so a listener that completes at
					// once finds HEADER_REFRESHING and its call takes effect.
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				} else {
					mState = IDLE;
					setHeight(mHeaderView, 0);
				}
			} else if (mState == PULL_UP) {
				if (fire) {
					mState = FOOTER_REFRESHING;
					mFooterView.setText("正在加载…");
					setHeight(mFooterView, mRefreshHeight);
					mOnFooterRefreshListener.onFooterRefresh(this);
				} else {
					mState = IDLE;
					setHeight(mFooterView, 0);
				}
			}
			break;
		}
		return true;
	}
	private void setHeight(View v, int h) {
		// Needs LinearLayout params already attached, which the header and footer get in
		// onFinishInflate.
		LayoutParams lp = (LayoutParams) v.getLayoutParams();
		lp.height = h;
		v.setLayoutParams(lp);
	}
	/**
	 * Ends a header refresh; does nothing unless one is running.
	 */
	public void onHeaderRefreshComplete() {
		if (mState == HEADER_REFRESHING) {
			mState = IDLE;
			setHeight(mHeaderView, 0);
		}
	}
	/**
	 * Ends a footer refresh; does nothing unless one is running.
	 */
	public void onFooterRefreshComplete() {
		if (mState == FOOTER_REFRESHING) {
			mState = IDLE;
			setHeight(mFooterView, 0);
		}
	}
}
