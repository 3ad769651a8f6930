/*
 * Shows a shop's photos as a grid of thumbnails, and a tap opens the full-view screen at that
 * photo. onCreate creates a Model that this fragment observes, an adapter that maps each result
 * row's "thumb" to the grid image, and the request parameters for the shop's photos, then calls
 * init.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drarerel.ecsh.adapter.MySimpleAdapter;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.model.Shop;
import com.drarerel.ecsh.component.MyGridFragment;
import com.drarerel.ecsh.component.Session;

public class ShopPhotoFragment extends MyGridFragment {

	Shop shop;

	public ShopPhotoFragment(Shop shop) {
		this.shop = shop;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mModel = new Model(getActivity(), networkState);
		mModel.addObserver(this);
		mAdapter = new MySimpleAdapter(getActivity(), result, R.layout.adapter_shop_photo, new String[] { "thumb" }, new int[] { R.id.adapter_img });
		// The request asks for the "Photo" module, filtered by this shop's id, with listRows set
		// to 1000.
		postData.add("m", "Photo").add("shop_id", shop.getSid()).add("listRows", "1000");

		init();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The whole list goes through Session rather than the intent. Only the tapped index
		// travels as an extra.
		Session.setPhotoList(result);
		final Intent mIntent = new Intent(getActivity(), PhotoShowActivity.class);
		mIntent.putExtra("position", position);
		startActivity(mIntent);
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
