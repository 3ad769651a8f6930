/*
 * Shows news items, requested with m=News, as cards that show each title. When the intent carries
 * a cat_id, the list is narrowed to that category. The header comes from the intent's title. A
 * visible right-hand top button labelled "公众" opens WebActivity at a fixed page titled "公众平台".
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarerel.ecsh.adapter.CardAdapter;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.component.MyListActivity;

public class NewsActivity extends MyListActivity {

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        postData.add("m", "News");
        // Without a cat_id, the request carries only m=News.
        if (intent.getStringExtra("cat_id") != null) {
            postData.add("cat_id", intent.getStringExtra("cat_id"));
        }
        this.setHeader(intent.getStringExtra("title"));
        // The base layout's right-hand top button is made visible and reused as the link button.
        topMenu.topMenuRight.setVisibility(View.VISIBLE);
        topMenu.topMenuRight.setText("公众");
        topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", "公众平台");
                intent.putExtra("url", "http://www.shop.example/index.php?g=Wap&m=Index&a=index&token=YOUR_TOKEN&diymenu=1");
                startActivity(intent);
            }
        });
        mModel = new Model(this, networkState);
        mModel.addObserver(this);
		// CardAdapter binds only the title field, to adapter_text1.
		mAdapter = new CardAdapter(this, result, R.layout.adapter_news_1,
				new String[] { "title"}, new int[] { R.id.adapter_text1});
        init();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_news;
    }
}
