package com.drarerel.ecsh.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Same looping pager as AdViewPager, but on a 3000 ms cycle with no text handler.
 */
public class SingerViewPager extends ViewPager {
	private Context context;
	private Handler adClickHandler;

	public SingerViewPager(Context context) {
		super(context);
	}

	public SingerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler adClickHandler) {
		this.adClickHandler = adClickHandler;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// Setting an adapter starts the 3 s auto-advance. A cycle already running is replaced.
		handler.removeCallbacks(adThread);
		handler.postDelayed(adThread, 3000);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (getAdapter() == null || getAdapter().getCount() == 0) {
				return;
			}
			// Wraps to the first page after the last, e.g. with 4 pages, item 3 goes to 0.
			int i = getCurrentItem() + 1;
			if (i >= getAdapter().getCount()) {
				i = 0;
			}
			setCurrentItem(i);
		}
	};

	Runnable adThread = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
			handler.postDelayed(this, 3000);
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// On release, or when the gesture is cancelled, the cycle resumes after 3 s. Every
			// other touch event removes it so dragging is not interrupted.
			handler.postDelayed(adThread, 3000);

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
