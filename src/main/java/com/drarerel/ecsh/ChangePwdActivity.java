/*
 * Collects the old password and a confirmed new one, validates them on the UI thread, and sends a
 * Member changePwd request from a background thread. The worker uses the oldPwd and pwd values
 * read at click time, runs the request through mModel, then messages handler. The handler hides
 * the progress dialog and shows the server's info text. Only a status of 1 leads to a dialog whose
 * confirm button closes the screen.
 */
package com.drarerel.ecsh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.MyActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePwdActivity extends MyActivity {

	private EditText password,rePassword,oldPassword;
	private Button submit;
	private String oldPwd,pwd;
	protected ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeader("修改密码");
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("数据加载中..");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		oldPassword=(EditText)findViewById(R.id.oldPassword);
		oldPassword.requestFocus();
		// The keyboard is forced open 300 ms after onCreate, with focus already on the
		// old-password field. The task cancels its own Timer, so it fires only once.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) ChangePwdActivity.this
						.getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(oldPassword, InputMethodManager.SHOW_FORCED);
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

			}
		}, 300);
		password=(EditText)findViewById(R.id.password);
		rePassword=(EditText)findViewById(R.id.rePassword);

		submit =(Button)findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!networkState) {
					Toast.makeText(ChangePwdActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
				}else{
					// Inputs are trimmed first, so a field of only spaces counts as empty. The
					// checks run in order and stop at the first failure: with old and new filled
					// but the confirmation blank, only the confirmation message appears.
					oldPwd=oldPassword.getText().toString().trim();
					pwd=password.getText().toString().trim();
					String rePwd=rePassword.getText().toString().trim();
					if(oldPwd.length()==0) {
						oldPassword.setFocusable(true);
						Toast.makeText(ChangePwdActivity.this, "旧密码不能为空", Toast.LENGTH_LONG).show();
					} else if(pwd.length()==0||pwd.equals("")) {
						password.setFocusable(true);
						Toast.makeText(ChangePwdActivity.this, "新密码不能为空", Toast.LENGTH_LONG).show();
					} else if(rePwd.length()==0||rePwd.equals("")){
						rePassword.setFocusable(true);
						Toast.makeText(ChangePwdActivity.this, "确认密码不能为空", Toast.LENGTH_LONG).show();
					} else if(!pwd.equals(rePwd)){
						rePassword.setFocusable(true);
						Toast.makeText(ChangePwdActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();

					} else{
						showProgressDialog();
						// The request runs off the UI thread. oldPwd and pwd were set just above,
						// so the worker reads exactly the values validated here.
						Thread t =new Thread(changePwdRun);
						t.start();
					}
				}
			}
		});
	}

	public void hideSystemKeyBoard() {
		// peekDecorView returns null before the window's decor exists; in that case there is no
		// window token and nothing is hidden.
		View view = getWindow().peekDecorView();//既获取当前界面的视图
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	//提交修改密码请求
	Runnable changePwdRun=new Runnable() {
		public void run() {
			mModel = new Model(ChangePwdActivity.this,true);
			mModel.select(
					new PostData().add("m", "Member").add("a", "changePwd")
							.add("oldpwd", oldPwd).add("password", pwd)
			);
			// The message is sent only after select returns, so the handler reads the status and
			// info this call left in mModel.
			handler.sendEmptyMessage(0);
		}
	};
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgressDialog();
			
			//显示修改结果
    		AlertDialog.Builder builder = new AlertDialog.Builder(ChangePwdActivity.this);
    		// The success dialog cannot be cancelled, so the only way out is its confirm button,
    		// which closes the screen. The failure dialog simply dismisses and leaves the form
    		// open for another try.
    		if(mModel.getStatus() ==1) {
    			builder.setTitle("温馨提示");
        		builder.setMessage(mModel.getInfo());
        		builder.setCancelable(false);
        		builder.setNegativeButton(R.string.Confirm, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					Toast.makeText(ChangePwdActivity.this, "密码修改成功！", Toast.LENGTH_SHORT).show();
    					finish();
    				}
    			});

        		builder.show();
    		} else {
    			builder.setTitle("错误");
        		builder.setMessage(mModel.getInfo());
    			builder.setNegativeButton(R.string.Confirm,null);
        		builder.show();
    		}
		};
	};

	@Override
	public int getContentView() {
		return R.layout.activity_changepwd;
	}
}
