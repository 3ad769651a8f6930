/*
 * Lets the logged-in user edit nickname, intro and optionally password, then posts the changes to
 * the server. onCreate fills the fields from Session user info and wires two click paths, the
 * header's right button and btnAddUser, and each shows a progress dialog and runs updateProfile on
 * a new thread. updateProfile posts a Member/update request and then messages handler, which on
 * the UI thread dismisses the dialog and, on status 1, copies the values into Session and the
 * preferences editor and finishes. sendMark blocks a second submit from addUser while one is in
 * flight, and handler clears it.
 */
package com.drarerel.ecsh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.drarerel.ecsh.component.Session;

public class EditProfileActivity extends MyActivity {

	private String nickname;
	private String intro;
	private String pwd;

	private AlertDialog.Builder builder;

	private EditText editNickname;
	private EditText editIntro;
	/**
	 * Values for sendMark; SENT means no request is pending.
	 */
	private int SENDING = 1;
	private int SENT = 0;
	private int sendMark = SENT;

	@Override
	public int getContentView() {
		return R.layout.activity_edit_profile;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept so the header button can tell whether the nickname actually changed.
		nickname = Session.getUserInfo().getNickname();
		editNickname = (EditText) findViewById(R.id.nickname);
		editNickname.setText(nickname);

		editIntro = (EditText) findViewById(R.id.intro);
		editIntro.setText(Session.getUserInfo().getIntro());

		setHeader("资料修改");
		topMenu.topMenuRight.setVisibility(View.VISIBLE);
		topMenu.topMenuRight.setText("提交");
		topMenu.topMenuRight.setVisibility(View.INVISIBLE);
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nickname = editNickname.getText().toString().trim();
				// An unchanged nickname sends nothing.
				if (nickname.equals(Session.getUserInfo().getNickname())) {
					return;
				}
				if (nickname.length() == 0) {
					showToast("昵称不能为空");
				} else {
					// This path reads only the nickname field; intro and pwd keep whatever addUser
					// last stored, or null if it never ran.
					progressDialog = new ProgressDialog(EditProfileActivity.this);
					progressDialog.setMessage("数据更新中..");
					progressDialog.show();
					Thread thread = new Thread(updateProfile);
					thread.start();
				}
			}
		});

		Button btnAddUser = (Button) findViewById(R.id.btnAddUser);
		btnAddUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isFastDoubleClick()) // 加上双击控制判断防止快速双击时执行两次提交事件
					addUser();
			}
		});
	}

	void addUser() {
		if (sendMark == SENDING) {
			showToast("数据提交中..");
		} else if (!Common.networkChecking(this, true)) {
			return;
		} else {
			intro = editIntro.getText().toString();
			nickname = editNickname.getText().toString().trim();
			if (nickname.length() == 0) {
				editNickname.setFocusable(true);
				showToast("昵称不能为空");
				return;
			}

			EditText password = (EditText) findViewById(R.id.password);
			EditText confirm_password = (EditText) findViewById(R.id.confirm_password);
			pwd = password.getText().toString().trim();

			// 检查是否要修改密码
			if (pwd.length() > 0) {
				if (pwd.length() < 6) {
					password.setFocusable(true);
					showToast("密码长度至少6位");
					return;
				}
				if (!confirm_password.getText().toString().trim().equals(pwd)) {
					confirm_password.setFocusable(true);
					showToast("确认密码不一致");
					return;
				}
			}

			// Set only after every check passes, so a rejected form does not block later submits.
			sendMark = SENDING;

			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("数据提交中..");
			progressDialog.show();
			mModel = new Model(this, networkState);
			Thread userThread = new Thread(updateProfile);
			userThread.start();
		}
	}

	/** 提交会员信息到服务端 */
	Runnable updateProfile = new Runnable() {
		@Override
		public void run() {
			// handler is messaged only after select returns, so the status and info it reads come
			// from this request.
			mModel = new Model(EditProfileActivity.this, true);

			postData = new PostData().add("m", "Member").add("a", "update")
					.add("nickname", nickname).add("intro", intro);
			// 填写了新密码时一并提交
			if (pwd != null && pwd.trim().length() > 0) {
				postData.add("password", pwd);
			}
			mModel.select(postData);
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread, where the dialog and views can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (mModel.getStatus() == 1) {
				Session.getUserInfo().setNickname(nickname);
				Session.getUserInfo().setIntro(intro);

				// editor is an inherited field; the new values are written alongside the Session
				// update.
				editor.putString("intro", intro);
				editor.putString("nickname", nickname);
				editor.commit();

				showToast("个人信息修改成功!");
				finish();
			} else {
				// An empty info string from the server falls back to a generic error message.
				showToast("".equals(mModel.getInfo()) ? "很抱歉，数据提交出错！" : mModel
						.getInfo());
			}
			// Reset on both success and failure so the user can submit again after an error.
			sendMark = SENT;
		}
	};
 
}
