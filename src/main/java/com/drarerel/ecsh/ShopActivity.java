/*
 * Lists shops for one market category, or hot shops when the "source" extra is "hot", under an
 * advertising banner. onCreate reads the intent extras and builds the list request in postData
 * (m=Shop, the source, an optional "a" and the category id). It then starts the banner fetch on
 * its own thread and calls init() for the list. runAd stores the banners in ad_list and posts to
 * handler, which fills the AdViewPager on the main thread or hides it and shows a default image. A
 * row tap opens ShopShowActivity for a result, and onActivityResult writes the returned favourite
 * flag back into that row.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarerel.ecsh.adapter.MarketAdAdapter;
import com.drarerel.ecsh.adapter.ShopAdapter;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.MyListActivity;
import com.drarerel.ecsh.model.MarketAd;
import com.drarerel.ecsh.model.Shop;
import com.drarerel.ecsh.model.ShopCategory;
import com.drarerel.views.AdViewPager;

import java.util.List;

public class ShopActivity extends MyListActivity {
	private AdViewPager advertisement;
	private MarketAdAdapter viewPagerAdapter;
	/**
	 * Written by the runAd thread and read by handler on the main thread; it stays null when the
	 * fetch status is not 1, which sends handler to the default image.
	 */
	private List<MarketAd> ad_list = null;
	String source = "";
	/**
	 * Null when the source is "hot"; then the banner uses the HotAd request and no category_id is
	 * posted for the list.
	 */
	ShopCategory category; // 市场分类
	LinearLayout ownerInfo;
	EditText txtKeyword;

	Runnable runAd = new Runnable() { // 获取广告并加载
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			// A separate Model with no observer added, so the banner fetch stays apart from the
			// list's mModel.
			Model model = new Model(getActivity(), networkState);
			if (category != null) {
				model.select(new PostData().add("m", "MarketAd").add(
						"category_id", category.getCat_id()));
			} else {
				model.select(new PostData().add("m", "HotAd"));
			}
			if (model.getStatus() == 1) {
				ad_list = (List<MarketAd>) Common.ListToBean(model.getList(), MarketAd.class);
			}
			// The status travels as msg.what, but handler ignores it and decides only from
			// ad_list.
			handler.sendEmptyMessage(model.getStatus());
		}
	};

	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			advertisement = (AdViewPager) findViewById(R.id.viewpager);
			if (ad_list != null && ad_list.size() > 0) {
				viewPagerAdapter = new MarketAdAdapter(getActivity(), ad_list);
				advertisement.setAdapter(viewPagerAdapter);
				advertisement.setChangeTextHandler(changeTextHandler);
			} else {
				// INVISIBLE rather than GONE keeps the banner's space, so the height set in
				// onCreate still holds.
				advertisement.setVisibility(View.INVISIBLE);
				((ImageView) findViewById(R.id.defaultImg))
						.setImageResource(R.drawable.ad_let);
			}
		}
	};

	/**
	 * banner改变时handler,对应的文本
	 */
	Handler changeTextHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ownerInfo = (LinearLayout) findViewById(R.id.ownerInfo);
		ownerInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ownerInfo.setVisibility(View.INVISIBLE);
			}
		});
		// Defaults to "market". Any source other than "hot" needs a serializable "category" extra,
		// because category is dereferenced straight away.
		source = getIntent().getStringExtra("source");
		if (source == null) {
			source = "market";
		}
		if (!source.equals("hot")) {
			category = (ShopCategory) getIntent().getSerializableExtra(
					"category");
			setHeader(category.getCat_name());

			Button btnCall = (Button) findViewById(R.id.btnCall);
			btnCall.setText(category.getTel());
			btnCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty number skips the dial.
					if (!category.getTel().equals("")) {
						Common.makeAPhoneCall(category.getTel(), ShopActivity.this);
					}
				}

			});
			TextView cat_name = (TextView) findViewById(R.id.cat_name);
			cat_name.setText(category.getCat_name() + "市场入驻");
		}
		Intent intent = getIntent();
		// Example: source "market" with category id 5 gives m=Shop, source=market, category_id=5,
		// plus "a" when the intent carries it.
		postData.add("m", "Shop").add("source", source);
		if (intent.getStringExtra("a") != null)
			postData.add("a", intent.getStringExtra("a"));
		if (category != null)
			postData.add("category_id", category.getCat_id());

		mModel = new Model(getActivity(), networkState);
		mModel.addObserver(this);

		mAdapter = new ShopAdapter(getActivity(), result, R.layout.adapter_shop,
				new String[] { "cover", "sname", "address", "average_score",
						"discount" }, new int[] { R.id.adapter_cover,
						R.id.adapter_sname, R.id.adapter_address,
						R.id.adapter_score, R.id.adapter_discount });
		
		// Started before init() so the banner and the list load at the same time.
		Thread thread = new Thread(runAd);
		thread.start();
		RelativeLayout layout_viewpager = (RelativeLayout)findViewById(R.id.layout_viewpager);
		// The banner is 5/16 of the screen width, in integer maths: 1080 px wide gives 5400/16 =
		// 337 px high.
		layout_viewpager.getLayoutParams().height = widthOfScreen*5/16;
		init();
		
	}

	@Override
	public void init() {
		// Drops any earlier keyword so a reload lists every shop for the source.
		postData.remove("keyword");
		super.init();
	}

	/**
	 * 点击列表项跳转页面
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(getActivity(), ShopShowActivity.class);
		// Converts the row map into the serializable Shop bean that is passed as an extra.
		Shop shop = (Shop) Common.MapToBean(result.get(position), Shop.class);
		intent.putExtra("shop", shop);
		// Request code 1 and the position bring the shop's favourite state back to its row.
		intent.putExtra("position", position);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == 1) {
				// -1 when the extra is absent; the position > -1 check below then skips the
				// update.
				int position = data.getIntExtra("position", -1);
				String isfavorite = data.getStringExtra("isfavorite");
				// A missing flag counts as "0".
				if (isfavorite == null) {
					isfavorite = "0";
				}
				// Compared as strings; the row is rewritten and the adapter refreshed only when
				// the flag actually changed.
				if (position > -1
						&& !result.get(position).get("isfavorite").toString()
								.equals(isfavorite)) {
					result.get(position).put("isfavorite", isfavorite);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public int getContentView() {
		return R.layout.activity_shop;
	}

}
