/*
 * Displays the server's lookup of a scanned code in a WebView. The scan text arrives as the
 * "strResult" extra, and a progress dialog is shown before the load starts. The dialog is
 * dismissed by onPageFinished, or at once when there is no network. The right header button,
 * labelled for a retake, opens QRCodeActivity again and finishes this screen, so the two screens
 * do not stack.
 */
package com.drarerel.ecsh;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.component.MyActivity;

public class QRCodeResultActivity extends MyActivity {
	WebView wvResult;
	String code;
	ProgressDialog progressDialog;
	Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("识别结果");
		topMenu.topMenuRight.setText("重拍");
		topMenu.topMenuRight.setVisibility(View.VISIBLE);
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent(QRCodeResultActivity.this,QRCodeActivity.class);
				startActivity(it);
				QRCodeResultActivity.this.finish();
			}
		});
		Intent it = getIntent();
		code = it.getStringExtra("strResult");
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.load));
		// The dialog is shown before either branch below, so each branch must dismiss it.
		progressDialog.show();

		wvResult = (WebView)findViewById(R.id.result);
		wvResult.setWebViewClient(new MyWebViewClient());

		if(networkState) {
			// 扫描结果作为查询参数需编码
			wvResult.loadUrl(Common.getHostName()+"/Product/checkCode?code="+Uri.encode(code));
		} else {
			// No page loads, so onPageFinished never closes the dialog.
			progressDialog.dismiss();
			showToast("网络错误，查询失败!!");
		}
	}

	@Override
	public int getContentView() {
		return R.layout.activity_qrcode_result;
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets links in the result page load inside this WebView instead of
			// leaving the app.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressDialog.dismiss(); //消除进度对话框
		}
	}
}
