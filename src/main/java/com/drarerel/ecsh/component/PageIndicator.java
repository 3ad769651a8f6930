package com.drarerel.ecsh.component;

import android.support.v4.view.ViewPager;

/**
 * An indicator that tracks a ViewPager's page changes. Callers that need those events register
 * through setOnPageChangeListener instead of the pager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * Bind the indicator to a ViewPager.
	 */
	public void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	/**
	 * Set the current page of both the ViewPager and indicator.
	 */
	public void setCurrentItem(int item);

	/**
	 * Set a page change listener which will receive forwarded events.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify the indicator that its data has changed.
	 */
	public void notifyDataSetChanged();

}
