/*
 * Hosts ShopActivity inside this ActivityGroup, beneath its own top bar that shows the category
 * name and a back button. The incoming intent is retargeted to ShopActivity and started through
 * the local activity manager under the id "allfb". Its window's decor view is then placed in
 * layoutAllfb.
 */
package com.drarerel.ecsh;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarerel.ecsh.component.TopMenuHeader;
import com.drarerel.ecsh.model.ShopCategory;

/**
 * 商家列表 
 */
public class ShopScrollActivity extends ActivityGroup {

	ShopCategory category;
	private LinearLayout layoutAllfb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request must come before setContentView, as Android rejects window features
		// once content is set.
		setContentView(R.layout.activity_shop_scroll);

		Intent intent = getIntent();
		// Required: the header reads its name at once, and the embedded ShopActivity needs it too.
		category = (ShopCategory) getIntent().getSerializableExtra("category");

		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText(category.getCat_name());
		topMenu.topMenuLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		topMenu.topMenuRight.setVisibility(View.VISIBLE);
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		layoutAllfb = (LinearLayout) findViewById(R.id.layoutAllfb);

		getLocalActivityManager().getActivity("allfb");
		layoutAllfb.removeAllViews();

		// 调用其他的activity界面
		intent.setClass(this, ShopActivity.class);
		intent.putExtra("category", category);
		// The embedded activity's whole window view becomes the content of layoutAllfb.
		layoutAllfb.addView(getLocalActivityManager().startActivity("allfb",
				intent).getDecorView());
		// Keeps the embedded view at least as wide as the display.
		layoutAllfb.setMinimumWidth(getWindowManager().getDefaultDisplay()
				.getWidth());

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		
	}

}
