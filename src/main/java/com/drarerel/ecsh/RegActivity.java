/*
 * Runs a two-step SMS registration inside RegLoginActivity. getVerify starts verifyThread, and its
 * response (handler message 0) lights step 2 and starts a 60-second resend countdown. Once the
 * agreement box is ticked and a code typed, btnToNext swaps to the add-user form. addUser then
 * starts addThread, and its response (message 1) stores the new UserInfo in Session and finishes,
 * or on failure returns to the code step. sendMark blocks a second request while one is in flight
 * and is cleared after each response. The back key goes through mFinish, which asks for
 * confirmation once a phone number has been entered.
 */
package com.drarerel.ecsh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.MyActivity;
import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.UserInfo;

import java.util.List;

public class RegActivity extends MyActivity {
	Button btnGetVerify;
	EditText editVerifyCode;
	TextView txtReadAgreement;
	Button btnToNext;
	Button btnAgreement;
	
	private Button login;
	private LinearLayout layoutGetVerify,layoutAddUser;
	private String phonenum, nickname, pwd, vercode;
	private AlertDialog.Builder builder;

	/**
	 * sendMark starts equal to SENT, so the first request is allowed. It is set to SENDING when a
	 * thread starts and set back only by handler.
	 */
	private int SENDING = 1;
	private int SENT = 0;
	private int sendMark = 0;

	// 记数从60秒到1秒
	int counter = 60;
	/**
	 * Set by btnAgreement and checked by btnToNext before the add-user form is shown.
	 */
	boolean agree = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		builder = new AlertDialog.Builder(this);
		layoutGetVerify = (LinearLayout) findViewById(R.id.layoutGetVerify);
		layoutAddUser = (LinearLayout) findViewById(R.id.layoutAddUser);
		btnGetVerify = (Button) findViewById(R.id.btnGetVerify);
		btnGetVerify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap within isFastDoubleClick's window shows a toast instead of starting
				// another request.
				if (isFastDoubleClick()) {
					showToast("请求发送中..");
				} else {
					getVerify();
				}
			}
		});
		Button btnAddUser = (Button) findViewById(R.id.btnAddUser);
		btnAddUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isFastDoubleClick()) {  
				} else {
					addUser();
				}
			}
		});

		btnAgreement = (Button)findViewById(R.id.btnAgreement);
		btnAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// agree holds the state before this tap, so the background switches to the
				// opposite box and only then is the flag flipped.
				if (agree) {
					btnAgreement.setBackground(getResources().getDrawable(R.drawable.checkbox_n));
				} else {
					btnAgreement.setBackground(getResources().getDrawable(R.drawable.checkbox_y));
				}
				agree = !agree;
			}
		});

		txtReadAgreement = (TextView)findViewById(R.id.txtReadAgreement);
		txtReadAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtReadAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(RegActivity.this, WebActivity.class);
				intent.putExtra("title", "用户协议");
				intent.putExtra("url", Common.getHostName()+ "Public/agreement");
				startActivity(intent);
			}
		});

		editVerifyCode = (EditText)findViewById(R.id.editVerifyCode);

		btnToNext = (Button)findViewById(R.id.btnToNext);
		btnToNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The agreement is checked before the code, and any non-blank code moves on.
				if (!agree) {
					showToast("请先勾选用户协议!!");
				} else if (editVerifyCode.getText().toString().trim().length() > 0) {
					// The server checks the typed code when the user is added.
					TextView txtStep1 = (TextView) findViewById(R.id.txtStep1);
					TextView txtStep2 = (TextView) findViewById(R.id.txtStep2);
					TextView txtStep3 = (TextView) findViewById(R.id.txtStep3);
					txtStep1.setTextColor(getResources().getColor(R.color.gray));
					txtStep2.setTextColor(getResources().getColor(R.color.gray));
					txtStep3.setTextColor(getResources().getColor(R.color.red));

					// INVISIBLE keeps the hidden form's space, so the two overlaid layouts stay in
					// place.
					layoutGetVerify.setVisibility(View.INVISIBLE);
					layoutAddUser.setVisibility(View.VISIBLE);
				} else {
					showToast("验证码错误");
				}
			}
		});
	}

	void getVerify() {
		if (sendMark == SENDING) {
			showToast("请求发送中...");
		} else {
			EditText txtPhone = (EditText) findViewById(R.id.phonenum);
			phonenum = txtPhone.getText().toString().trim();
			// Only the length is checked. For example, a 10-digit entry is refused, while any 11
			// characters are sent.
			if (phonenum.length() != 11) {
				showToast("手机号码格式不正确");
			} else {
				// The mark is set before the thread starts, so a tap during the request hits the
				// SENDING branch above.
				sendMark = SENDING;
				mModel = new Model(this, true);
				Thread verify = new Thread(verifyThread);
				verify.start();
			}
		}
	}

	void addUser() {
		if (sendMark == SENDING) {
			showToast("请求发送中..");
		} else if (!Common.networkChecking(this, true)) {
		} else {
			EditText username = (EditText) findViewById(R.id.nickname);
			EditText password = (EditText) findViewById(R.id.password);
			nickname = username.getText().toString().trim();
			pwd = password.getText().toString().trim();
			vercode = editVerifyCode.getText().toString().trim();

			if (nickname.length() == 0) {
				username.setFocusable(true);
				showToast("昵称不能为空");
			} else if (pwd.length() < 6) {
				password.setFocusable(true);
				showToast("密码长度至少6位");
			} else {
				sendMark = SENDING;
				mModel = new Model(this, networkState);
				Thread user = new Thread(addThread);
				user.start();
			}
		}
	}

	/**
	 * Created on the main thread, so each tick updates the button text there. For example, the
	 * first tick shows "59秒后重新获取", and at 0 the pending tick is removed, the button is re-enabled
	 * and counter returns to 60 for the next send.
	 */
	Handler verHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (counter <= 0) {
				verHandler.removeCallbacks(verRunnable);
				btnGetVerify.setEnabled(true);
				counter = 60;
				btnGetVerify.setText("重新获取验证码");
			} else {
				btnGetVerify.setText(counter + "秒后重新获取");
			}
		}
	};
	/**
	 * Each run queues its own next tick before verHandler handles the message, which is why
	 * removeCallbacks can cancel that queued tick.
	 */
	Runnable verRunnable = new Runnable() {
		public void run() {
			counter--;
			verHandler.sendEmptyMessage(0);
			verHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Runs off the main thread and reads phonenum, which getVerify sets before starting it. The
	 * result stays in mModel for handler.
	 */
	Runnable verifyThread = new Runnable() {
		public void run() {
			mModel.select(new PostData().add("m", "Public").add("a", "getVerifyCode").add("type", "1")
					.add("phonenum", phonenum));
			handler.sendEmptyMessage(0);
		}
	};

	Runnable addThread = new Runnable() {
		public void run() {
			// vercode is only submitted here, so the server's code check happens with this
			// request; the screen size fields come from MyActivity.
			mModel.select(new PostData().add("m", "Member").add("a", "addSmsUser")
					.add("phonenum", phonenum).add("nickname", nickname)
					.add("password", pwd).add("vercode", vercode)
					.add("screenHeight", heightOfScreen+"")
					.add("screenWidth", widthOfScreen + ""));
			handler.sendEmptyMessage(1);
		}
	};

	/**
	 * Message 0 answers the code request and message 1 answers the add-user request; both read the
	 * mModel that the matching thread filled.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				((RegLoginActivity) getParent()).setReging(true);
				// A sent code is judged by a non-empty list, not by getStatus. On failure the
				// server's info is shown in a dialog.
				if (mModel.getList().size() > 0) {
					TextView txtStep1 = (TextView) findViewById(R.id.txtStep1);
					TextView txtStep2 = (TextView) findViewById(R.id.txtStep2);
					txtStep1.setTextColor(getResources().getColor(R.color.gray));
					txtStep2.setTextColor(getResources().getColor(R.color.red));

					// The button stays disabled until verHandler's countdown reaches 0.
					btnGetVerify.setEnabled(false);
					verHandler.postDelayed(verRunnable, 1000);
					showToast(mModel.getInfo());
				} else {
					builder.setMessage(mModel.getInfo());
					builder.setPositiveButton(R.string.Confirm, null);
					builder.show();
				}

			} else if (msg.what == 1) {
				if (mModel.getStatus() == 1) {
					if (mModel.getList().size() > 0) {
                        // Only the first returned row becomes the logged-in user.
                        List<UserInfo> list = (List<UserInfo>)Common.ListToBean(mModel.getList(), UserInfo.class);
                        Session.setUserInfo(list.get(0), RegActivity.this);
						((RegLoginActivity) getParent()).setReging(false);
						// super.finish skips mFinish, so a finished registration closes without
						// the exit prompt.
						RegActivity.super.finish();
					} else {
						showToast("未知错误");
					}
				} else {
					builder.setTitle("注册失败");
					builder.setMessage(mModel.getInfo());
					builder.setPositiveButton(R.string.Confirm, null);
					builder.show();
					// back to the code step, so a mistyped code can be typed again
					layoutAddUser.setVisibility(View.INVISIBLE);
					layoutGetVerify.setVisibility(View.VISIBLE);
				}
			}
			// Runs after both kinds of response, success or failure, so a new request is always
			// allowed afterwards.
			sendMark = SENT;
		}
	};

	/**
	 * phonenum is set on any tap of the get-code button, even one rejected for length, so the
	 * prompt appears once a number was typed. An empty field closes at once.
	 */
	public void mFinish() {
		if (phonenum != null && !phonenum.equals("")) {
			AlertDialog.Builder bd = new AlertDialog.Builder(this);
			bd.setMessage("确定要退出注册吗？");
			bd.setTitle(R.string.tip);
			bd.setPositiveButton(R.string.Confirm,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							RegActivity.super.finish();
						}
					});
			bd.setNegativeButton(R.string.Cancel,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			bd.create().show();
		} else {
			super.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("DBG", "onKeyDown ");
		boolean flag;
		// Back is consumed by returning true, so the screen only closes through mFinish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("DBG", "keyCode ");
			mFinish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public int getContentView() {
		return R.layout.activity_reg;
	}
}
