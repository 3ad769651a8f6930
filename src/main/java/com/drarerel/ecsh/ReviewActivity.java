/*
 * Lists the reviews of the shop whose id comes in the "shop_id" extra, using the list setup of
 * MyListActivity. postData holds the request parameters, mModel fetches the data and notifies this
 * activity as its observer, and mAdapter maps the avatar, overall, content and created fields onto
 * each row. The header's right button opens ReviewInputActivity with request code 1, and a result
 * of 1 from it reloads the list.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.drarerel.ecsh.adapter.MySimpleAdapter;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.component.MyListActivity;

public class ReviewActivity extends MyListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		this.setHeader("评论列表");
		topMenu.topMenuRight.setText("添加");		
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {	 
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ReviewActivity.this, ReviewInputActivity.class);
				// the input screen posts the review for this shop
				intent.putExtra("shop_id", ReviewActivity.this.getIntent().getStringExtra("shop_id"));
				ReviewActivity.this.startActivityForResult(intent, 1);
			}
		});
		// The parameters are filled before init so the first load already asks for this shop's
		// reviews.
		postData.add("m", "Review").add("shop_id", this.getIntent().getStringExtra("shop_id"));	
		mModel = new Model(this.getActivity(), networkState);
		mModel.addObserver(this); 
		mAdapter = new MySimpleAdapter(this, result, R.layout.adapter_review,
		            new String[] {"avatar", "overall", "content", "created"}, 
		            new int[] {R.id.adapter_img, R.id.ratingbar, R.id.adapter_text1, R.id.adapter_text2});
		this.init();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ReviewInputActivity returns result 1 only after a review is accepted, so the list
		// reloads only when it has changed.
		if (requestCode == 1 && resultCode == 1) {
			this.init();
		}
	}
	
	@Override
	public int getContentView() {
		return R.layout.activity_review;
	}
	
	/**
	 * Left empty, so tapping a review row does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
