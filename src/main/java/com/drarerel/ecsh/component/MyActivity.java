/*
 * Base activity that subclasses extend to share one setup and a set of helpers. onCreate registers
 * the activity with SysApplication, hides the title bar and keyboard, and loads the subclass
 * layout from getContentView. It then checks connectivity and caches the screen size, shared
 * preferences and a PostData. The other helpers use the fields it fills: one reusable toast, one
 * progressDialog built by createProgressDialog and shown or hidden on its own, and a header bar
 * whose left button finishes the activity. Update checks and auth failures hand their results to
 * Handlers, which build dialogs on the thread that constructed the activity.
 */
package com.drarerel.ecsh.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.drarerel.ecsh.LoginActivity;
import com.drarerel.ecsh.R;
import com.drarerel.ecsh.RegLoginActivity;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.LogFormat;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.common.SysApplication;

import java.util.Timer;
import java.util.TimerTask;

import javax.xml.transform.Templates;

public class MyActivity extends Activity
{
	/**
	 * Set true by onRestart and never cleared in this class, so once the activity has come back
	 * from being stopped it stays true for the life of this instance.
	 */
	protected boolean restart = false;
	protected Templates templates;// 模版机制
	protected Model mModel;
	protected SharedPreferences sp;
	protected SharedPreferences.Editor editor;
	protected DisplayMetrics dm;
	protected int widthOfScreen = 0;//获取屏幕的宽度值
	protected int heightOfScreen=0;//获取手机高度
	protected ProgressDialog progressDialog;
	protected boolean networkState=false;//判断当前使用的网络是否可用
	protected String networkName="";//获取当前网络信息
	protected Toast mToast;
	protected PostData postData;
	protected Session session;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this); // 加入栈管理
		// Must run before setContentView below, because the platform rejects window feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题栏
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// The toast's view is the message TextView itself. Toast.setText looks up
		// android.R.id.message in that view and finds it, so showToast can reuse this one toast
		// for every message.
		mToast = new Toast(this);
		View toastLayout = this.getLayoutInflater().inflate(R.layout.toast, null);
		mToast.setView(toastLayout.findViewById(android.R.id.message));
		
		try
		{
			// getContentView returns 0 unless a subclass overrides it with a layout id. If setting
			// the content throws, a toast is shown and the activity finishes before any later
			// setup runs, so the remaining fields stay unset.
			setContentView(getContentView());
		}
		catch(Exception e)
		{
			showToast("页面加载失败，请重新打开");
			finish();
			return;
		}
		
		checkNetworkState();
		uMengSetting(); // 添加友盟

		dm = new DisplayMetrics();
		try {
			// If reading the metrics throws, dm keeps its default values and the screen size
			// fields below take those.
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		} catch (Exception ex) {
			Log.d("ecshdata", "get the Metrics Error!");
		}

		heightOfScreen = dm.heightPixels;
		widthOfScreen = dm.widthPixels;
		sp = getSharedPreferences(Common.getSharedPreferencesFile(), MODE_PRIVATE);
		editor = sp.edit();
		postData = new PostData();
		
	}

	public void uMengSetting(){} // 子类可以执行友盟的扩展操作

	protected int getContentView(){
		return 0;
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		restart = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause, so each visible period is
		// reported as a resume/pause pair.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		hideKeyboard();// 避免软键盘操作造成的异常,一般用在返回键前
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void finish() {
		// Cancels the shared toast first so this activity's message does not linger after it
		// closes.
		hideToast();
		super.finish();
	}
	
	public Session getSession()
	{
		// The cast only succeeds if the app's application class is Session; otherwise it throws
		// ClassCastException.
		return (Session)getApplication();
	}

	/**
	 * Handles only the first back event of a press (repeat count 0). The activity named
	 * MainActivity asks for confirmation through Common.exitDialog and consumes the key. Any other
	 * activity finishes but still returns false, so the event also reaches the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			String clsName = this.getClass().getSimpleName();
			Log.d(LogFormat.tag, clsName + LogFormat.e());
			if (clsName.equals("MainActivity"))
			{
				// 执行退出操作，并返回
				Common.exitDialog(this);
				return true;
			} else {
				finish();
			}
		}
		return false;
	}
	
	/**
	 * 判断网络状态
	 */
	public boolean checkNetworkState() 
	{
		
		return checkNetworkState(true);//如果默认为弹框
	}
	
	/**
	 * Reads the active network from ConnectivityManager. No active network, or an unavailable one,
	 * sets networkState false, toasts if asked and returns false. When a network is available,
	 * networkName is set only if the type name is "WIFI", so it stays empty for mobile data and
	 * any other type.
	 */
	public boolean checkNetworkState(boolean showToast)
	{
		boolean flag = true;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		networkName="";//清楚网络标识
		if (networkinfo == null || !networkinfo.isAvailable()) 
		{
		// 当前网络不可用
			if(showToast)
				showToast(R.string.network_error, Toast.LENGTH_LONG);
			flag = false;
			networkState = false;
		}else{
		//当前网络可用
			if(networkinfo.getTypeName().equals("WIFI"))
				networkName = networkinfo.getTypeName();
			networkState=true;
		}
		return flag;   
	} 

	/**
	 * 延时自动弹出软键盘
	 */
	public void autoShowKeyboard(final View v) {
		// Focus is requested at once. After 300 ms, on the Timer's background thread, the keyboard
		// is forced open for v and then toggled with SHOW_FORCED.
		v.requestFocus();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}, 300);
	}
	
	/**
	 * 关闭此窗口时触发的事件
	 * @return return OnClickListener
	 */
	public View.OnClickListener back() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyActivity.this.finish();				
			}
		};
		return onClickListener;
	}
	
	protected TopMenuHeader topMenu;
	/**
	 * Wraps the header views found in the window's decor view, so the layout set in onCreate must
	 * contain them. The left button finishes this activity and the right one is hidden. Each
	 * setHeader call replaces topMenu.
	 */
	protected TopMenuHeader setHeader(String title)
	{
		topMenu = new TopMenuHeader(this.getWindow().getDecorView());
		topMenu.topMenuTitle.setText(title);
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setOnClickListener(back());
		return topMenu;
	}
	
	protected TopMenuHeader setHeader(String title, int rightBgResourceId )
	{
		topMenu = new TopMenuHeader(this.getWindow().getDecorView());
		topMenu.topMenuTitle.setText(title);
		topMenu.topMenuLeft.setOnClickListener(back());
		topMenu.topMenuRight.setBackgroundResource(rightBgResourceId);
		topMenu.topMenuRight.setVisibility(View.VISIBLE);
		return topMenu;
	}
	
	protected TopMenuHeader setHeader(String title,int titleWidth,int leftWidth,int rightWidth)
	{
		topMenu = new TopMenuHeader(this.getWindow().getDecorView());
		topMenu.topMenuTitle.setText(title);
		
		//这里需要设置标题的大小
		
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setOnClickListener(back());
		return topMenu;
	}
	
	public void showToast(String tip)
	{
		showToast(tip, Toast.LENGTH_LONG);
	}
	
	protected void showToast(int resId)
	{
		this.showToast(getResources().getString(resId), Toast.LENGTH_LONG);
	}
	
	protected void showToast(int resId, int time)
	{
		this.showToast(getResources().getString(resId), time);
	}
	
	protected void showToast(String tip, int time)
	{
		// Does nothing if the toast has not been created. Otherwise it updates the duration and
		// text of the one shared toast instead of creating another.
		if (mToast != null)
		{
			mToast.setDuration(time);
			mToast.setText(tip);
			mToast.show();
		}
	}
	
	protected void hideToast()
	{
		if (mToast != null)
		mToast.cancel();
	}
	
	/**
	 * Static, so one value is shared by every instance and subclass. It holds the time of the last
	 * click that was let through.
	 */
	private static long lastClickTime = 0;

	/**
	 * Clicks within 1000 ms of the last accepted one are reported as fast and do not move
	 * lastClickTime. For example, a click at 5000 returns false and stores 5000. A click at 5600
	 * gives 600 and returns true. A click at 6100 gives 1100, returns false and stores 6100. A
	 * difference of 0 also counts as a normal click.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	public void hideKeyboard() {   
		// peekDecorView returns null when the window has no decor view yet, and then there is no
		// keyboard to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {   
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);   
		}
	}
	
	protected void hideProgressDialog()
	{
		// Only dismisses a dialog that is showing. An exception from dismiss is logged rather than
		// thrown.
		if (progressDialog != null && progressDialog.isShowing())
		{
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {
				Log.e("ecshdata", "WindowManager.BadTokenException");
			}
		}
	}
	
	protected void createProgressDialog(String message) {
		createProgressDialog(message, null, true);
	}

	protected void createProgressDialog(String message, String title) {
		createProgressDialog(message, title, true);
	}

	protected void createProgressDialog(String message, boolean cancelable) {
		createProgressDialog(message, null, cancelable);
	}

	/**
	 * Builds a new dialog and stores it in progressDialog without showing it. showProgressDialog
	 * and hideProgressDialog act on whichever dialog was built last. A null title leaves the
	 * dialog without one.
	 */
	protected void createProgressDialog(String message, String title,
			boolean cancelable) {
		progressDialog = new ProgressDialog(this);
		if (title != null)
			progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
	}
	
	protected void showProgressDialog()
	{
		if (progressDialog != null && !progressDialog.isShowing())
		{
			try {
				progressDialog.show();
			} catch (Exception ex) {
				Log.e("ecshdata", "WindowManager.BadTokenException");
			}
		}
	}
	
	protected Context getActivity(){
		return this;
	}
	
	/**
	 *  检查更新
	 *  */
	protected void checkUpdate()
	{
		// Once an update dialog has been shown, Session's update state is 1, and later calls
		// return without starting another check.
		if(Session.getAppUpdateState()==1)
			return;
		new Thread(checkUpdateThread).start();
	}
	
	private Model checkUpdateModel;
	/**
	 * Runs on a plain thread so the request made by Model.select stays off the main thread.
	 * checkUpdateHandler reads the result from checkUpdateModel after message 0 arrives.
	 */
	Runnable checkUpdateThread=new Runnable(){
		@Override
		public void run(){
			checkUpdateModel = new Model(MyActivity.this,true);
			checkUpdateModel.setAccessURL(getResources().getString(R.string.pushhost));
			checkUpdateModel.select(
				new PostData()
				.add("m", "Public")
				.add("a", "checkUpdate")
				.add("appkey", Common.getAppkey(MyActivity.this))
				.add("versionCode", Common.getVersionCode(MyActivity.this)+"")
			);
			checkUpdateHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Created when the activity is constructed, so it handles messages on that thread's Looper,
	 * normally the main thread, where it can build dialogs.
	 */
	private Handler checkUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Status 1 means an update is offered. The dialog shows the info text and cannot be
			// cancelled by back or by tapping outside, only closed by its buttons.
			if(msg.what==0&&checkUpdateModel.getStatus()==1){
				Session.setAppUpdateState(1);
				AlertDialog.Builder build = new AlertDialog.Builder(MyActivity.this);
				build.setTitle("版本有更新");
				build.setMessage(checkUpdateModel.getInfo());
				build.setPositiveButton("立即更新", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1){
						// downurls is the address from the response. The VIEW intent hands it to
						// whatever app handles it. If none can, startActivity throws and a toast
						// reports the failure.
						Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(checkUpdateModel.get("downurls").toString()));
						try{
							startActivity(intent);
						} catch (Exception ex){
							Toast.makeText(MyActivity.this, "下载失败，可能是因为没有安装浏览器", Toast.LENGTH_SHORT).show();
						}
					}
				});
				build.setNegativeButton("暂不更新", null);
				build.setCancelable(false);
				build.show();
			}
		}
	}; 

	public void authError(String tip)
	{
		// Clears the stored user, then posts the tip to authHandler, so the dialog is built on the
		// handler's thread even when authError is called from a worker thread.
		Session.setUserInfo(null, this);
		Message msg = new Message();
		msg.obj = tip;
		msg.what = 0;
		authHandler.sendMessage(msg);
	}
	
	Handler authHandler = new Handler(){
		public void handleMessage(Message msg){
			AlertDialog.Builder build = new AlertDialog.Builder(MyActivity.this);
			build.setTitle("温馨提示");
			build.setMessage(msg.obj.toString());
			build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					Intent intent = new Intent(MyActivity.this, RegLoginActivity.class);
					MyActivity.this.startActivity(intent);
					// Calls Activity.finish directly, which skips this class's finish override and
					// its hideToast step.
					MyActivity.super.finish();
				}
			});
			build.setCancelable(false);
			build.show();
		};
	};
	
	/**
	 * 用户权限验证
	 * @return
	 */
	boolean checkUser()
	{
		boolean result = true;
		// Opens LoginActivity when no user is stored but leaves this activity running. Callers
		// must stop their own work when false comes back.
		if (Session.getUserInfo() == null)
		{
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
			result = false;
		}
		return result;
	}
}
