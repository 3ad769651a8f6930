/*
 * Gates a merchant certificate behind a typed code. The screen reads a ShopCategory from the
 * "category" extra and compares the input with that category's phone number. On a match it opens
 * LicenceActivity with the same category; on a mismatch it shows an alert and stays on this
 * screen.
 */
package com.drarerel.ecsh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.drarerel.ecsh.model.ShopCategory;
import com.drarerel.ecsh.component.TopMenuHeader;

public class CertificateActivity extends Activity {
	private TextView btn_certificate_submit;
	private EditText txt_certificate;
	private ProgressDialog progressDialog;
	private ShopCategory category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_certificate);

		Intent i = getIntent();
		// The launching screen is expected to put a ShopCategory under "category", because the
		// submit handler dereferences it.
		this.category = (ShopCategory) i.getSerializableExtra("category");

		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		// 标题
		String title = "市场主证书查询";

		Intent intent = getIntent();
		// The default title is used only when the caller sends no "title" extra.
		if (intent.getStringExtra("title") != null) {
			title = intent.getStringExtra("title");
		}
		topMenu.topMenuTitle.setText(title);
		// 返回事件
		topMenu.topMenuLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// INVISIBLE hides the right header button but keeps its space, so the title stays centred.
		topMenu.topMenuRight.setVisibility(View.INVISIBLE);
		txt_certificate = (EditText) findViewById(R.id.txt_certificate);
		btn_certificate_submit = (TextView) findViewById(R.id.btn_certificate_submit);

		btn_certificate_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 输入的认证码与商户电话一致时才显示证书
				String input = txt_certificate.getText().toString();
				// The comparison is exact and case-sensitive with no trimming, so a stray space or
				// a differently formatted number counts as a wrong code.
				if (input.equals(category.getTel())) {
					Intent intent = new Intent(CertificateActivity.this,
							LicenceActivity.class);
					intent.putExtra("category", category);
					startActivity(intent);
				}else {
					AlertDialog.Builder bd = new AlertDialog.Builder(CertificateActivity.this);
					bd.setMessage("该认证码输入有误，请重新输入");
					bd.setTitle("提示");
					// A null listener means the button only dismisses the dialog.
					bd.setPositiveButton("确定", null);
					bd.create().show();
				}
			}
		});
	}

}
