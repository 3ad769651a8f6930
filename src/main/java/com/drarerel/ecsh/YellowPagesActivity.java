/*
 * Lists directory entries from a "YellowPages" request, and a tap opens that entry's website in
 * WebActivity. The header title and an optional keyword come from the starting intent, and the
 * keyword is added to the request only when the intent carries one. Each row shows its "name"
 * value.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.drarerel.ecsh.adapter.CompanyAdapter;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.component.MyListActivity;

public class YellowPagesActivity extends MyListActivity {

	private EditText txtKeyword;
	private Button btnSearch;
	private String kw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		String title = mIntent.getStringExtra("title");
		setHeader(title);

		postData.add("m", "YellowPages");

		if (mIntent.getStringExtra("keyword") != null) {
			postData.add("keyword", mIntent.getStringExtra("keyword"));
		}

		mModel = new Model(this, networkState);
		mModel.addObserver(this);

		init();
	}

	@Override
	public void init() {
		// The adapter must exist before the parent's init runs, which is why it is created first
		// here.
		mAdapter = new CompanyAdapter(this, result, R.layout.adapter_company, new String[] { "name" }, new int[] { R.id.adapter_text1 });
		super.init();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent mIntent = new Intent(this, WebActivity.class);
		// The page title and the URL come from the tapped row's name and website values.
		mIntent.putExtra("title", result.get(position).get("name").toString());
		mIntent.putExtra("url", result.get(position).get("website").toString());
		startActivity(mIntent);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_company;
	}

}
