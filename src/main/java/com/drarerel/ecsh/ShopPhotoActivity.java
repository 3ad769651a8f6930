/*
 * Shows a grid of one shop's photos, requested as m=Photo with the shop id from the launching
 * intent and listRows set to 1000. A tap hands the whole loaded list to PhotoShowActivity through
 * Session, together with the tapped position.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drarerel.ecsh.adapter.MySimpleAdapter;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.component.MyGridActivity;
import com.drarerel.ecsh.component.Session;

/**
 * 商家相册列表页
 * 
 */

public class ShopPhotoActivity extends MyGridActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("店铺相册");

		mModel = new Model(getActivity(), networkState);
		mModel.addObserver(this);

		mAdapter = new MySimpleAdapter(getActivity(), result,
				R.layout.adapter_shop_photo, new String[] { "thumb" },
				new int[] { R.id.adapter_img });

		// The shop id comes from the launching intent's "shop_id" extra.
		postData.add("m", "Photo")
				.add("shop_id", getIntent().getStringExtra("shop_id"))
				.add("listRows", "1000");

		init();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The list travels through Session rather than the intent; the intent carries only the
		// start position.
		Session.setPhotoList(result);
		Intent intent = new Intent(getActivity(), PhotoShowActivity.class);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	@Override
	protected GridView getListView() {
		return (GridView) findViewById(R.id.mGridView);
	}

	@Override
	public int getContentView() {
		return R.layout.fragment_shop_photo;
	}
}
