/*
 * Resets a password in three steps: request an SMS code for an 11-character phone number, enter
 * that code, then enter and confirm a new password. Each request runs mModel.select on a
 * background thread (verifyThread or resetThread) and posts what 0 or 1 to handler, which updates
 * the step labels and layouts on the UI thread. sendMark is set to SENDING before a thread starts
 * and back to SENT when handler receives the reply, so a second request cannot start while one is
 * running. After a code is sent, verRunnable and verHandler count down from 60 and keep
 * btnGetVerify disabled until the count reaches zero.
 */
package com.drarerel.ecsh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class ResetPwdActivity extends MyActivity {
	private AlertDialog.Builder builder;
	private LinearLayout layoutGetVerify, layoutAddUser;
	Button btnGetVerify, btnToNext;
	EditText editVerifyCode;
	private String phonenum, pwd, vercode;
	/**
	 * SENDING and SENT are the values sendMark can hold; sendMark starts at 0, which equals SENT,
	 * so the first request is allowed.
	 */
	private int SENDING = 1, SENT = 0, sendMark = 0;
	/**
	 * Seconds left before a new code may be requested; set back to 60 each time the countdown
	 * finishes.
	 */
	int counter = 60;
	Handler verHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Example: after 60 ticks counter reaches 0, so the loop is stopped, the button is
			// enabled again and counter returns to 60 for the next send; before that each tick
			// shows the remaining seconds.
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
	Runnable verRunnable = new Runnable() {
		@Override
		public void run() {
			// Each run takes one second off, refreshes the label through verHandler, and posts
			// itself again one second later until handleMessage removes it.
			counter--;
			verHandler.sendEmptyMessage(0);
			verHandler.postDelayed(this, 1000);
		}
	};	
	Runnable verifyThread = new Runnable() {
		 @Override
		 public void run() {
			 mModel.select(new PostData().add("m", "Public").add("a", "getVerifyCode").add("type", "2").add("phonenum", phonenum));
			 // Only the message is sent from this thread; handler reads the reply from mModel on
			 // the UI thread.
			 handler.sendEmptyMessage(0);
		 }
	};

	Runnable resetThread = new Runnable() {
		 @Override
		 public void run() {
			 mModel.select(new PostData().add("m", "Member").add("a", "resetPwd").add("phonenum", phonenum).add("password", pwd).add("vercode", vercode));
			 handler.sendEmptyMessage(1);
		 }
	};
	
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// what 0 is the code request: a non-empty reply list counts as success, which
			// highlights step 2 and starts the countdown one second later; otherwise the server's
			// info is shown in a dialog.
			if (msg.what == 0) {
				if (mModel.getList().size() > 0) {
					TextView txtStep1 = (TextView)findViewById(R.id.txtStep1);
					TextView txtStep2 = (TextView)findViewById(R.id.txtStep2);
					txtStep1.setTextColor(getResources().getColor(R.color.gray));
					txtStep2.setTextColor(getResources().getColor(R.color.red));
					btnGetVerify.setEnabled(false);
					verHandler.postDelayed(verRunnable, 1000);
					showToast(mModel.getInfo());
				} else {
					builder.setMessage(mModel.getInfo());
					builder.setPositiveButton(R.string.Confirm, null);
					builder.show();
				}
			} else if (msg.what == 1) {
				// what 1 is the reset: status 1 with at least one row stores the first row as the
				// session user, returns result 1 to the caller and closes through super.finish, so
				// the back confirmation in mFinish is skipped.
				if (mModel.getStatus() == 1) {
					if (mModel.getList().size() > 0) {
						List<UserInfo> list = (List<UserInfo>)Common.ListToBean(mModel.getList(), UserInfo.class);
						Session.setUserInfo(list.get(0), ResetPwdActivity.this);
						Intent intent = getIntent();
						setResult(1, intent);
						ResetPwdActivity.super.finish();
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
			// Reached after either reply, success or failure, so a new request is always allowed
			// once an answer arrives.
			sendMark = SENT;
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHeader("重置密码");
		builder = new AlertDialog.Builder(this);
		layoutGetVerify = (LinearLayout)findViewById(R.id.layoutGetVerify);
		layoutAddUser = (LinearLayout)findViewById(R.id.layoutAddUser);
		btnGetVerify = (Button)findViewById(R.id.btnGetVerify);
		btnGetVerify.setOnClickListener(new View.OnClickListener() {	 
			@Override
			public void onClick(View view) {
				if (!isFastDoubleClick()) {
					getVerify();
				} else {
					showToast("请求发送中..");
				}
			}
		});
		
		Button btnAddUser = (Button)findViewById(R.id.btnAddUser);
		btnAddUser.setOnClickListener(new View.OnClickListener() {	 
			@Override
			public void onClick(View view) {
				if (!isFastDoubleClick()) {
					resetPwd(); 
				} 
			}
		});
		
		editVerifyCode = (EditText)findViewById(R.id.editVerifyCode);
		btnToNext = (Button)findViewById(R.id.btnToNext);
		btnToNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The server checks the typed code when the password is reset.
				if (editVerifyCode.getText().toString().trim().length() > 0) {
					TextView txtStep1 = (TextView)findViewById(R.id.txtStep1);
					TextView txtStep2 = (TextView)findViewById(R.id.txtStep2);
					TextView txtStep3 = (TextView)findViewById(R.id.txtStep3);
					txtStep1.setTextColor(getResources().getColor(R.color.gray));
					txtStep2.setTextColor(getResources().getColor(R.color.gray));
					txtStep3.setTextColor(getResources().getColor(R.color.red));
					// Moves from the code step to the password step; the failure path in handler
					// reverses this.
					layoutGetVerify.setVisibility(View.INVISIBLE);
					layoutAddUser.setVisibility(View.VISIBLE);				
				} else {
					showToast("验证码错误");
				}
			}
		});
	}
	
	 void getVerify() {
		// The guard uses sendMark rather than the button state, so it also blocks a second send
		// while the first request is still running.
		if (sendMark == SENDING) {
			showToast("请求发送中...");
		} else {
			EditText txtPhone = (EditText)findViewById(R.id.phonenum);
			phonenum = txtPhone.getText().toString().trim();
			// Only the length is checked: exactly 11 characters after trimming, with no check that
			// they are digits.
			if (phonenum.length() != 11) {
				showToast("手机号码格式不正确");
			} else {
				// Set before the thread starts so a tap during the request falls into the SENDING
				// branch above.
				sendMark = SENDING;
				mModel = new Model(this, true);
				Thread verify = new Thread(verifyThread); 
				verify.start();
			}
		}
	}
	
	void resetPwd() {
		if (sendMark == SENDING) {
			showToast("请求发送中..");
		} else {
			if (Common.networkChecking(this, true)) {
				EditText password = (EditText)findViewById(R.id.password);
				EditText confirm_password = (EditText)findViewById(R.id.confirm_password);
				pwd = password.getText().toString().trim();
				vercode = editVerifyCode.getText().toString().trim();
				// The password is trimmed but the confirmation is not: "abcdef " in both fields
				// gives pwd "abcdef", which differs from "abcdef ", so the mismatch message
				// appears.
				if (pwd.length() < 6) {
					password.setFocusable(true);
					showToast("密码长度至少6位");
				} else if (!confirm_password.getText().toString().equals(pwd)) {
					confirm_password.setFocusable(true);
					showToast("确认密码不一致");
				} else {
					sendMark = SENDING;
					mModel = new Model(this, networkState);
					Thread userThread = new Thread(resetThread);
					userThread.start();
				}
			}
		}
	}
	
	public void mFinish() {
		// The prompt appears only once getVerify has stored a phone number; before that the screen
		// closes directly.
		if (phonenum != null && !phonenum.equals("")) {
	    	AlertDialog.Builder bd=new AlertDialog.Builder(this);
    		bd.setMessage("您确定要返回吗??");  
    		bd.setTitle(R.string.tip);
    		bd.setPositiveButton(R.string.Confirm,new DialogInterface.OnClickListener(){
    			public void onClick(DialogInterface dialog,int which){
    				dialog.dismiss();
    				// super.finish is used because finish is overridden to call mFinish, which
    				// would open the dialog again.
    				ResetPwdActivity.super.finish();
    			}
    		});
    		bd.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() { 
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
	public boolean onKeyDown(int keyCode, KeyEvent event)  { 
	    Log.d("DBG", "onKeyDown ");
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	    	Log.d("DBG", "keyCode ");
	    	// The back key is consumed and routed through mFinish; all other keys keep their
	    	// default handling.
	    	mFinish();
	        return true; 
	    } else {
	        return super.onKeyDown(keyCode, event); 
	    } 
	} 
	
	@Override
	public void finish() {
		// Every finish call on this activity goes through mFinish, so closing may show the
		// confirmation dialog first.
		mFinish();
	}
	
	@Override
	public int getContentView() {
		return R.layout.activity_reset_pwd;
	}
}
