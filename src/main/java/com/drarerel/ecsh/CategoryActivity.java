/*
 * Shows one level of a category tree and lets the user drill down. onCreate takes the module,
 * parent id and title from the launching intent, falling back to the field defaults, and loads the
 * rows through the inherited postData request. Each tapped row either reopens this screen one
 * level deeper or opens the news list for that category.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.drarerel.ecsh.adapter.MySimpleAdapter;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.component.MyListActivity;

public class CategoryActivity extends MyListActivity {
	protected String module = "NewsCat";//当前模块值
	protected String parent_id = "0";//上级栏目ID值
	protected String show_mode = "0";//当前模板参数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();						//接收变量
		setHeader(intent.getStringExtra("title"));			//设置模块名称
		// An extra overrides its default only when present, so a launch with no extras lists the
		// top level (parent_id 0) of the default module.
		if(intent.getStringExtra("module") != null)		 {						//接收当前模块
			module = intent.getStringExtra("module");
		}
		if(intent.getStringExtra("parent_id") != null)  {						//接收上级栏目
			parent_id = intent.getStringExtra("parent_id");
		}
		if(intent.getStringExtra("show_mode") != null)  {						//接收模板参数
			show_mode = intent.getStringExtra("show_mode");
		}
		//加载参数
		postData.add("m", module).add("parent_id", parent_id).add("ukey", Common.getUkey(CategoryActivity.this));
		setAdapter();		//设置适配器
		init();				//初始化数据，使用PostData数据作参数
	}

	public void setAdapter() {
		mAdapter = new MySimpleAdapter(this, result,
				R.layout.adapter_news_activity_3,
				new String[]{"cat_name"},
				new int[] {R.id.adapter_text1});
		/**
		 * @adapter		适配器
		 * @result 		加载完成后返回的数据
		 * @R.layout	适配器模板
		 * @reuse		模板中显示数据的键名
		 * @databind	模板中要填入数据的id
		 */
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// A child value of 1 marks a category that has subcategories, and its cat_id becomes the
		// next screen's parent_id. The module extra is not forwarded, so deeper levels always use
		// the default module.
		if(result.get(position).get("child").toString().equals("1")) {
			Intent intent = new Intent(this, CategoryActivity.class);
			intent.putExtra("parent_id", result.get(position).get("cat_id").toString());//上级栏目ID值
			intent.putExtra("title", result.get(position).get("cat_name").toString());//栏目名称
			intent.putExtra("show_mode", result.get(position).get("show_mode").toString());//模板参数
			startActivity(intent);

		} else {
			Intent intent = new Intent(CategoryActivity.this,NewsActivity.class);
			intent.putExtra("cat_id", result.get(position).get("cat_id").toString());//栏目ID值
			intent.putExtra("title", result.get(position).get("cat_name").toString());//栏目名称
			intent.putExtra("show_mode", result.get(position).get("show_mode").toString());//模板参数
			startActivity(intent);
		}
	}

	@Override
	public int getContentView() {
		return R.layout.activity_news;
	}

}
