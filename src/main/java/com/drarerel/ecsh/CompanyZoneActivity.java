/*
 * Builds the integrity-alliance hub with three square-ish tiles and a search box. Two tiles open
 * CompanyActivity with type "1" or "2", and the third opens the complaint screen. A non-empty
 * search opens CompanyActivity with a "keyword" extra, which that screen sends instead of any
 * type.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.component.MyActivity;

public class CompanyZoneActivity extends MyActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("诚信企业联盟");
		 LinearLayout layoutItem1 = (LinearLayout) findViewById(R.id.layoutItem1);
		 LinearLayout layoutItem2 = (LinearLayout) findViewById(R.id.layoutItem2);
		 LinearLayout layoutItem3 = (LinearLayout) findViewById(R.id.layoutItem3);
		
		 // Tile height is one fifth of the screen width minus a 30dp margin. For example, with
		 // width 720 and dip2px(30) giving 60, the height is (720-60)/5 = 132px.
		 int height=(widthOfScreen-Common.dip2px(this, 30))/5;
		 layoutItem1.getLayoutParams().height=height;
		 layoutItem2.getLayoutParams().height=height;
		 layoutItem3.getLayoutParams().height=height;
		 layoutItem1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CompanyZoneActivity.this,CompanyActivity.class);
            	intent.putExtra("title","诚信移商数据中心");
            	// The type string is forwarded unchanged into CompanyActivity's request, so "1"
            	// and "2" select the two different lists.
            	intent.putExtra("type","1");
            	startActivity(intent);
			}
		});
		 
		 layoutItem2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// 投诉
            		Intent intent = new Intent(CompanyZoneActivity.this,ComplaintActivity.class);
            		startActivity(intent);
				}
			});
		 
		 layoutItem3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(CompanyZoneActivity.this,CompanyActivity.class);
	    			intent.putExtra("title","企业黑名单");
	    			intent.putExtra("type","2");
	    			startActivity(intent);
				}
			});
		 
		Button btnSearch =(Button)findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText txtKeyword=(EditText)findViewById(R.id.txtKeyword);
				// Whitespace-only input is treated as empty and produces the toast rather than an
				// empty search.
				String keyword = txtKeyword.getText().toString().trim();
				if(keyword.length()>0){
					Intent intent = new Intent(CompanyZoneActivity.this,CompanyActivity.class);
			    	intent.putExtra("title","诚信企业搜索");
			    	intent.putExtra("keyword",keyword);
					startActivity(intent);
				}else{
					showToast("请输入关键字");
				}
			}
		});
	}
	@Override
	protected int getContentView() {
		return R.layout.activity_company_zone;
	}
}
