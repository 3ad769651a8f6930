/*
 * Sends the user's feedback text to the server and reports the outcome. The submit button filters
 * fast repeats and blank input, shows a progress dialog and starts a thread running
 * submitFeedback. That thread fills mModel with the reply and then messages handler, which hides
 * the dialog and reads mModel, so mModel must be set before the message is sent.
 */
package com.drarerel.ecsh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.MyActivity;

public class FeedbackActivity extends MyActivity {


	private EditText content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("用户反馈");
		content = (EditText) this.findViewById(R.id.content);
		Button btnSubmit = (Button) this.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFastDoubleClick())
					return;
				// Whitespace-only input counts as empty, so "   " is rejected with a toast and no
				// thread starts.
				if (FeedbackActivity.this.content.getText().toString().trim()
						.length() == 0) {
					showToast("请输入留言内容");
				} else {
					createProgressDialog("数据提交中..", false);
					showProgressDialog();
					Thread thread = new Thread(submitFeedback);
					thread.start();
				}
			}
		});
	}

	@Override
	public int getContentView() {
		return R.layout.activity_feedback;
	}

	/**
	 * Created as a field on the main thread, so handleMessage runs there and can show dialogs.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();
			// Status 1 means success; the dialog closes only through its button, which returns
			// result code 1 to the caller and finishes.
			if (mModel.getStatus() == 1) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						FeedbackActivity.this);
				dialog.setCancelable(false);
				dialog.setTitle("温馨提示");
				dialog.setMessage(mModel.getInfo());
				dialog.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int i) {
								Intent t = getIntent();
								setResult(1, t);
								finish();
							}
						});
				dialog.create().show();
			} else {
				// Falls back to a fixed message when the server's info is empty.
				showToast(!mModel.getInfo().equals("") ? mModel.getInfo()
						: "留言提交失败!");
			}
		}
	};

	// 利用post方式提交数据
	Runnable submitFeedback = new Runnable() {
		public void run() {

			mModel = new Model(FeedbackActivity.this, true);
			mModel.select(new PostData().add("m", "Feedback")
					.add("a", "insert")
					.add("content", content.getText().toString())
					.add("device_id", Common.getOpenUDID(FeedbackActivity.this))
					);
			handler.sendEmptyMessage(0);
		}
	};
}
