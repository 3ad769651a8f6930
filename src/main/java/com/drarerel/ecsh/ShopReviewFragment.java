/*
 * Shows a short preview of reviews for the Shop passed to the constructor, requested with listRows
 * 3, and links to the full review list and to review entry. The getData runnable runs
 * mModel.select on a background thread and then posts to handler. handler hides the progress
 * dialog and copies the model's list into result for the adapter on the main thread. Adding a
 * review needs a logged-in user. When ReviewInputActivity returns result code 1, the same thread
 * is run again to refresh the preview.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarerel.ecsh.adapter.BaseSimpleAdapter;
import com.drarerel.ecsh.adapter.MySimpleAdapter;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.MyFragment;
import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.Shop;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 
 * 商家评论
 * 
 */

public class ShopReviewFragment extends MyFragment {

	protected ListView mListView = null;
	/**
	 * 自定义的listview的适配器
	 */
	protected BaseSimpleAdapter mAdapter;

	protected List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

	Shop shop;

	/**
	 * shop must be non-null; onCreate and both buttons read its sid.
	 */
	public ShopReviewFragment(Shop shop) {
		this.shop = shop;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getData builds its own request with the same values.
		postData
				.add("m", "Review")
				.add("shop_id", shop.getSid())
				.add("listRows", "3");

		// No observer is added; the data is read only in handler after getData posts.
		mModel = new Model(getActivity(), networkState);
		mAdapter = new MySimpleAdapter(
				getActivity(),
				result,
				R.layout.adapter_review,
				new String[] { "avatar", "overall", "content",
						"created" }, new int[] { R.id.adapter_img, R.id.ratingbar,
						R.id.adapter_text1, R.id.adapter_text2 });

		mListView = (ListView)findViewById(R.id.mListView);
		mListView.setAdapter(mAdapter);
		// Shown before the thread starts; handler hides it when the fetch returns.
		createProgressDialog("数据加载中..");
		showProgressDialog();
		Thread thread = new Thread(getData);
		thread.start();

		TextView showMoreReview = (TextView)findViewById(R.id.showMoreReview);
		showMoreReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ReviewActivity.class);
				intent.putExtra("shop_id",shop.getSid());
				startActivity(intent);
			}
		});
		Button btnAddReview = (Button) findViewById(R.id.btnAddReview);
		btnAddReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged in means Session holds a user with a uid; otherwise the user is sent to
				// RegLoginActivity.
				if (Session.getUserInfo() != null
						&& Session.getUserInfo().getUid() != null) {
					Intent intent = new Intent(getActivity(),
							ReviewInputActivity.class);
					intent.putExtra("shop_id", shop.getSid());
					startActivityForResult(intent, 1);
				} else {
					startActivity(new Intent(getActivity(),
							RegLoginActivity.class));
					showToast("您还未登陆~!");
				}

			}
		});
	}

	// 获取review并加载
	Runnable getData = new Runnable() {
		@Override
		public void run() {
			mModel.select(new PostData()
			.add("m", "Review")
			.add("shop_id", shop.getSid())
			.add("listRows", "3"));
			// Posted whatever the outcome; handler looks only at mModel.getList().
			handler.sendEmptyMessage(0);
		}
	};

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			hideProgressDialog();
			// An empty fetch leaves the earlier rows on screen instead of clearing them.
			if (mModel.getList().size() > 0) {
				result.clear();
				result.addAll(mModel.getList());
				mAdapter.notifyDataSetChanged();
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

	}

	@Override
	// 在返回时执行
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {

			if (resultCode == 1) {
				 // A fresh dialog is created for each reload before the fetch thread starts.
				 createProgressDialog("数据加载中..");
				 showProgressDialog();
				 Thread thread = new Thread(getData);
				 thread.start();
			}
		}

	}
	
	@Override
	public int getContentView() {
		return R.layout.fragment_shop_review;
	}
}
