/*
 * Shows a company list fetched through Model. The query always sets "m" to "Company", plus either
 * a keyword or a type taken from the launching intent.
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

public class CompanyActivity extends MyListActivity {

	private EditText txtKeyword;
	private Button btnSearch;
	private String kw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		setHeader(title);

		postData.add("m", "Company");
		// At most one filter is sent. A "keyword" extra wins over "type", so a search never also
		// carries a category type.
		if (intent.getStringExtra("keyword") != null) {
			postData.add("keyword", intent.getStringExtra("keyword"));
		} else if (intent.getStringExtra("type") != null) {
			postData.add("type", intent.getStringExtra("type"));
		}

		// The activity observes the model, so it must be registered before init() starts loading.
		mModel = new Model(this, networkState);
		mModel.addObserver(this);
		init();
	}

	@Override
	public void init() {
		// Each row binds the "name" value of a result entry to adapter_text1; mAdapter is set
		// before delegating to super.init().
		mAdapter = new CompanyAdapter(this, result,
				R.layout.adapter_company, new String[] { "name" },
				new int[] { R.id.adapter_text1 });
		super.init();
	}

	/**
	 * Row clicks are deliberately ignored here.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
	}

	@Override
	public int getContentView() {
		return R.layout.activity_company;
	}

}
