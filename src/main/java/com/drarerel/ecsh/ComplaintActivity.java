/*
 * Shows four hotline entries; tapping one dials the matching number from tels through
 * Common.makeAPhoneCall.
 */
package com.drarerel.ecsh;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.component.MyActivity;

public class ComplaintActivity extends MyActivity {
	// 投诉举报电话
	String[] tels = { "12315", "12365", "12358", "110" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("315打假专区");
		TextView txtTel1 = (TextView) findViewById(R.id.txtTel1);
		TextView txtTel2 = (TextView) findViewById(R.id.txtTel2);
		TextView txtTel3 = (TextView) findViewById(R.id.txtTel3);
		TextView txtTel4 = (TextView) findViewById(R.id.txtTel4);
		txtTel1.setOnClickListener(new TelOnClickListen(0));
		txtTel2.setOnClickListener(new TelOnClickListen(1));
		txtTel3.setOnClickListener(new TelOnClickListen(2));
		txtTel4.setOnClickListener(new TelOnClickListen(3));
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_complaint;
	}

	/**
	 * Stores only an index and looks up tels when clicked, so the index must stay within 0 to 3.
	 */
	class TelOnClickListen implements View.OnClickListener {
		int position = 0;

		public TelOnClickListen(int _index) {
			position = _index;
		}

		@Override
		public void onClick(View view) {
			Common.makeAPhoneCall(tels[position], ComplaintActivity.this);
		}

	}
	
}
