/*
 * Keeps process-wide app state in static fields of this Application subclass, whose onCreate
 * starts the Baidu map SDK. Location, city and the signed-in user are also mirrored in the
 * SharedPreferences file named by Common.getSharedPreferencesFile(). The setters that take a
 * Context update memory and commit to that file. The getters that take a Context refill memory
 * from it when the in-memory value is unset, and the getters without a Context read memory only.
 * The other fields, such as the tab host, lists and flags, live only in memory and are gone when
 * the process ends.
 */
package com.drarerel.ecsh.component;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.TabHost;

import com.baidu.mapapi.SDKInitializer;
import com.drarerel.ecsh.common.Common;
import com.drarerel.ecsh.model.Ad;
import com.drarerel.ecsh.model.UserInfo;

import java.util.List;
import java.util.Map;

public class Session extends Application {
	/**
	 * Both city fields are null until a setter runs or a Context getter loads them from
	 * preferences.
	 */
	private static String cityId = null;
	private static String cityName = null;
	/**
	 * Starts at 0, which the Context getters treat as "not loaded", since they reload any value
	 * below 1.
	 */
	private static double lat = 0.000000f;
	private static double lon = 0.000000f;
	private static String IMEI;
	private static String account;
	private static String sessionId;
	private static int sqliteVersionCode;
	private static String text="my test";
	private static TabHost tabHost;
	private static List<Map<String, Object>> appIconList=null;
	private static boolean isRunning=false;
	private static boolean initFinished=false;
	private static String id=null;
	private static String ukey=null;
	private static String[] villageList;
	private static List<Ad> adlist=null;
	private static int appUpdateState;
	private static UserInfo userInfo;
	/**
	 * Public as well as static, so code can write it directly and skip setReLocation.
	 */
	public static boolean reLocation;
	
	private static boolean turnOnGPS=true;
	private static List<Map<String, Object>> photoList;
	
	public static int getSqliteVersionCode()
	{
		return sqliteVersionCode;
	}
	public static void setSqliteVersionCode(int sqliteVersionCode)
	{
		Session.sqliteVersionCode=sqliteVersionCode;
	}
	
	
	public static String getIMEI()
	{
		return IMEI;
	}
	public static void setIMEI(String iMEI)
	{
		IMEI=iMEI;
	}
	
	public static String getAccount()
	{
		return account;
	}
	public static void setAccount(String Account)
	{
		account=Account;
	}
	public static void setSessionId(String sid)
	{
		sessionId=sid;
	}
	public static String getSessionId()
	{
		return sessionId;
	}
	public static boolean getReLocation(){
		return reLocation;
	}
	public static void setReLocation(boolean reLocation){
		Session.reLocation = reLocation;
	}
	@Override
	public void onCreate() {
		// 程序创建的时候执行
		super.onCreate();
		// Runs once per process before any activity starts, so map views created later find the
		// SDK already initialized.
		SDKInitializer.initialize(this);
	}

	@Override
	public void onTerminate() {
		// 程序终止的时候执行
		super.onTerminate();
	}

	/**
	 * An instance field, unlike the static state around it, so it can only be reached through the
	 * Application object.
	 */
	private int update = 0;

	public int getUpdate() {
		return update;
	}

	public void setUpdate(int update) {
		this.update = update;
	}

	// 获取经纬度
	public static void setLat(double _lat,Context context) {
		lat = _lat;
		SharedPreferences sp=context.getSharedPreferences(Common.getSharedPreferencesFile(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		// Narrowed to float, so a value read back after a reload is float-rounded.
		editor.putFloat("lat", (float)_lat);
		// commit writes synchronously, so the value is on disk before the method returns.
		editor.commit();
	}
	public static double getLat() {
		return lat;
	}
	public static double getLat(Context context) {
		// Any value below 1, including 0 after a process restart and negative values, makes this
		// read the saved "lat". If nothing was saved, it returns 0.0 and the next call reads
		// preferences again.
		if(lat<1){
			SharedPreferences sp=context.getSharedPreferences(Common.getSharedPreferencesFile(), Context.MODE_PRIVATE);
			lat=sp.getFloat("lat",0.0f);
			Log.i("ecsh", "经度："+lat);
		}
		Log.i("ecsh", "经度 - "+lat);
		return lat;
	}
	public static void setLon(double _lng,Context context) {
		lon = _lng;
		SharedPreferences sp=context.getSharedPreferences(Common.getSharedPreferencesFile(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		// Saved under "lng", the key getLon(Context) reads back.
		editor.putFloat("lng", (float)_lng);
		editor.commit();
	}
	public static double getLon() {
		return lon;
	}
	public static double getLon(Context context) {
		// Same reload rule as getLat(Context): any value below 1 reads the saved "lng".
		if(lon<1){
			SharedPreferences sp=context.getSharedPreferences(Common.getSharedPreferencesFile(), Context.MODE_PRIVATE);
			lon=sp.getFloat("lng",0.0f);
			Log.i("ecsh", "纬度："+lon);
		}
		Log.i("ecsh", "纬度 - "+lon);
		return lon;
	}
	
	public static TabHost getTabHost()
	{
		return tabHost;
	}
	public static void setTabHost(TabHost tabHost)
	{
		Session.tabHost=tabHost;
	}
	public static String getText()
	{
		return text;
	}
	public static void setText(String text1)
	{
		text=text1;
	}
	public static void setAppIconList(List<Map<String, Object>> list)
	{
		appIconList=list;
	}
	public static List<Map<String, Object>> getAppIconList()
	{
		return appIconList;
	}
	public static void setIsRunning(boolean b)
	{
		isRunning=b;
	}
	public static boolean getIsRunning()
	{
		return isRunning;
	}
	public static void setInitFinished(boolean b)
	{
		initFinished=b;
	}
	public static boolean getInitFinished()
	{
		return initFinished;
	}
	public static void setId(String _id)
	{
		id=_id;
	}
	public static String getId()
	{
		return id;
	}
	public static void setUkey(String _ukey)
	{
		ukey=_ukey;
	}
	public static String getUkey()
	{
		return ukey;
	}
	public static void setVillageList(String[] list)
	{
		villageList=list;
	}
	public static String[] getVillageList()
	{
		return villageList;
	}
	public static List<Ad> getAdlist()
	{
		return adlist;
	}
	public static void setAdlist(List<Ad> list)
	{
		adlist=list;
	}
	public static int getAppUpdateState()
	{
		return appUpdateState;
	}
	public static void setAppUpdateState(int state)
	{
		appUpdateState=state;
	}
	
	public static UserInfo getUserInfo()
	{
		return userInfo;
	}
	/**
	 * Rebuilds the user from preferences only when memory is empty and a non-empty "uid" is
	 * stored. The result is cached through setUserInfo(UserInfo), which does not write back. With
	 * no stored uid it returns null.
	 */
	public static UserInfo getUserInfo(Context context)
	{
		UserInfo user=getUserInfo();
		if(user==null)
		{
			SharedPreferences sp=context.getSharedPreferences(Common.getSharedPreferencesFile(), Context.MODE_PRIVATE);
			String uid=sp.getString("uid", null);
			if(!(uid==null||uid.equals("")))
			{
				user=new UserInfo();
				// The uid is read again with "" as its default. Every field falls back to "" when
				// its key is absent.
				user.setUid(sp.getString("uid", ""));
				user.setAvatar(sp.getString("avatar", ""));
				user.setNickname(sp.getString("nickname", ""));
				user.setEmail(sp.getString("email", ""));
				user.setPhonenum(sp.getString("phonenum", ""));
				user.setIntro(sp.getString("intro", ""));
				user.setFavorites(sp.getString("favorites", ""));
				user.setReviews(sp.getString("reviews", ""));
				user.setGender(sp.getString("gender", ""));
				user.setToken(sp.getString("token", ""));
				setUserInfo(user);
			}
		}
		return user;
	}
	public static void setUserInfo(UserInfo user)
	{
		userInfo=user;
	}
	/**
	 * A null user removes all ten keys, which makes getUserInfo(Context) return null. Otherwise
	 * all ten are written. These keys must stay the same as the ones getUserInfo(Context) reads.
	 */
	public static void setUserInfo(UserInfo user,Context context)
	{
		userInfo=user;
		SharedPreferences sp=context.getSharedPreferences(Common.getSharedPreferencesFile(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		if(user==null)
		{
			editor.remove("uid");
			editor.remove("avatar");
			editor.remove("nickname");
			editor.remove("email");
			editor.remove("phonenum");
			editor.remove("intro");
			editor.remove("favorites");
			editor.remove("reviews");
			editor.remove("gender");
			editor.remove("token");
			editor.commit();
		}
		else
		{
			editor.putString("uid", user.getUid());
			editor.putString("avatar", user.getAvatar());
			editor.putString("nickname", user.getNickname());
			editor.putString("email", user.getEmail());
			editor.putString("phonenum", user.getPhonenum());
			editor.putString("intro", user.getIntro());
			editor.putString("favorites", user.getFavorites());
			editor.putString("reviews", user.getReviews());
			editor.putString("gender", user.getGender());
			editor.putString("token", user.getToken());
			editor.commit();
			
		}
	}
	public static void setCityId(String cid,Context context)
	{
		cityId=cid;
		SharedPreferences sp=context.getSharedPreferences(Common.getSharedPreferencesFile(), Context.MODE_PRIVATE);
		sp.edit().putString("city_id", cid).commit();
		
	}
	public static void setCityName(String cname,Context context)
	{
		cityName=cname;
		SharedPreferences sp=context.getSharedPreferences(Common.getSharedPreferencesFile(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("city_name", cname);
		editor.commit();
		
	}
	
	public static String getCityId()
	{
		// The fallback is returned but not stored, so cityId stays null here.
		return cityId==null?"3":cityId;
	}
	public static String getCityId(Context context)
	{
		// Once cityId is set, including to the fallback below, preferences are not read again
		// until setCityId changes it.
		if(cityId==null){
			SharedPreferences sp=context.getSharedPreferences(Common.getSharedPreferencesFile(), Context.MODE_PRIVATE);
			String city_id=sp.getString("city_id", null);
			if(city_id!=null&&!city_id.equals(""))
			{
				Session.cityId=city_id;
			}
			else
			{
				Session.cityId="3";
			}
			return Session.cityId;
		}
		else
		{
			return Session.cityId;
		}
				
	}
	public static String getCityName()
	{
		// Like getCityId(), it returns a fixed default name without caching it.
		return cityName==null?"广州":cityName;
	}
	public static String getCityName(Context context)
	{
		// Follows the same load-once rule as getCityId(Context). An empty or absent "city_name"
		// caches the fixed default.
		if(cityName==null){
			SharedPreferences sp=context.getSharedPreferences(Common.getSharedPreferencesFile(), Context.MODE_PRIVATE);
			String city_name=sp.getString("city_name", null);
			if(city_name!=null&&!city_name.equals(""))
			{
				Session.cityName=city_name;
			}
			else
			{
				Session.cityName="广州";
			}
			return Session.cityName;
		}
		else
		{
			return Session.cityName;
		}
				
	}
	public static boolean isTurnOnGPS()
	{
		return turnOnGPS;
	}
	public static void setTurnOnGPS(boolean turnOnGPS)
	{
		Session.turnOnGPS=turnOnGPS;
	}
	public static List<Map<String, Object>> getPhotoList()
	{
		return photoList;
	}
	public static void setPhotoList(List<Map<String, Object>> photoList)
	{
		Session.photoList=photoList;
	}

}
