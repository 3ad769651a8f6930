/*
 * Pages through the photo list that Session holds, starting at the intent's "position", which
 * defaults to 0, and shows the current page as "n / total" in the header. For example, position 2
 * with five photos first shows "3 / 5". Each page is laid out by ProductPagerAdapter from the same
 * list.
 */
package com.drarerel.ecsh;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.drarerel.ecsh.adapter.ProductPagerAdapter;
import com.drarerel.ecsh.component.MyActivity;
import com.drarerel.ecsh.component.Session;
import com.drarerel.views.HackyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhotoShowActivity extends MyActivity {
	private HackyViewPager mViewPager;
	private TextView curPage;
	protected List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

	protected PagerAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		result = Session.getPhotoList();
		int position = getIntent().getIntExtra("position", 0);
		setHeader((position+1)+" / "+result.size());
		curPage = (TextView) findViewById(R.id.curPage);
		mViewPager = (HackyViewPager) findViewById(R.id.viewpager1);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// The title is recomputed from getCurrentItem rather than arg0. An empty list is
				// shown as a total of 1 rather than 0.
				topMenu.topMenuTitle.setText((mViewPager.getCurrentItem() + 1) + " / "
 						+ (result.size() == 0 ? 1 : result.size()));
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The key and view-id arrays pair up by index, so "describe" fills both the short and the
		// full description views.
		mAdapter = new ProductPagerAdapter(this,
				result,
				R.layout.adapter_product_img,
				new String[] { "image", "describe",
						"filename", "describe" },
				new int[] { R.id.product_image,
						R.id.product_desc, R.id.product_name_full,
						R.id.product_desc_full });
		mViewPager.setAdapter(mAdapter);
		// The start page is set after the adapter, because the pager can only move to a page its
		// adapter already provides.
		mViewPager.setCurrentItem(position);

	}

	@Override
	protected int getContentView() {
		return R.layout.activity_photo_show;
	}
}
