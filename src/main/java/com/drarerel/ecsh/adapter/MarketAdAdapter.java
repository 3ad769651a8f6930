/*
 * Builds one clickable image view per ad in the constructor and starts loading each picture. The
 * same views are then handed to the pager by position. A click checks the network and, depending
 * on the ad's module, opens a shop screen or a web page. Pager state is neither saved nor
 * restored.
 */
package com.drarerel.ecsh.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.drarerel.ecsh.R;
import com.drarerel.ecsh.ShopShowActivity;
import com.drarerel.ecsh.WebActivity;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.component.ImageLoader;
import com.drarerel.ecsh.model.MarketAd;

import java.util.ArrayList;
import java.util.List;

/**
 * 市场广告条. Like ViewPagerAdapter, one FIT_XY ImageView per MarketAd, built once; the ad
 * placeholder shows until the image loads.
 */
public class MarketAdAdapter extends PagerAdapter {

	private List<ImageView> adList = new ArrayList<ImageView>();
	/**
	 * Stays 0 for a null or empty list, so the pager shows no pages.
	 */
	private int count = 0;
	private Context context;
	private List<MarketAd> myList;

	ImageLoader mImageLoader;

	public MarketAdAdapter(Context context, List<MarketAd> list) {
		this.context = context;
		mImageLoader = new ImageLoader(context);
		myList = list;

		if (list != null && list.size() > 0) {
			count = list.size();
			for (int i = 0; i < count; i++) {
				ImageView iv = new ImageView(context);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setClickable(true);
				// Each listener keeps its ad's index, used on click to read the same entry of
				// myList.
				iv.setOnClickListener(new ImageOnClickListener(i));
				adList.add(iv);
				mImageLoader.DisplayImage(list.get(i).getImage(), iv, false,
						R.drawable.ad_placeholder);
			}
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		((ViewPager) collection).addView(adList.get(position), 0);
		return adList.get(position);
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((ImageView) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself, so identity comparison matches a page to its
		// view.
		return view == ((ImageView) object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	//点击事件响应
	class ImageOnClickListener implements View.OnClickListener {
		int position;

		public ImageOnClickListener(int _position) {
			position = _position;
		}

		@Override
		public void onClick(View v) {
			// When the network check fails, the click does nothing.
			if (Common.networkChecking(context, true)) {
				MarketAd ad = myList.get(position);
				String module = ad.getModule();
				String value = ad.getValue();
				// Only "Shop" and "Link" act, and only with a non-empty value.
				if (module.equals("Shop")) {//跳转到某商家
					if (value.length() > 0) {
						Intent intent = new Intent(context, ShopShowActivity.class);
						intent.putExtra("shop_id", value);
						context.startActivity(intent);
					}
				} else if (module.equals("Link")) {//跳转到某web页
					if (value.length() > 0) {
						Intent intent = new Intent(context, WebActivity.class);
						// The ad's title is passed along with the url.
						intent.putExtra("title", ad.getTitle());
						intent.putExtra("url", value);
						context.startActivity(intent);
					}
				}
			}
		}
	}
}
