/*
 * Hosts the app's bottom-tab home screen and starts three background jobs from onCreate: a profile
 * refresh when the session has a user id, a location fix through the Baidu LocationClient, and an
 * update check. Location results go to MyLocationListenner, which stops the client after a fix,
 * reverse-geocodes the coordinates with Geocoder and passes the first non-blank locality to
 * RunCity. RunCity asks the server for the matching city and stores it in Session. The shared
 * preferences key gpscity is cleared in onCreate and rewritten by RunCity, so it decides whether a
 * later lookup may replace the session city. Tab switches hide the previous fragment and show the
 * new one by tag.
 */
package com.drarerel.ecsh;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.Session;
import com.drarerel.ecsh.model.UserInfo;

import java.io.IOException;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class HomeFragmentActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener {
	/**
	 * Static so other classes can reach the tab host; it holds the instance assigned by the most
	 * recent onCreate.
	 */
	public static FragmentTabHost mTabHost;
	/**
	 * Tag of the tab that was showing before the current one; onTabChanged hides the fragment with
	 * this tag before showing the new one.
	 */
	private String prevTab;
	private FragmentTransaction ft;

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	// 定位
	LocationClient mLocClient;
	/**
	 * Registered with mLocClient in onCreate; it receives every fix the client delivers.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	private AlertDialog.Builder builder;

	LocationClientOption option;

	boolean isFirstLoc = true;

	private SDKReceiver mReceiver;

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {

		/**
		 * Only the two action strings below produce a toast; any other action is ignored.
		 */
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				Toast.makeText(HomeFragmentActivity.this,
						"key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置",
						Toast.LENGTH_LONG).show();
			} else if (s.equals("network error")) {
				Toast.makeText(HomeFragmentActivity.this, "网络出错",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Runs on a worker thread started in onCreate and refreshes the stored user from the
	 * Member/profile endpoint. Status 1 stores the first returned record, status -1 clears the
	 * session user, and any other status leaves the session as it was.
	 */
	Runnable getProfile = new Runnable() {

		@Override
		public void run() {
			Model loginModel = new Model(HomeFragmentActivity.this, true);
			PostData postData = new PostData().add("m", "Member").add("a",
					"profile");
			loginModel.select(postData);
			if (loginModel.getStatus() == 1) {
				// 登录成功
				List<UserInfo> list = (List<UserInfo>) Common.ListToBean(loginModel.getList(),
						UserInfo.class);
				// Only index 0 is read, so a status of 1 is expected to come with at least one
				// record.
				Session.setUserInfo(list.get(0), HomeFragmentActivity.this);

			} else if (loginModel.getStatus() == -1) {
				Session.setUserInfo(null, HomeFragmentActivity.this);
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Removing gpscity on every launch means the first RunCity result of this launch always
		// replaces the session city, because the stored value is then null.
		sp = getSharedPreferences(Common.getSharedPreferencesFile(), MODE_PRIVATE);
		editor = sp.edit();
		editor.remove("gpscity");
		editor.commit();

		// The profile is refreshed only when Session already holds a user with a non-null uid.
		if (Session.getUserInfo() != null
				&& Session.getUserInfo().getUid() != null) {
			Thread thread = new Thread(getProfile);
			thread.start();
		}

		Session.getLat(this);
		Session.getLon(this);

		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		option = new LocationClientOption();
		option.setOpenGps(true);// 是否打开gps 设置为true
		option.setCoorType("bd09ll");
		// A 1 s interval, but the listener stops the client after each fix, so each start yields
		// one fix in practice.
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1秒
		mLocClient.setLocOption(option);
		mLocClient.start();

		// The update thread reports back through checkUpdateHandler on the main thread, so its
		// dialog can appear only after onCreate has returned and the content view is set.
		checkUpdate();// 检查更新

		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.bottom_tabs);

		builder = new AlertDialog.Builder(this);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab; fragments are placed in the realtabcontent container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.setOnTabChangedListener(this);
		// onTabChanged finds fragments by these tag strings, and the number passed to
		// customIndicator picks each tab's icon.
		mTabHost.addTab(mTabHost.newTabSpec("shopcategory")
				.setIndicator(customIndicator("首页", 0)), HomeFragment.class,
				null);
		mTabHost.addTab(
				mTabHost.newTabSpec("home").setIndicator(customIndicator("市场", 1)),
				ShopCategoryFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec("news").setIndicator(customIndicator("周边", 2)),
				ShopFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec("apps").setIndicator(customIndicator("应用汇", 3)),
				AppsFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec("setting").setIndicator(customIndicator("更多", 4)),
				SettingFragment.class, null);
		// Seeds the tag that the next onTabChanged tries to hide; the hide is skipped whenever no
		// fragment with that tag exists yet.
		prevTab = "home";
		mTabHost.setCurrentTab(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("ecsh", "onResume~~~");
		// This reports the option set in onCreate, not the device's GPS setting, so it always logs
		// the first branch here.
		if (option.isOpenGps()) {
			Log.i("ecsh", "定位服务已打开");
		} else {
			Log.i("ecsh", "定位服务未打开");
		}
		// Locating restarts on resume only when the client is stopped and Session asks for
		// relocation; the listener clears that flag once it finds a city, so a resume after a
		// successful lookup does not locate again.
		if (mLocClient.isStarted()==false && Session.getReLocation() == true) {
			mLocClient.start();
			Log.i("ecsh", "定位未启动");
		} else {
			Log.i("ecsh", "定位已启动");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the client here keeps the listener from receiving fixes after the activity is
		// gone.
		mLocClient.stop();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.i("ecsh", "onBackPressed~~~");
	}

	/**
	 * Inflates one tab button with the given label; positions 0 to 4 choose an icon selector, and
	 * any other position leaves the layout's default icon.
	 */
	@SuppressLint("ResourceAsColor")
	public View customIndicator(String text, int position) {
		// LayoutInflater是用于将XML定义的UI布局实例化为具体的View对象；
		// 首先定义各个View的UI布局的XML文件，然后使用LayoutInflater将其实例化为具体的View对象
		View v = LayoutInflater.from(this).inflate(R.layout.tab_indicator,
				null);
		ImageView icon = (ImageView) v.findViewById(R.id.icon);
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(text);
		switch (position) {
		case 0:
			icon.setImageResource(R.drawable.btn_icon1_selector);
			break;
		case 1:
			icon.setImageResource(R.drawable.btn_icon2_selector);
			break;
		case 2:
			icon.setImageResource(R.drawable.btn_icon3_selector);
			break;
		case 3:
			icon.setImageResource(R.drawable.btn_icon4_selector);
			break;
		case 4:
			icon.setImageResource(R.drawable.btn_icon5_selector);
			break;
		default:
			break;
		}
		return v;
	}

	/**
	 * Hides the previous tab's fragment and shows the new one in a single transaction;
	 * commitAllowingStateLoss keeps a tab change that happens after state is saved from throwing.
	 */
	@Override
	public void onTabChanged(String tabId) {
		Log.d("ecshdata", "tag id:" + tabId);
		FragmentManager fm = getSupportFragmentManager();
		ft = fm.beginTransaction();

		if (fm.findFragmentByTag(prevTab) != null)
			ft.hide(fm.findFragmentByTag(prevTab));

		// prevTab is updated before the show, so the next change hides the fragment shown here.
		prevTab = tabId;
		if (fm.findFragmentByTag(prevTab) != null) {
			ft.show(fm.findFragmentByTag(prevTab));
		}

		ft.commitAllowingStateLoss();
	}

	/**
	 * Only the first back-key event of a key-repeat sequence is acted on. For this class it opens
	 * the exit dialog and returns true, which consumes the key. A subclass with a different simple
	 * name finishes instead, and false is returned, as for all other keys.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (getClass().getSimpleName().equals("HomeFragmentActivity")) {
				Common.exitDialog(this);
				handled = true;
			} else {
				finish();
			}
		}
		return handled;
	}

	// 检查更新
	protected void checkUpdate() {
		// Once an update has been offered in this session the handler has set state 1, so no
		// further check is started.
		if (Session.getAppUpdateState() == 1) {
			return;
		}
		Thread t = new Thread(this.checkUpdateThread);
		t.start();
	}

	/**
	 * Sends platform, app key and current version code to Public/checkUpdate on a worker thread
	 * and stores the Model in a field for the handler. Message 0 is sent whatever the server
	 * answered.
	 */
	Runnable checkUpdateThread = new Runnable() {
		public void run() {
			checkUpdateModel = new Model(HomeFragmentActivity.this, true);
			PostData post = new PostData().add("m", "Public")
					.add("a", "checkUpdate").add("platform", "android")
					.add("appkey", Common.getUkey(HomeFragmentActivity.this))
					.add("versionCode", Common.getVersionCode(HomeFragmentActivity.this) + "");
			checkUpdateModel.select(post);
			checkUpdateHandler.sendEmptyMessage(0);
		}
	};

	private Model checkUpdateModel;

	private Handler checkUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Status 1 means an update is available. The dialog cannot be dismissed by back or an
			// outside tap, so the user must pick one of the two buttons.
			if (msg.what == 0 && checkUpdateModel.getStatus() == 1) {
				Session.setAppUpdateState(1);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HomeFragmentActivity.this);
				builder.setTitle("版本有更新");
				builder.setMessage(checkUpdateModel.getInfo());
				builder.setPositiveButton("立即更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent viewIntent = new Intent(
										"android.intent.action.VIEW",
										Uri.parse(checkUpdateModel.get(
												"downurls").toString()));
								// startActivity throws when no installed app can open the downurls
								// link; the toast reports that instead of crashing.
								try {
									startActivity(viewIntent);
								} catch (Exception e) {
									Toast.makeText(HomeFragmentActivity.this,
											"下载失败，可能是因为没有安装浏览器", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
				builder.setNegativeButton("暂不更新", null);
				builder.setCancelable(false);
				builder.show();
			}
		}
	};

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.i("ecsh", "位置信息：" + location.getLatitude() + " "
					+ location.getLongitude() + " " + location.getCity() + " "
					+ location.getAddrStr());
			// 更新经纬度信息
			Session.setLat(location.getLatitude(), HomeFragmentActivity.this);
			Session.setLon(location.getLongitude(), HomeFragmentActivity.this);

			// Stopping after the first fix means at most one city lookup per start; onResume
			// decides whether to start again.
			mLocClient.stop();// 关闭定位服务

			String coorstr = "";
			List<Address> addList = null;
			Geocoder geocoder = new Geocoder(HomeFragmentActivity.this);
			// An IOException leaves addList null, so no city is found and the relocation flag
			// keeps its value.
			try {
				addList = geocoder.getFromLocation(location.getLatitude(),
						location.getLongitude(),1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String getCity="";
			if (addList != null && addList.size() > 0) {
				// Only one result is requested, so at most one address is examined; the loop still
				// stops at the first locality that is not blank.
				for (int i = 0; i < addList.size(); i++) {
					Address ad = addList.get(i);
					coorstr = coorstr + "\n";
					coorstr = coorstr + ad.getCountryName() + ";"
							+ ad.getLocality();
					Log.i("city",
							ad.getCountryName() + ";" + ad.getLocality());// 输出城市名
					if (ad.getLocality() != null
							&& ad.getLocality().trim().toString().length() > 0) {
						getCity = ad.getLocality();
						break;
					}
				}
			}
			// With no usable locality nothing is started and the relocation flag is not cleared,
			// so a later onResume can try again.
			if(getCity==null || getCity.trim().length()== 0){
				
			}else{
				 
				// Cleared before the lookup so onResume does not restart locating while the city
				// request runs.
				Session.setReLocation(false);
				// Coordinates go to the server as the decimal strings of the doubles, for example
				// 39.9 becomes "39.9".
				Thread thread = new Thread(new RunCity(getCity, location.getLatitude()+"", location.getLongitude()+""));
				thread.start();
			}
			Log.i("city", "您当前的位置是:\n" + coorstr);
			
			Log.i("ecsh", "关闭定位");
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
	/**
	 * Queries City/getCityByLL with the coordinates and the geocoded name on a worker thread, then
	 * makes the first returned record's cat_id and cat_name the session city.
	 */
	class RunCity implements Runnable {
		String cityName = "";
		String lat = "";
		String lng = "";
		public RunCity(String _cityName,String _lat,String _lng){
			this.cityName=_cityName;
			this.lat=_lat;
			this.lng=_lng;
		}
		@Override
		public void run() {
			Log.i("ecsh", "GPS定位城市");
			Model cityModel = new Model(HomeFragmentActivity.this, true);
			cityModel.select(new PostData().add("m", "City").add("a",
					"getCityByLL").add("lat", lat).add("lng", lng).add("cityName",cityName));
			// An empty result list leaves both the session city and gpscity untouched.
			if (cityModel.getList().size() > 0) {
				try {
					
					String cityId = cityModel.getList().get(0).get(
							"cat_id").toString();
					String cityName = cityModel.getList().get(0).get(
							"cat_name").toString();

					// 与之前的不一样才更换定位城市
					String gpscity = sp.getString("gpscity", null);
					// Example: with gpscity holding "A" and the server also returning "A", the
					// session city is not rewritten, so a city the user chose in the meantime
					// stays. A different name, or the null left by onCreate, replaces it.
					if (gpscity == null
							|| gpscity.equals(cityName) == false) {
						Session.setCityId(cityId,
								HomeFragmentActivity.this);
						Session.setCityName(cityName,
								HomeFragmentActivity.this);
					}
					editor.putString("gpscity", cityName);
					editor.commit();
				} catch (NullPointerException e) {
					Log.i("ecsh", "城市获取失败");
				}

			}
		}
	}
}
