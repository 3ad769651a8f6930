/*
 * Shows a list screen whose rows are requested with m=App_set, the pid passed in the intent and
 * the user's ukey. The header comes from the intent's title. Each row shows its image_def and
 * title fields through MySimpleAdapter. The activity observes its own Model.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.drarerel.ecsh.adapter.MySimpleAdapter;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.component.MyListActivity;

import java.util.Map;

public class MoreActivity extends MyListActivity {
	protected String show_mode;
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The pid comes from the launching intent as a string extra. The ukey comes from
        // Common.getUkey for this context.
        postData.add("m", "App_set")
                .add("pid", intent.getStringExtra("pid"))
                .add("ukey", Common.getUkey(this));
        this.setHeader(intent.getStringExtra("title"));
        mModel = new Model(this, networkState);
        mModel.addObserver(this);
		// Keys and view ids pair up by index: image_def goes to adapter_img and title goes to
		// adapter_text1.
		mAdapter = new MySimpleAdapter(this, result, R.layout.adapter_news_activity_2,
				new String[] { "image_def", "title"}, new int[] { R.id.adapter_img, R.id.adapter_text1});
        // Called only after postData, mModel and mAdapter have all been assigned above.
        init();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each key read below must be present in the clicked row. Calling toString on a missing
        // key's null value throws a NullPointerException.
        Map<String, Object> dataSet = result.get(position);
        String jump_type = dataSet.get("jump_type").toString();
        String pageTitle = dataSet.get("title").toString();
        String url_id = dataSet.get("id").toString();
        String module = dataSet.get("module").toString();
        String action = dataSet.get("action").toString();
        if (! dataSet.get("value").toString().equals("")) {
        	String value = dataSet.get("value").toString();
        }
    }
    @Override
    public int getContentView() {
        return R.layout.activity_news;
    }
}
