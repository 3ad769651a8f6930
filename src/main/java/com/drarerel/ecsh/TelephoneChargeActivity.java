/*
 * Checks the phone number and the chosen amount when the button is clicked, then sends the top-up
 * order from a worker thread through Model. The server's answer is shown in a dialog on the UI
 * thread. The click sets phonenum and money before the thread starts, and the Runnable reads them.
 * The Runnable replaces mModel, and the handler reads it after the Runnable posts.
 */
package com.drarerel.ecsh;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.MyActivity;

/**
 * Records a phone top-up order for an 11-digit number and one of three amounts.
 */
public class TelephoneChargeActivity extends MyActivity {

	private EditText editPayphone;
	private RadioGroup radioSum;
	private String phonenum;
	private int money;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader(getIntent().getStringExtra("title"));
		editPayphone = (EditText) findViewById(R.id.edit_payphone);
		radioSum = (RadioGroup) findViewById(R.id.radio_sum);
		Button nowRecharge = (Button) findViewById(R.id.nowRecharge);
		nowRecharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFastDoubleClick())
					return;
				phonenum = editPayphone.getText().toString().trim();
				// After trimming, exactly eleven ASCII digits are needed; a ten-digit number, or
				// one with a dash or an inner space, is rejected.
				if (!phonenum.matches("\\d{11}")) {
					showToast("手机号码格式不正确");
					return;
				}
				// 充值金额以元为单位
				switch (radioSum.getCheckedRadioButtonId()) {
				case R.id.money3:
					money = 30;
					break;
				case R.id.money5:
					money = 50;
					break;
				case R.id.money10:
					money = 100;
					break;
				default:
					showToast("请选择充值金额");
					return;
				}
				createProgressDialog("数据提交中..", false);
				showProgressDialog();
				new Thread(recharge).start();
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_telephonecharge;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();
			String info = mModel.getInfo();
			// A status other than 1 counts as failure, and the generic failure text is used only
			// when the server also sent no message.
			if (mModel.getStatus() != 1 && info.equals(""))
				info = "充值订单提交失败!";
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					TelephoneChargeActivity.this);
			dialog.setTitle("温馨提示");
			dialog.setMessage(info);
			dialog.setNegativeButton("确定", null);
			dialog.create().show();
		}
	};

	Runnable recharge = new Runnable() {
		public void run() {
			// The Model is made on the worker thread and stored in the shared field before the
			// handler is told.
			mModel = new Model(TelephoneChargeActivity.this, true);
			mModel.select(new PostData().add("m", "Recharge")
					.add("a", "insert")
					.add("phonenum", phonenum)
					.add("money", money + ""));
			// The message carries nothing; the handler reads the outcome from mModel.
			handler.sendEmptyMessage(0);
		}
	};
}
