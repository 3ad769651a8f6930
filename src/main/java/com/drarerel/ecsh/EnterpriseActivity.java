/*
 * Shows one enterprise, fetched from the server by the sid in the launching intent. onCreate sends
 * a Volley GET, and only its success callback builds the cover image, the two tab headers, the
 * two-page pager and the call button, so none of these exist before the reply arrives. Headers and
 * pager pages share positions 0 and 1, and currIndex holds the selected position that
 * setCurrentTab reads. A failed request only shows a toast. The queue made in onCreate also loads
 * the cover and is stopped in onDestroy.
 */
package com.drarerel.ecsh;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarerel.ecsh.component.MyFragmentActivity;
import com.drarerel.ecsh.component.TopMenuHeader;
import com.drarerel.ecsh.model.Enterprise;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EnterpriseActivity extends MyFragmentActivity {

	/**
	 * Filled in initViewPager and read by the adapter; the order of adds fixes which page each
	 * header index opens.
	 */
	public List<Fragment> tabs;
	private ViewPager viewPager;
	private NetworkImageView enterpise_cover;
	private LinearLayout index_nav_txt1, index_nav_txt2;
	private List<LinearLayout> tab_title_text;
	/**
	 * Selected page index; setCurrentTab highlights this value, so it must be updated before that
	 * call.
	 */
	private int currIndex = 0;
	/**
	 * Background for unselected headers; nav_bg_focus goes on the selected one.
	 */
	private int nav_bg = R.drawable.nav_bg2;
	private int nav_bg_focus = R.drawable.nav_bg1;

	private RequestQueue requestQueue;

	@Override
	protected int getContentView() {
		return R.layout.activity_newenterprise;
	}

	/**
	 * Called only after the response arrives. Index 0 and 1 in tab_title_text must line up with
	 * the pager pages built in initViewPager.
	 */
	private void initTextView() {
		index_nav_txt1 = (LinearLayout) findViewById(R.id.index_nav_txt1);
		index_nav_txt2 = (LinearLayout) findViewById(R.id.index_nav_txt2);
		tab_title_text = new ArrayList<LinearLayout>();
		tab_title_text.add(index_nav_txt1);
		tab_title_text.add(index_nav_txt2);
		index_nav_txt1.setOnClickListener(new MyOnClickListener(0));
		index_nav_txt2.setOnClickListener(new MyOnClickListener(1));
		setCurrentTab(0);
	}

	private void initTopMenu(final Enterprise ent) {
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuRight.setVisibility(View.VISIBLE);
		topMenu.topMenuRight.setText("拨打");
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// ACTION_CALL places the call directly rather than opening the dialer; tel_1 must
				// be non-null or toString throws.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + ent.getTel_1().toString()));
				startActivity(intent);
			}
		});
	}

	public void initViewPager(Enterprise ent) {
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		tabs = new ArrayList<Fragment>();

		tabs.add(new EnterpriseDescribeFragment(ent));
		tabs.add(new EnterpriseShowFragment(ent));

		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// With only two pages, a limit of 2 keeps both fragments alive, so switching tabs never
		// rebuilds them.
		viewPager.setOffscreenPageLimit(2);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setHeader("企业直达");
		// 获取图片控件
		enterpise_cover = (NetworkImageView) findViewById(R.id.enterpise_cover);
		// The launching intent must carry a sid string extra; toString on a missing one throws
		// before any request is made.
		String URL = "http://203.0.113.1/appshopcompany/findqiye?sid="
				+ intent.getStringExtra("sid").toString();
		// Also passed to the ImageLoader for the cover, so it must exist before the response
		// arrives.
		requestQueue = Volley.newRequestQueue(getActivity());
		// 手动发出请求
		JsonObjectRequest refreshRequest = new JsonObjectRequest(Request.Method.GET,
				URL, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// 请求成功的逻辑处理
						Gson gson = new Gson();
						// Volley delivers this on the main thread, so views can be touched here.
						// initTextView runs before initViewPager so tab_title_text exists before
						// any page change calls setCurrentTab.
						Enterprise ent = gson.fromJson(response.toString(),new TypeToken<Enterprise>(){}.getType());
						showImageByNetworkImageView(ent.getCover(),
								enterpise_cover,
								R.drawable.shop_cover_placeholder, R.drawable.shop_cover_placeholder);
						initTextView();
						initViewPager(ent);
						initTopMenu(ent);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// 请求不成功的逻辑处理
						System.out.println("sorry,Error");
						// Only a toast: the tabs, pager and call button stay unbuilt, and the
						// request is not retried.
						showToast("数据获取失败");
					}
				});
		// 为请求队列加入请求
		requestQueue.add(refreshRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatch threads, so queued requests are no longer sent once the
		// activity is gone.
		requestQueue.stop();
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int arg0) {
			// Stored first because setCurrentTab highlights currIndex, not its argument.
			currIndex = arg0;
			setCurrentTab(arg0);
		}
	}

	private class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		// 使当前点击的按钮获得其所对应的ViewPager中的页面
		public void onClick(View v) {
			// The index is 0 or 1 from initTextView; the page change then reaches onPageSelected,
			// which moves the highlight.
			viewPager.setCurrentItem(index);// 该方法让viewpager随着按钮的点击而切换内容
		}
	}

	public class MyViewPagerAdapter extends FragmentPagerAdapter {

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// tabs is set before setAdapter in initViewPager, so it is never null here.
			return tabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			return tabs.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// No titles; the LinearLayout headers act as the tab bar.
			return null;
		}
	}

	/**
	 * Resets every header to nav_bg, then puts nav_bg_focus on the one at currIndex;
	 * tab_title_text must already be built by initTextView.
	 */
	public void setCurrentTab(int index) {
		for (int i = 0; i < tab_title_text.size(); i++) {
			tab_title_text.get(i).setBackgroundResource(nav_bg);
		}
		tab_title_text.get(currIndex).setBackgroundResource(nav_bg_focus);
	}

	public void showImageByNetworkImageView(String imageUrl,
			NetworkImageView mNetworkImageView, int defaultImageResId,
			int errorImageResId) {
		// 使用最大可用内存值的1 8作为缓存的大小。
		final int cacheSize = (((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryClass() * 1024 * 1024) / 8;
		final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(
				cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counts each bitmap in bytes, so the limit above is a byte budget; for example,
				// 400 rows of 1600 bytes count as 640000.
				return value.getRowBytes() * value.getHeight();
			}
		};

		ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
			@Override
			public void putBitmap(String key, Bitmap value) {
				lruCache.put(key, value);
			}

			@Override
			public Bitmap getBitmap(String key) {
				return lruCache.get(key);
			}
		};
		// A new cache and loader are made on each call, so cached bitmaps last only as long as
		// this loader.
		ImageLoader imageLoader = new ImageLoader(requestQueue,
				imageCache);

		mNetworkImageView.setDefaultImageResId(defaultImageResId);
		// ImageView图片加载失败的时候显示的图片
		mNetworkImageView.setErrorImageResId(errorImageResId);
		mNetworkImageView.setTag("url");
		mNetworkImageView.setImageUrl(imageUrl, imageLoader);
	}

}
