/*
 * Base fragment that mirrors the activity helpers. onCreate inflates the subclass layout from
 * getContentView into mView, stores the application as Session, builds the reusable toast, checks
 * connectivity, and caches the screen size, preferences and a PostData. onCreateView returns that
 * same mView each time, detaching it from any earlier parent. findViewById searches mView, so
 * subclasses can look up views from onCreate onward. Many helpers go through getActivity and need
 * the fragment attached, and isWIFI and getNetworkType build on checkNetworkState.
 */
package com.drarerel.ecsh.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.drarerel.ecsh.R;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.LogFormat;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;

import java.util.Timer;
import java.util.TimerTask;

import javax.xml.transform.Templates;

public class MyFragment extends Fragment implements AdapterView.OnItemClickListener
{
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
	protected View mView;
	/**
	 * False until the first onCreateView call. After that, onCreateView reuses mView and detaches
	 * it from its old parent.
	 */
	protected boolean isOnCreateView=false;
	
	
	/**
	 *  当Fragment被创建的时候回调这个方法
	 *  */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Inflating here rather than in onCreateView lets findViewById work from onCreate on.
		// getContentView must be overridden with a real layout id for this inflate to succeed.
		mView = LayoutInflater.from(getActivity()).inflate(getContentView(), null);
		
		session = (Session)getActivity().getApplication();
		
		mToast = new Toast(getActivity());
		View toastLayout = getActivity().getLayoutInflater().inflate(R.layout.toast, null);
		mToast.setView(toastLayout.findViewById(android.R.id.message));
		
		checkNetworkState();
		uMengSetting(); // 添加友盟

		dm = new DisplayMetrics();
		try {
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		} catch (Exception ex) {
			Log.d("ecshdata", "get the Metrics Error!");
		}

		heightOfScreen = dm.heightPixels;
		widthOfScreen = dm.widthPixels;
		sp = getActivity().getSharedPreferences(Common.getSharedPreferencesFile(), Context.MODE_PRIVATE);
		editor = sp.edit();
		postData = new PostData();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		// Later calls reuse the same view, for example when the fragment's view is rebuilt. A View
		// can have only one parent, so it is removed from its old container first; otherwise the
		// new container's addView would throw.
		if(this.isOnCreateView)
		{
			if(mView==null)
				mView = LayoutInflater.from(getActivity()).inflate(getContentView(), null);
			if(mView.getParent()!=null)
	        {
				ViewGroup parent = (ViewGroup) mView.getParent();  
	            if (parent != null) {  
	                parent.removeView(mView);  
	            }
	        }
		}
        else
        	isOnCreateView=true;
        
		return mView;
	}
	
	public void uMengSetting(){} // 子类可以执行友盟的扩展操作

	protected int getContentView(){
		return 0;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		hideKeyboard();// 避免软键盘操作造成的异常,一般用在返回键前
		MobclickAgent.onPause(getActivity());
	}

	/**
	 * 判断网络状态
	 */
	public boolean checkNetworkState() 
	{
		return checkNetworkState(true);//如果默认为弹框
	} 
	

/**
 * Same check as the activity's version, but it reaches ConnectivityManager through getActivity, so
 * the fragment must be attached.
 */
public boolean checkNetworkState(boolean showToast) 
{
	boolean flag = true;
	ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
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
	 * Empty by default. Subclasses that register this fragment as a list's item listener override
	 * it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		
		
	}
	
	public Session getSession()
	{
		// The cast only succeeds if the app's application class is Session.
		return (Session)getActivity().getApplication();
	}

	/**
	 * 延时自动弹出软键盘
	 */
	public void autoShowKeyboard(final View v) {
		v.requestFocus();
		// Shows the keyboard 300 ms later on the timer's own thread, which then ends. getActivity
		// is read at that moment, and is null once the fragment has left its activity.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				Context context = getActivity();
				if (context == null)
					return;
				InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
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
				// Finishes the whole host activity, not just this fragment.
				getActivity().finish();				
			}
		};
		return onClickListener;
	}
	
	boolean isWIFI(){
		
		// Returns true when there is no usable network, when the network is Wi-Fi, or when the
		// loadBigImg preference is set. Only an available non-Wi-Fi network without that
		// preference gives false. Passing false to checkNetworkState means this check never shows
		// the network toast.
		if(!checkNetworkState(false)||(networkName.toUpperCase().equals("WIFI")||sp.getBoolean("loadBigImg", false))){
			Log.d(LogFormat.tag, "当前网络状态：" + networkName + sp.getBoolean("loadBigImg", true));
			return true;
		}
		Log.d(LogFormat.tag, "当前网络状态：2/3G");
		return false;
	}
	
	protected TopMenuHeader topMenu;
	protected TopMenuHeader setHeader(String title)
	{
		// Unlike the other two forms, this one searches mView, so it works before the view is
		// attached. The others search the activity's decor view.
		topMenu = new TopMenuHeader(mView);
		topMenu.topMenuTitle.setText(title);
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft.setOnClickListener(back());
		return topMenu;
	}
	
	protected TopMenuHeader setHeader(String title, int rightBgResourceId )
	{
		topMenu = new TopMenuHeader(getActivity().getWindow().getDecorView());
		topMenu.topMenuTitle.setText(title);
		topMenu.topMenuLeft.setOnClickListener(back());
		topMenu.topMenuRight.setBackgroundResource(rightBgResourceId);
		topMenu.topMenuRight.setVisibility(View.VISIBLE);
		return topMenu;
	}
	
	protected TopMenuHeader setHeader(String title,int titleWidth,int leftWidth,int rightWidth)
	{
		topMenu = new TopMenuHeader(getActivity().getWindow().getDecorView());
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
	
	private static long lastClickTime = 0;

	/**
	 * Uses its own static lastClickTime, shared by every fragment and separate from the activity's
	 * counter. The rule is the same: a click within 1000 ms of the last accepted one returns true.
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
	
	protected String getNetworkType(){
		// Starts with the mobile label, and every case where isWIFI returns true, including having
		// no network, gives "wifi".
		String networktype = "23g";
		if(this.isWIFI()){
			networktype = "wifi";
		}
		
		return networktype;
	}
	
	public void hideKeyboard() {   
		// getActivity is dereferenced directly, so this needs an attached activity. onPause calls
		// it at a point where the fragment is still attached.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {   
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);   
		}
	}
	
	protected void hideProgressDialog()
	{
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

	protected void createProgressDialog(String message, String title,
			boolean cancelable) {
		// The dialog is tied to the host activity's window, so it must be created while the
		// fragment is attached.
		progressDialog = new ProgressDialog(getActivity());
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
	
	protected View findViewById(int id)
	{
		// Searches the inflated mView instead of the activity, so lookups work from onCreate on,
		// before onCreateView has returned the view.
		return this.mView.findViewById(id);
	}
	
	
}
