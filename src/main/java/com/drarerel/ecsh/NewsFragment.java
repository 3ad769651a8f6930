/*
 * Shows a list fragment headed "Apps" whose rows show their title through MySimpleAdapter. It sets
 * up its own Model and observes it. A tap opens WebActivity titled "资讯详情" with an empty url, and
 * the tapped position is not used.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.drarerel.ecsh.adapter.MySimpleAdapter;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.component.MyListFragment;

/**
 * 资讯
 */
public class NewsFragment extends MyListFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHeader("Apps");
		// getActivity() supplies the context because a fragment is not a Context itself.
		mModel = new Model(getActivity(), networkState);
		mModel.addObserver(this);
		mAdapter = new MySimpleAdapter(getActivity(), result,
                R.layout.adapter_news_activity_3,
				new String[] { "title" }, new int[] { R.id.adapter_text1 });
		this.init();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), WebActivity.class);
		// The extras do not depend on the tapped row.
		intent.putExtra("url",  "");
		intent.putExtra("title", "资讯详情");
		startActivity(intent);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_apps;
	}
}
