package com.drarerel.ecsh.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Auto-advancing pager. Unlike SingerViewPager, setAdapter does not start the cycle; it begins
 * only after a touch is released or cancelled.
 */
public class AdViewPager extends ViewPager {
	private Context context;
	private Handler adClickHandler;
	private Handler changeTextHandler;

	public AdViewPager(Context context) {
		super(context);
	}

	public AdViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler adClickHandler) {
		this.adClickHandler = adClickHandler;
	}
	
	public void setChangeTextHandler(Handler changeTextHandler){
		this.changeTextHandler = changeTextHandler;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// An empty or missing adapter leaves the page unchanged and sends no text update.
			if (getAdapter() == null || getAdapter().getCount() == 0) {
				return;
			}
			// Wraps past the last page, e.g. with 3 pages, item 2 goes to 0.
			int i = getCurrentItem() + 1;
			if (i >= getAdapter().getCount()) {
				i = 0;
			}
			setCurrentItem(i);

			// changeTextHandler must be set before the first advance or touch release, or this
			// throws a NullPointerException.
			changeTextHandler.sendEmptyMessage(-1);
		}
	};

	Runnable adThread = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
			// Reschedules itself, so one post keeps paging every 5000 ms.
			handler.postDelayed(this, 5000);
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Releasing a touch, or a cancelled gesture, restarts the cycle after 5 s. Any other
		// touch event cancels the pending one so the user's swipe is not overridden.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			handler.postDelayed(adThread, 5000);
			changeTextHandler.sendEmptyMessage(-1);
		} else {
			handler.removeCallbacks(adThread);
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The cycle reposts itself, so it ends with the screen that shows the pager.
		handler.removeCallbacks(adThread);
		super.onDetachedFromWindow();
	}

}
