package com.drarerel.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SingerViewPager extends ViewPager {
	private Context context;
	private Handler adClickHandler;

	public SingerViewPager(Context context) {
		super(context);
	}
	public SingerViewPager(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	public void setHandler(Handler handler)
	{
		this.adClickHandler=handler;
		
	}
	Handler handler = new Handler() {

		// Same wraparound as AdViewPager: with 4 pages, page 3 goes to 0. There is no text
		// callback.
		public void handleMessage(Message msg) {
			if(getAdapter()!=null&&getAdapter().getCount()!=0)
			{
			int item = getCurrentItem() + 1;
			if(item>=getAdapter().getCount())
			{
				item=0;
			}
			setCurrentItem(item);
			}
		}

	};
	Runnable adThread = new Runnable() {

		public void run() {
			handler.sendEmptyMessage(1);
			handler.postDelayed(this, 3000);
		}
	};
	@Override
	public void setAdapter(PagerAdapter adapter) {
		// Unlike AdViewPager, setting an adapter starts auto-play, with the first advance after
		// 3000 ms. A cycle already running is replaced, not doubled.
		super.setAdapter(adapter);
		//开始播放
		handler.removeCallbacks(adThread);
		handler.postDelayed(adThread, 3000);
		
	}
	public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL)
		{
			// Lifting the finger, or a cancelled gesture, resumes auto-play after 3 s; any other
			// action cancels the pending advance.
			handler.postDelayed(adThread, 3000);
			
		}
		else
		{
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
