/*
 * Lists shops near the user (source "near") for the session's city, with a search done on the
 * server. The search button adds a "keyword" to postData and calls the parent's init directly.
 * This override of init is bypassed because it would remove the keyword and empty the box before
 * loading. A city change is caught in onResume by comparing the saved cityId with the Session,
 * which triggers a plain reload. A row tap opens ShopShowActivity with the row as a Shop bean.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarerel.ecsh.adapter.ShopAdapter;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.component.MyListFragment;
import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.Shop;

/**
 * 附近商家
 * 
 */
public class ShopFragment extends MyListFragment {

	TextView txtCityName;

	EditText txtKeyword;

	/**
	 * City of the loaded list; onResume reloads when the Session reports a different one.
	 */
	String cityId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		txtCityName = (TextView) findViewById(R.id.txtCityName);
		txtCityName.setText(Session.getCityName(getActivity()));
		LinearLayout layoutCity = (LinearLayout) findViewById(R.id.layoutCity);
		layoutCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CityActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		cityId = Session.getCityId(getActivity());

		postData.add("m", "Shop").add("source", "near");
		mModel = new Model(getActivity(), networkState);
		mModel.addObserver(this);

		// "distance" is bound into the adapter_score view, so in this list that slot shows
		// distance.
		mAdapter = new ShopAdapter(getActivity(), result, R.layout.adapter_shop,
				new String[] { "cover", "sname", "address", "distance",
						"discount" }, new int[] { R.id.adapter_cover,
						R.id.adapter_sname, R.id.adapter_address,
						R.id.adapter_score, R.id.adapter_discount });
		((ShopAdapter) mAdapter).setListView(listView);
		txtKeyword = (EditText) findViewById(R.id.txtKeyword);
		Button btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so blank input counts as empty and only shows a toast.
				String keyword = txtKeyword.getText().toString().trim();
				if(keyword.length() > 0) {
					postData.add("keyword",keyword);
					// 直接调用父类加载,保留关键字
					ShopFragment.super.init(); 
				}else {
					showToast("请输入关键字");
				}
			}
		});
		init();	
	}

	@Override
	public void init() {
		// Clears the keyword and the box before loading, so a plain reload lists every nearby
		// shop.
		postData.remove("keyword");
		// Needs txtKeyword assigned first, which is why onCreate calls init() only after looking
		// the box up.
		txtKeyword.setText("");
		super.init();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(getActivity(), ShopShowActivity.class);
		Shop shop = (Shop) Common.MapToBean(result.get(position), Shop.class);
		intent.putExtra("shop", shop);
		startActivity(intent);

	}

	@Override
	public int getContentView() {
		return R.layout.fragment_shop;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A null saved id or a different Session city resets the label and reloads.
		if (cityId == null || !cityId.equals(Session.getCityId(getActivity()))) {
			cityId = Session.getCityId(getActivity());
			txtCityName.setText(Session.getCityName(getActivity()));
			init();
		}
	}
}
