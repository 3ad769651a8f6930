/*
 * Shows the licence image of the ShopCategory passed in the "category" extra, loading it into a
 * PhotoView through ImageLoader in onCreate.
 */
package com.drarerel.ecsh;

import android.os.Bundle;

import com.drarerel.ecsh.model.ShopCategory;
import com.drarerel.ecsh.component.ImageLoader;
import com.drarerel.views.PhotoView;
import com.drarerel.ecsh.component.MyActivity;

public class LicenceActivity extends MyActivity {

	private ShopCategory category;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("市场主认证证书");
		// The starting intent must carry a ShopCategory under "category". Otherwise category is
		// null and the call to getLicence below throws.
		category = (ShopCategory) getIntent().getSerializableExtra("category");
		PhotoView photoView = (PhotoView) findViewById(R.id.photoView);
		ImageLoader mImageLoader = new ImageLoader(this);
		mImageLoader.DisplayImage(category.getLicence(), photoView, false);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_licence;
	}
}
