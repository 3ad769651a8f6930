/*
 * Base activity for the app's fragment screens. onCreate hides the title bar and soft keyboard,
 * checks connectivity, measures the screen, opens the shared preferences and their editor, builds
 * one reusable toast, and then loads the layout that a subclass returns from getContentView.
 * Subclasses reuse the helpers for toasts, the header, keyboard control, double-click filtering
 * and progress dialogs. checkNetworkState fills networkState and networkName, and isWIFI reads
 * them. authError can be called from any thread: it passes the failure to authHandler, which sends
 * the user to RegLoginActivity.
 */
package com.drarerel.ecsh.component;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.drarerel.ecsh.R;
import com.drarerel.ecsh.RegLoginActivity;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.transform.Templates;

public class MyFragmentActivity extends FragmentActivity {
	protected Templates templates;
	protected Toast mToast;
	protected boolean restart = false;
	protected Session session;
	protected SharedPreferences.Editor editor;
	protected PostData postData;
	protected String title;
	/**
	 * Lets subclass code call getActivity() the way a fragment would; here it returns this
	 * activity.
	 */
	protected Context getActivity() {
		return this;
	}
	protected int widthOfScreen = 0;// 屏幕宽
	protected int heightOfScreen = 0;// 屏幕高
	protected Model mModel;
	protected TopMenuHeader topMenu;
	protected DisplayMetrics dm;
	protected boolean networkState = false;
	protected String networkName = "";
	protected SharedPreferences sp;
	protected ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/**set screen width and height**/
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// This runs before mToast is built, so a network error found here shows no toast, because
		// showToast skips a null mToast.
		checkNetworkState();
		uMengSetting();
		dm = new DisplayMetrics();
		try {
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		} catch (Exception ex) {
			Log.d("ecshdata","get the Metrics Error!");
		}
		// If getMetrics throws, dm keeps the default values of a new DisplayMetrics, and both
		// screen sizes are read from those.
		heightOfScreen = dm.heightPixels;
		widthOfScreen = dm.widthPixels;
		/**sp**/
		sp = getSharedPreferences(Common.getSharedPreferencesFile(), MODE_PRIVATE);
		editor = sp.edit();
		postData = new PostData();
		/**显示提醒**/
        mToast = new Toast(this);   
        View v = getLayoutInflater().inflate(R.layout.toast,null);//赋值View
        // Toast.setText looks for android.R.id.message inside the toast's view, so the view set
        // here is that TextView from R.layout.toast; without it, setText would throw.
        mToast.setView(v.findViewById(android.R.id.message));
        
        try {
        	// Subclasses must override getContentView. The default 0 is no layout, so
        	// setContentView fails, the catch shows a message and the activity finishes.
        	setContentView(this.getContentView());// 加载布局文件，并显示出来
	    } catch (Exception e) {
	    	showToast("页面加载失败，请重新打开");
	    	this.finish();
	    }  	        
	}
	
	@Override
	/** 重写此方法，在finish时候让提醒消失 **/
	public void finish() {
		this.hideToast();
		super.finish();
	}
	
	protected int getContentView() {
	    return 0;
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// Set when the activity comes back from the stopped state; nothing in this class clears
		// it.
		restart = true;
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
	}
	
	/**
	 * Created on first use by autoShowKeyboard and filled with each field passed to it.
	 */
	private List<EditText> editTextList;
	protected void onPause() {
		super.onPause();
		
		// Fields are only added through autoShowKeyboard and never removed, so each one is hidden
		// on every pause.
		if (editTextList != null && editTextList.size() > 0) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			for (EditText ed : editTextList) {
				imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
			}
		}
		
		MobclickAgent.onPause(this);
	}
	
	public boolean checkNetworkState() {
		// Returns whether an active network is available and stores the result in networkState;
		// when none is available, it also shows the network error toast.
		boolean flag = true;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		networkName="";
		if (networkinfo == null || !networkinfo.isAvailable()) {
			showToast(R.string.network_error);
			networkState = false;
			flag = false;
		} else {
			// networkName stays empty for every network type except WIFI, and isWIFI relies on
			// that.
			if(networkinfo.getTypeName().equals("WIFI")){
				networkName = networkinfo.getTypeName();
			}
			networkState = true;
		}
		return flag;
	}
	
	public void uMengSetting() {
	}
	
	public Session getSession() {
		// Casts the Application object, so the app's Application class must be a Session, or this
		// throws ClassCastException.
		return (Session) this.getApplication();
	}
	
	/**
	 * 自动弹出键盘
	 * @param v
	 */
	public void autoShowKeyboard(final View v) {
		// Focus is taken at once; the keyboard request follows in the timer task below.
		v.requestFocus();
		final Timer timer = new Timer();
		// The keyboard is shown 300 ms later from the Timer's own thread, which then ends.
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}, 300);
		if (editTextList == null) {
			editTextList = new ArrayList<EditText>();
		}
		// The cast throws ClassCastException for a view that is not an EditText, and by then the
		// timer is already scheduled.
		editTextList.add((EditText) v);
	}
	
    public View.OnClickListener back() {
    	return new View.OnClickListener() {
    		public void onClick(View v) {
    			MyFragmentActivity.this.finish();
    		}
    	};
	}
    
    boolean isWIFI() {
    	// Returns false only when a network is up, it is not WIFI, and the photoOn preference is
    	// false (the default is true). For example, mobile data with photoOn false gives false,
    	// while no network at all gives true.
    	if(checkNetworkState() && !networkName.toUpperCase().equals("WIFI") && !sp.getBoolean("photoOn", true)){
    		Log.d("ecsh","当前网络状态：2/3G");
    		return false;
    	}
    	else{
    	    Log.d("ecsh","当前网络状态："+networkName+sp.getBoolean("photoOn", true));	
    		return true;
    	}
    } 
    
	protected TopMenuHeader setHeader(String title) {
		// Looks up the header views inside the window's decor view, so call this after
		// setContentView. The right button is hidden and the left one closes the activity.
		topMenu = new TopMenuHeader(this.getWindow().getDecorView());
		topMenu.topMenuTitle.setText(title);
        topMenu.topMenuRight.setVisibility(View.GONE);
        topMenu.topMenuLeft.setOnClickListener(this.back());
        return topMenu;
	}
	
	public void showToast(String tip){
		showToast(tip,Toast.LENGTH_LONG);
	}
	protected void showToast(int tip){
		showToast(this.getResources().getString(tip),Toast.LENGTH_LONG);
	}
	protected void showToast(int tip,int time){
		showToast(this.getResources().getString(tip),time);
	}
	protected void showToast(String tip,int time){
		// Every overload ends here. Each call reuses the one toast and replaces its text and
		// duration; nothing is shown while mToast is null.
		if (mToast != null){
			mToast.setDuration(time);
			mToast.setText(tip);
			mToast.show();
		} 
	}
	protected void hideToast(){
		if (mToast != null){
			mToast.cancel();
		} 
	}
	/**
	 * 隐藏虚拟键盘
	 */
	public void hideKeyboard() {
		// peekDecorView returns null while the window has no decor yet, and then nothing is
		// hidden.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	/**
	 * 防止用户在短时间内多次点击
	 */
	private static long lastClickTime = 0;
	/**
	 * lastClickTime is static, so one window is shared by every instance, and it moves only when a
	 * click is accepted. After a click accepted at 1000 ms, a click at 1500 ms returns true and
	 * leaves lastClickTime at 1000; a click at 2100 ms returns false and becomes the new mark. A
	 * zero or negative difference also counts as accepted.
	 */
	public static boolean isFastDoubleClick() {
	    long time = System.currentTimeMillis();   
	    long timeD = time - lastClickTime;
	    if ( 0 < timeD && timeD< 1000 ) {   
	        return true;   
	    }   
	    lastClickTime = time;   
	    return false;   
	} 
	
	protected void hideProgressDialog(){
		// Both dialog helpers do nothing while progressDialog is null, and nothing in this class
		// assigns it. Exceptions from dismiss or show are logged rather than thrown.
		if (progressDialog != null && progressDialog.isShowing()){
			 try {
  				progressDialog.dismiss(); 
  			} catch (Exception  e) {
  				Log.e("ecshdata", "WindowManager.BadTokenException");
  			}
		}
	}
	protected void showProgressDialog(){
		if (progressDialog != null && progressDialog.isShowing()){
			  //donothing!  
		}else if (progressDialog != null){
			try {
  				progressDialog.show(); 
  			} catch (Exception  e) {
  				Log.e("ecshdata", "WindowManager.BadTokenException");
  			}
		}
	}
	/**
	 * 设置通知
	 */
	Handler authHandler = new Handler() {
  		@Override
    		public void handleMessage(Message msg) {
  			// Inside the handler, this is the handler, so the logged name is that of its anonymous
  			// class. The handler was made with the no-argument constructor while the activity was
  			// built, so it runs on that thread's looper.
  			String className = this.getClass().getSimpleName();
  			Log.e("ecsh","类名: "+className);
  		    AlertDialog.Builder builder = new AlertDialog.Builder(MyFragmentActivity.this);
  		    builder.setTitle("温馨提示");
  		    // msg.obj must be non-null; authError puts the message text there.
  		    builder.setMessage(msg.obj.toString());
  		    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
  		    	public void onClick(DialogInterface dialog, int which) {
  		    		Intent intent = new Intent(MyFragmentActivity.this, RegLoginActivity.class);
  		    		startActivity(intent); 
  					// Calls FragmentActivity.finish directly, so the toast cancel in this class's
  					// finish override does not run here.
  					MyFragmentActivity.super.finish();
  				}
  		    });
  		    builder.setCancelable(false);
  		    builder.show();
    		}
   }; 
   public void authError(String msg){
		// Clears the stored user info at once, then posts the message so that the dialog is built
		// on authHandler's thread, whichever thread calls this method.
		Session.setUserInfo(null,MyFragmentActivity.this);
		Message notice =new  Message();
		notice.obj = msg;
		notice.what = 0;  					
   		authHandler.sendMessage(notice);
   }

}
