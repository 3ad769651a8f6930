/*
 * Shows a grid of shop categories requested with parent_id 0 for the session's city, with a text
 * box that filters them locally by name. update refills fullData from the model. Each keystroke
 * starts a FilterThread, which waits 100 ms, quits if the keyword has moved on, and otherwise
 * builds tempList from the matching rows and posts to filterHandler. filterHandler copies tempList
 * into the grid's result on the main thread. A city change, either from CityActivity's result or
 * seen in onResume, reloads the grid. Tapping a category opens ShopActivity in "market" mode.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarerel.ecsh.adapter.MySimpleAdapter;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.component.MyGridFragment;
import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.ShopCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * 商家分类
 * 
 */
public class ShopCategoryFragment extends MyGridFragment {

	/**
	 * Complete list from the last load; every filter reads it, and it also serves as the lock
	 * shared by update and FilterThread.
	 */
	List<Map<String, Object>> fullData;
	/**
	 * Hand-off from a filter thread to filterHandler; null means no result is pending.
	 */
	List<Map<String, Object>> tempList;

	/**
	 * The latest text in the box; filter threads compare their own kw with it to tell whether they
	 * are stale.
	 */
	String keyword;
	TextView txtCityName;
	/**
	 * City the loaded data belongs to, compared with the Session city to detect a change.
	 */
	String cityId = "";
	TextView txtKeyword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullData = new ArrayList<Map<String, Object>>();
		tempList = new ArrayList<Map<String, Object>>();
		cityId = Session.getCityId(getActivity());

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

		mModel = new Model(getActivity(), networkState);
		mModel.addObserver(this);

		mAdapter = new MySimpleAdapter(getActivity(), result,
				R.layout.adapter_shop_category, new String[] { "icon" },
				new int[] { R.id.adapter_img });

		postData.add("m", "ShopCategory").add("parent_id", "0");

		txtKeyword = (TextView) findViewById(R.id.txtKeyword);
		txtKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// keyword is set before the thread starts, so FilterThread.run never sees it null.
				keyword = s.toString();
				filter(keyword, 0);
			}
		});

		init();
	}

	/**
	 * 获取数据
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void update(Observable observable, Object data) {
		// result is emptied before the base class handles the new data.
		if (result != null) {
			result.clear();
		}
		super.update(observable, data);
		// Locked, as the filter loop is, so a filter thread never reads a half-refilled list.
		synchronized (fullData) {
			fullData.clear();
			fullData.addAll(mModel.getList());
		}
		// Discards any pending filter output from the old data. Clearing the box then fires the
		// watcher with an empty keyword, whose thread hands all of fullData back to the grid.
		tempList = null;
		txtKeyword.setText("");
	}

	/**
	 * 搜索
	 * 
	 * @param keyword
	 */
	private void filter(String keyword, int tag) {
		Thread thread = new Thread(new FilterThread(keyword));
		thread.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == 1) {
				txtCityName.setText(Session.getCityName(getActivity()));
				// A new city drops any pending filter output and reloads; the same city only
				// refreshes the label.
				if (cityId == null
						|| !cityId.equals(Session.getCityId(getActivity()))) {
					cityId = Session.getCityId(getActivity());
					tempList = null;
					init();
				}
			}
		}
	}

	/**
	 * 线程
	 * 
	 */
	class FilterThread extends Thread {

		/**
		 * Matches on "cat_name" unless the two-argument constructor names another key.
		 */
		String kw, field = "cat_name";

		public FilterThread(String keyword) {
			kw = keyword;
		}

		public FilterThread(String keyword, String field) {
			kw = keyword;
			this.field = field;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			try {
				// Debounce: typing "a" then "ab" within 100 ms makes the "a" thread see keyword
				// "ab" and return, so only "ab" reaches the grid.
				Thread.sleep(100);
				if (!ShopCategoryFragment.this.keyword.equals(kw)) {
					return;
				}
			} catch (Exception e) {
			}
			// An empty keyword hands over fullData itself; filterHandler copies it with addAll, so
			// result stays a separate list.
			if (kw == null || kw.equals("")) {
				tempList = fullData;
			} else {
				tempList = new ArrayList<Map<String, Object>>();
				synchronized (fullData) {
					int count = fullData.size();
					tempList = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < count; i++) {
						// Case-sensitive substring test on the field's string form; rows without
						// the field are skipped. Example: "食" matches "美食".
						if (fullData.get(i).get(field) != null
								&& fullData.get(i).get(field).toString()
										.indexOf(kw) > -1)
							tempList.add(fullData.get(i));
					}
				}
				// Checked again after the scan, since the user may have typed while it ran.
				if (!keyword.equals(kw)) {
					return;
				}
			}
			filterHandler.sendEmptyMessage(0);
		}
	};

	/**
	 * handler
	 */
	private Handler filterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread. tempList is consumed and set to null after the copy, so a
			// second post for the same result changes nothing.
			if (tempList == null)
				return;
			result.clear();
			if (tempList != null)
				result.addAll(tempList);
			mAdapter.notifyDataSetChanged();
			tempList = null;
		}
	};

	@Override
	protected GridView getListView() {
		return (GridView) findViewById(R.id.mGridView);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(getActivity(), ShopActivity.class);
		// The category is required by ShopActivity, since "market" is not the "hot" source.
		ShopCategory shopCategory = (ShopCategory) Common.MapToBean(result.get(position),
				ShopCategory.class);
		intent.putExtra("category", shopCategory);
		intent.putExtra("source", "market");
		startActivity(intent);
	}

	@Override
	public int getContentView() {
		return R.layout.fragment_shop_category;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Catches a city change made elsewhere. With the same city it clears the box, which fires
		// the watcher and restores the full grid.
		if (cityId == null || !cityId.equals(Session.getCityId(getActivity()))) {
			cityId = Session.getCityId(getActivity());
			txtCityName.setText(Session.getCityName(getActivity()));
			init();
		} else {
			if (keyword != null && keyword.length() > 0) {
				txtKeyword.setText("");
				keyword = "";
			}
		}
	}
}
