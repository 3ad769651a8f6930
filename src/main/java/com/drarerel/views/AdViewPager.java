package com.drarerel.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AdViewPager extends ViewPager {
	private Context context;
	private Handler adClickHandler;
	private Handler changeTextHandler;

	public AdViewPager(Context context) {
		super(context);
	}
	public AdViewPager(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	public void setHandler(Handler handler)
	{
		this.adClickHandler=handler;
		
	}
	public void setChangeTextHandler(Handler handler)
	{
		this.changeTextHandler=handler;
		
	}
	Handler handler = new Handler() {

		// Advances one page per message, wrapping from the last page to 0. Does nothing with no
		// adapter or no pages.
		public void handleMessage(Message msg) {
			if(getAdapter()!=null&&getAdapter().getCount()!=0)
			{
			int item = getCurrentItem() + 1;
			if(item>=getAdapter().getCount())
			{
				item=0;
			}
			setCurrentItem(item);
			// changeTextHandler is used without a null check, so setChangeTextHandler must be
			// called before the first advance or finger lift.
			changeTextHandler.sendEmptyMessage(-1);
			}
		}

	};
	/**
	 * Reposts itself every 5000 ms once started. Only a finger lift or a cancelled gesture starts
	 * it; setAdapter does not.
	 */
	Runnable adThread = new Runnable() {

		public void run() {
			handler.sendEmptyMessage(1);
			handler.postDelayed(this, 5000);
		}
	};
	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		
	}
	public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL)
		{
			handler.postDelayed(adThread, 5000);
			changeTextHandler.sendEmptyMessage(-1);
		}
		else
		{
			// Any other action cancels the pending advance, so pages don't change under the
			// finger.
			handler.removeCallbacks(adThread);
		}
		return super.onTouchEvent(event);
		
	}
	@Override
	protected void onDetachedFromWindow()
	{
		// The cycle reposts itself, so it ends with the screen that shows the pager.
		handler.removeCallbacks(adThread);
		super.onDetachedFromWindow();
	}
	
}
