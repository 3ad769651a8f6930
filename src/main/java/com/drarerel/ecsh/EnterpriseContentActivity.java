/*
 * Lists enterprises fetched through Model. The request always carries "m" set to "Enterprise" and
 * a device id, plus an "a" value only when the caller supplies one.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.drarerel.ecsh.adapter.EnterpriseAdapter;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.component.MyListActivity;

public class EnterpriseContentActivity extends MyListActivity {
	private EditText txtKeyword;
	private Button btnSearch;
	private String kw;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		postData.add("m", "Enterprise");
		// Callers that pass no "a" extra, such as the brand screen's voting tile, send just the
		// module and device id.
		if (intent.getStringExtra("a") != null) {
			postData.add("a", intent.getStringExtra("a"));
		}
		// The device id goes with every request, tying the list to this device.
		postData.add("device_id", Common.getOpenUDID(this));

		mModel = new Model(this, networkState);
		mModel.addObserver(this);
		init();
	}
	
	@Override
	public void init() {
		// Two columns are bound: "name" goes to adapter_text1 and "likes" goes to adapter_text2.
		mAdapter = new EnterpriseAdapter(this, result,
				R.layout.adapter_enterprise, new String[] { "name", "likes" },
				new int[] { R.id.adapter_text1, R.id.adapter_text2 });
		super.init();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
	}

	@Override
	public int getContentView() {
		return R.layout.activity_enterprise_content;
	}
}
