/*
 * Contract for a view that follows a ViewPager's current page. Extending OnPageChangeListener lets
 * it receive the pager's page events itself.
 */
package com.drarerel.views;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);
	void setViewPager(ViewPager view, int initialPosition);
	void setCurrentItem(int item);
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	void notifyDataSetChanged();
}
