/*
 * Shows a page with a fixed header whose WebView loads the about page from the server address
 * returned by Common.getHostName(), inside the web layout.
 */
package com.drarerel.ecsh;

import android.os.Bundle;
import android.webkit.WebView;

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.component.MyActivity;

public class AboutActivity extends MyActivity {

	@Override
	protected int getContentView() {
		return R.layout.activity_web;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHeader("关于我们");
		WebView mWebView = (WebView)findViewById(R.id.mWebView);
		mWebView.loadUrl(Common.getHostName()+"Public/about");
	}
}
