/*
 * Shows a full-screen ViewPager with no title bar and three list fragments. Each fragment comes
 * from CustomListFragment.newInstance with its page index 0, 1 or 2 and is handed to
 * ListFragmentPagerAdapter in that order.
 */
package com.drarerel.ecsh;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.drarerel.ecsh.adapter.ListFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FirstActivity extends FragmentActivity{
	private ViewPager mViewPager;
	private ListFragmentPagerAdapter mPagerAdapter;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	
	private final int FIRST_FRAGMENT=0;
	private final int SECOND_FRAGMENT=1;
	private final int THIRD_FRAGMENT=2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView, so this and the fullscreen
	    // flags come first.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.activity_first);
	 
	    mViewPager = (ViewPager) findViewById(R.id.viewpager);
	    // A limit of 1 keeps only the neighbours of the current page, so from the first page the
	    // third is created only on reaching the second.
	    mViewPager.setOffscreenPageLimit(1);

	    mFragments.add(CustomListFragment.newInstance(FIRST_FRAGMENT));
	    mFragments.add(CustomListFragment.newInstance(SECOND_FRAGMENT));
	    mFragments.add(CustomListFragment.newInstance(THIRD_FRAGMENT));

	    mPagerAdapter = new ListFragmentPagerAdapter(getSupportFragmentManager(),
	            mFragments);

	    mViewPager.setAdapter(mPagerAdapter);
	}
}
