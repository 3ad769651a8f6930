/*
 * Lists apps fetched through a Model for the request held in postData, with the fragment observing
 * the model and an AppsAdapter binding each result row. A keyword search reruns the request with a
 * keyword parameter, while a plain init() drops that parameter and lists everything again. Tapping
 * a row asks for confirmation, then opens its download address with a VIEW intent.
 */
package com.drarerel.ecsh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.drarerel.ecsh.adapter.AppsAdapter;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.component.MyListFragment;

public class AppsFragment extends MyListFragment {

	EditText txtKeyword;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeader("应用汇");
		topMenu.topMenuLeft.setVisibility(View.INVISIBLE);
		
		// Base request parameters kept for every load; within this class only keyword is later
		// added or removed.
		postData.add("m","Apps").add("platform", "android");
		
		mModel = new Model(
				getActivity(),
				networkState);
		mModel.addObserver(this);

		mAdapter = new AppsAdapter(
				getActivity(),
				result,
				R.layout.adapter_apps,
				new String[] { "icon", "appname", "summary" ,"cost"},
				new int[] {R.id.adapter_img,R.id.adapter_text1, R.id.adapter_text2, R.id.adapter_text3 });
		
		// Looked up before the init() call below, because the overridden init() clears this box's
		// text.
		txtKeyword = (EditText) findViewById(R.id.txtKeyword);
		Button btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = txtKeyword.getText().toString().trim();
				if (keyword.length() > 0) {
					postData.add("keyword", keyword);
					// Calls the base init() directly, because this class's init() would remove the
					// keyword just added and empty the box.
					AppsFragment.super.init();
				} else {
					showToast("请输入关键字");
				}
			}
		});
		init();
	}
	@Override
	public void init() {
		// Resets to the unfiltered list, so a keyword applies only to a load started by the search
		// button.
		postData.remove("keyword");
		txtKeyword.setText("");
		super.init();
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		final String downurls = result.get(position).get("downurls").toString().trim();
		if (downurls.equals("") || downurls.indexOf("http") != 0) {
			showToast("下载地址错误!");
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialogInterface,
								int i) {
							Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(downurls));
							getActivity().startActivity(viewIntent);
						}
					});
			builder.setNegativeButton("取消",
					null);
			builder.setMessage("确定要下载吗？");
			builder.show();
		}
	}
	
	@Override
	public int getContentView () {
		return R.layout.activity_apps;
	}
}
