/*
 * Searches merchants and enterprises by keyword and lists the matches. The keyword box keeps the
 * search field current, and both the search icon and pull-to-refresh call loadData. loadData sends
 * a Volley request and uses Gson to parse the returned JSON array into Business objects. The
 * parsed list reaches mHandler as a REFRESH_COMPLETE message, and the handler either swaps it into
 * mDatas or shows the empty state. Tapping a row opens an enterprise page or a shop page,
 * depending on the row's identity.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drarerel.ecsh.adapter.BusinessAdapter;
import com.drarerel.ecsh.component.MyActivity;
import com.drarerel.ecsh.model.Business;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BusinessActivity extends MyActivity implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener {

	private ListView mListView;
	private ImageView imgSearchs;
	private BusinessAdapter mAdapter;
	private EditText txtKeyword;
	private LinearLayout serche_layout;

	private static final int REFRESH_COMPLETE = 0X110;

	private SwipeRefreshLayout mSwipeLayout;

	// 采用一次性初始化数据
	private List<Business> mDatas = new ArrayList<Business>();

	/**
	 * Holds the keyword box's text and is overwritten on every change. It stays null until the
	 * first edit, and TextUtils.isEmpty treats null like an empty string, so an untouched box only
	 * clears the list.
	 */
	private String search;
	/**
	 * Created on the first loadData call and reused by later searches; onDestroy stops it.
	 */
	private RequestQueue requestQueue;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeader("商企直达");
		//初始化软键盘模式
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		txtKeyword = (EditText) this.findViewById(R.id.business_txtKeyword);
		txtKeyword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println("onTextChanged=="+s.toString());
				search = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				System.out.println("beforeTextChanged=="+s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 初始化控件
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.business_swipe);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		mAdapter = new BusinessAdapter(this, mDatas);
		mListView = (ListView) findViewById(R.id.business_listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		//初始化进度条
		createProgressDialog("数据搜索中。。。");

		serche_layout= (LinearLayout) findViewById(R.id.serche_layout);

		imgSearchs = (ImageView) findViewById(R.id.business_btnSearchs);
		imgSearchs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank keyword sends no request: the results are cleared and the list gets its
				// placeholder background back.
				if (!TextUtils.isEmpty(search)) {
					showProgressDialog();
					loadData(search);
				} else {
					mDatas.clear();
					mAdapter.notifyDataSetChanged();
					mListView.setBackgroundResource(R.drawable.img_business_bg);
				}
			}
		});



	}
	//数据加载
	private void loadData(String keyword) {
		try {
			// The keyword is percent-encoded as UTF-8 before it joins the query string, so for
			// example tea shop becomes tea+shop and cannot break the URL.
			String str = URLEncoder.encode(keyword, "UTF-8");
			String url = "http://203.0.113.22/appshopcompany/list.do?search=" + str;
			if (requestQueue == null)
				requestQueue = Volley.newRequestQueue(getActivity());
			JsonArrayRequest jsonRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
				@Override
				public void onResponse(JSONArray jsonArray) {
					Gson gson = new Gson();
					// The TypeToken keeps the generic element type, so Gson builds a Business
					// object for each array element.
					List<Business> users = gson.fromJson(jsonArray.toString(), new TypeToken<List<Business>>() {
					}.getType());
					// The list goes to mHandler as a message instead of being applied here, so
					// only mHandler updates mDatas and the swipe spinner; the progress dialog is
					// hidden right after.
					Message msg = mHandler.obtainMessage();
					msg.what = REFRESH_COMPLETE;
					msg.obj = users;
					mHandler.sendMessage(msg);
					hideProgressDialog();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// On a network or parse failure the spinner and dialog are both dismissed and
					// the current rows stay as they were.
					mSwipeLayout.setRefreshing(false);
					hideProgressDialog();
					showToast("网络故障");
				}
			});

			requestQueue.add(jsonRequest);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			showToast("字符编码故障");
		}

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh repeats the last keyword. With no keyword no request runs that could
		// stop the spinner, so it is stopped here.
		if (!TextUtils.isEmpty(search)) {
			showProgressDialog();
			loadData(search);
		} else {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
			mListView.setBackgroundResource(R.drawable.img_business_bg);
			mSwipeLayout.setRefreshing(false);
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_newbusiness;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (requestQueue != null)
			requestQueue.stop();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case REFRESH_COMPLETE:
					List<Business> users = (List<Business>) msg.obj;
					// A non-empty result hides the search prompt layout, removes the placeholder
					// background and replaces the rows. mDatas is refilled in place, not
					// reassigned, because it is the list given to the adapter in onCreate.
					if (users.size() > 0) {
						serche_layout.setVisibility(View.GONE);
						mListView.setBackgroundResource(0);
						mDatas.clear();
						mDatas.addAll(users);
						mAdapter.notifyDataSetChanged();
						mSwipeLayout.setRefreshing(false);
					} else {
						// An empty result clears the old rows and restores the placeholder, so a
						// search with no matches never leaves earlier matches on screen.
						mSwipeLayout.setRefreshing(false);
						showToast("没有找到对应的商家或者企业");
						mDatas.clear();
						mAdapter.notifyDataSetChanged();
						mListView.setBackgroundResource(R.drawable.img_business_bg);
					}

				default:
					break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows whose identity is the enterprise label open EnterpriseActivity with the id under
		// sid; every other row opens ShopShowActivity with the same id under shop_id.
		if("企业".equals(mDatas.get(position).getIden().toString())) {
			Intent intent = new Intent(BusinessActivity.this, EnterpriseActivity.class);
			intent.putExtra("sid",mDatas.get(position).getSid());
			startActivity(intent);
		}else {
			Intent intent = new Intent(BusinessActivity.this, ShopShowActivity.class);
			intent.putExtra("shop_id",mDatas.get(position).getSid());
			startActivity(intent);
		}


	}

}
