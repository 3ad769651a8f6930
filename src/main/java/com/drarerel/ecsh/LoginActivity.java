/*
 * Login screen that checks the two input fields, then posts the username, the password and a
 * device id to Public/checkLogin on a worker thread. The thread stores its Model in loginModel and
 * signals loginHandler. The handler closes the progress dialog, and on status 1 it stores the
 * first returned user in Session and finishes; otherwise it shows the server's message.
 * Reset-password opens through startActivityForResult with request code 1, and a result of 1
 * closes this screen through the parent RegLoginActivity.
 */
package com.drarerel.ecsh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.LogFormat;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.MyActivity;
import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.UserInfo;
import com.drarerel.views.ResizeLayout;

import java.security.MessageDigest;
import java.util.List;

/**
 * 登陆
 * 
 */
public class LoginActivity extends MyActivity {
	private EditText txt_login_user;
	private EditText txt_login_psw;
	private TextView btn_login_submit;
	private Model loginModel;
	protected ProgressDialog progressDialog;
	AlertDialog.Builder builder;
	private ResizeLayout login_wrap;
	
	/**
	 * Message what-code for resize events; BIGGER or SMALLER travels in arg1.
	 */
	private static final int MSG_RESIZE = 1;
	private static final int BIGGER  = 1;
	private static final int SMALLER = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 软键盘弹出时调整布局，默认隐藏软键盘

		txt_login_user = (EditText) findViewById(R.id.txt_login_user);
		txt_login_psw = (EditText) findViewById(R.id.txt_login_psw);
		btn_login_submit = (TextView) findViewById(R.id.btn_login_submit);

		// The fields are cleared on each creation, so no earlier input is shown.
		txt_login_user.setText("");
		txt_login_psw.setText("");
		builder = new AlertDialog.Builder(this);
		login_wrap = (ResizeLayout) findViewById(R.id.login_wrap);
		
		login_wrap.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// Example: h 1200 with oldh 1800 gives SMALLER, as when the soft keyboard opens;
				// equal heights count as BIGGER.
				int change = BIGGER;
				if ( h < oldh )
				{
					change = SMALLER;
				}
				Log.d(LogFormat.tag, "h:"+h+" oldh:"+oldh+LogFormat.e());
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				inputHandler.sendMessage(msg);
			}
		});

		TextView btnResetPwd = (TextView) findViewById(R.id.btnResetPwd);
		btnResetPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, ResetPwdActivity.class);
                startActivityForResult(intent, 1);
			}
		});

		btn_login_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// A rapid repeat tap only shows a toast, so a second login thread is not started
				// while one is running.
				if (LoginActivity.isFastDoubleClick()) {
					// 防止连续点击
					showToast("数据发送中..", Toast.LENGTH_SHORT);

					return;
				}
				// Checks run in order: blank username, blank password, then network state. Input
				// made only of whitespace counts as blank and is cleared.
				if (txt_login_user.getText().toString().trim().length() == 0) {
					txt_login_user.setText("");
					txt_login_user.requestFocus();
					showToast("请填写用户名!!");
				} else if (txt_login_psw.getText().toString().trim().length() == 0) {
					txt_login_psw.setText("");
					txt_login_psw.requestFocus();
					showToast("请填写密码!!");
				} else if (checkNetworkState() == false) {
					showToast(R.string.network_error);
				} else {
					// A new dialog is made for each submit; loginHandler dismisses whichever
					// instance the field holds when the result arrives.
					progressDialog = new ProgressDialog(LoginActivity.this);
					progressDialog.setMessage("数据提交中..");
					progressDialog.show();
					Thread thread = new Thread(postThread);
					thread.start();
				}

			}
		});
	}
	

	 /**
	  * Returns the lowercase hex MD5 of the string's default-charset bytes, always 32 characters.
	  * If the digest cannot be created, the input is returned unchanged.
	  */
	 public String makeMD5(String password) {
		 
		 String md5 = "";
		 try{
			 MessageDigest md = MessageDigest.getInstance("MD5");
			 md.update(password.getBytes());
			 md5 = toHex(md.digest());
		 }catch (Exception e) {
			 e.printStackTrace();
			 md5 = password;
	     }
	     return md5;
	 }
	     
	 /**
	  * Writes two hex digits per byte, high nibble first. Masking with 240 and 15 strips sign
	  * extension, so the byte 0xAB (-85) becomes "ab".
	  */
	 private String toHex(byte[] buffer) {
	        StringBuffer sb = new StringBuffer(buffer.length * 2);
	        for (int i = 0; i < buffer.length; i++) {
	            sb.append(Character.forDigit((buffer[i] & 240) >> 4, 16));
	            sb.append(Character.forDigit(buffer[i] & 15, 16));
	        }
	        return sb.toString();
	    }

	private Handler inputHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE: {
				int sizeFlag = msg.arg1;
				switch (sizeFlag) {
				case BIGGER:
					break;
				case SMALLER: {
					break;
				}
				default:
					break;
				}
			}
			}
			super.handleMessage(msg);
		}
	};
	

	/**
	 * Both fields are trimmed the same way as in the submit checks, so the values that passed
	 * validation are the ones posted.
	 */
	Runnable postThread = new Runnable() {

		@Override
		public void run() {
			loginModel = new Model(LoginActivity.this, true);
			String user = txt_login_user.getText().toString().trim();
			PostData post  = new PostData().add("m", "Public")
								.add("a", "checkLogin")
								.add("username", user)
								.add("password", txt_login_psw.getText().toString().trim())
								.add("device_id", Common.getOpenUDID(getActivity()));
			loginModel.select(post);
			// loginModel is assigned before the message is sent, so the handler on the main thread
			// reads the finished result.
			loginHandler.sendEmptyMessage(0);
		}
	};

	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is closed before the result is examined, so it never stays open after a
			// failure.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (msg.what == 0) {
				 Log.d(LogFormat.tag, loginModel.getList().toString()+LogFormat.e());
				if (loginModel.getStatus() == 1) {

					// 登录成功
					List<UserInfo>list=(List<UserInfo>)Common.ListToBean(loginModel.getList(), UserInfo.class);
					Session.setUserInfo(list.get(0),LoginActivity.this);
					finish();
				} else {
					String errormsg = "登录失败~!";
					// An empty info string falls back to the default failure message.
					if(!loginModel.getInfo().equals(""))
					{
						errormsg = loginModel.getInfo();
					}
					showToast(errormsg, Toast.LENGTH_SHORT);
				}

			}

		};
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the reset-password screen; its result code 1 tells the parent
		// RegLoginActivity to leave registration mode and closes this screen. The cast needs this
		// activity to be hosted inside RegLoginActivity.
		if (requestCode == 1 && resultCode == 1) {
            ((RegLoginActivity) getParent()).setReging(false);
			super.finish();
        }
	}

	@Override
	public int getContentView() {
		return R.layout.activity_login;
	}
}
