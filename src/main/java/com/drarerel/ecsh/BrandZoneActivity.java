/*
 * Builds a brand landing screen with five picture tiles and a keyword search box. Each tile's
 * height is scaled from the screen width so its 640x205 artwork keeps its aspect ratio. Each tile
 * opens a different screen and passes a "title" extra. A non-empty search keyword goes to
 * YellowPagesActivity under the "keyword" extra.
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

/**
 * 品牌园地Activity
 * 
 */
public class BrandZoneActivity extends MyActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHeader("品牌万里行");
		LinearLayout layoutItem1 = (LinearLayout) findViewById(R.id.layoutItem1);
		LinearLayout layoutItem2 = (LinearLayout) findViewById(R.id.layoutItem2);
		LinearLayout layoutItem3 = (LinearLayout) findViewById(R.id.layoutItem3);
		LinearLayout layoutItem4 = (LinearLayout) findViewById(R.id.layoutItem4);
		LinearLayout layoutItem5 = (LinearLayout) findViewById(R.id.layoutItem5);

		// 图片布局原大小640x205坐标比例调整
		int height = (widthOfScreen - Common.dip2px(this, 10)) * 205 / 640;

		// The height is written straight into each tile's existing layout params during onCreate,
		// before the first layout pass, so no extra relayout call is made.
		layoutItem1.getLayoutParams().height = height;
		layoutItem2.getLayoutParams().height = height;
		layoutItem3.getLayoutParams().height = height;
		layoutItem4.getLayoutParams().height = height;
		layoutItem5.getLayoutParams().height = height;

		layoutItem1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(getActivity(), HeBeiActivity.class);
				intent.putExtra("title", "品牌万里行-河北站启动");
				startActivity(intent);
			}
		});
		layoutItem2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(getActivity(),
						GreenAgriculture.class);
				intent.putExtra("title", "总冠名--示例集团");
				startActivity(intent);
			}
		});

		layoutItem3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("title", "新闻资讯");
				// WebActivity receives both a title and a full page URL, built from the host name
				// plus the news path.
				intent.putExtra("url", Common.getHostName() + "/Public/news");
				startActivity(intent);
			}
		});

		layoutItem4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(BrandZoneActivity.this, YellowPagesActivity.class);
				intent.putExtra("title", "企业查询");
				startActivity(intent);
			}
		});

		layoutItem5.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// 企业投票
				Intent intent = new Intent(BrandZoneActivity.this, EnterpriseContentActivity.class);
				intent.putExtra("title", "企业投票");
				startActivity(intent);

			}
		});

		Button btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditText txtKeyword = (EditText) findViewById(R.id.txtKeyword);
				// Trimming means a keyword made only of spaces counts as empty and shows the toast
				// instead of starting a search.
				String keyword = txtKeyword.getText().toString().trim();
				if (keyword.length() > 0)
				{
					Intent intent = new Intent(BrandZoneActivity.this, YellowPagesActivity.class);
					intent.putExtra("title", "企业查询");
					intent.putExtra("keyword", keyword);
					startActivity(intent);
				}
				else
				{
					showToast("请输入关键字");
				}
			}
		});
	}
	@Override
	protected int getContentView()
	{
		return R.layout.activity_brand_zone;
	}
}
