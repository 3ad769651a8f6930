package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.drarerel.ecsh.common.Model;
import com.drarerel.ecsh.common.PostData;
import com.drarerel.ecsh.component.MyActivity;
import com.drarerel.ecsh.component.Session;

public class SplashActivity extends MyActivity  {

	private int status = 0;
	Model cityModel;
	// Handler返回首页
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Session.setIsRunning(true);
			Session.setInitFinished(true);
			Session.setReLocation(true);
			boolean isFirst = sp.getBoolean("isFirst", true);
			Intent intent;
			if (isFirst) {
				intent = new Intent(SplashActivity.this, FirstActivity.class);
			} else
				intent = new Intent(SplashActivity.this,
						HomeFragmentActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 用户中心数据初始化
		Session.getUserInfo(this);
		// 用于启动APP时，以及被销毁后状态的恢复

		if (Session.getIsRunning()) {
			sendMsg();
			handler.postDelayed(new SplashTimer(), 1000);
		} else {
			handler.postDelayed(new SplashTimer(), 3000);
			Thread thread = new Thread(runCity);
			thread.start();
		}
	}

	/*
	 * 定义 里程碑 Runnable
	 */
	class OpenNextScreen implements Runnable {
		public void run() {
			handler.sendEmptyMessage(1);
		}
	}

	class SplashTimer implements Runnable {
		public void run() {
			sendMsg();
		}

	}

	/**
	 * Navigation needs two calls to this method: the first only raises status from 0 to 1, and
	 * every later call sends the message. On a cold start the 3 s timer and the city lookup each
	 * call once, so navigation waits for whichever ends last; once the splash is left (back) it
	 * sends nothing. It is synchronized because the worker thread and the main thread both call it.
	 */
	private synchronized void sendMsg() {
		if (status < 1)
			status++;
		else if (!isFinishing()) {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash drops its pending start of the next screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	Runnable runCity=new Runnable() {
		
		@Override
		public void run() {
	
			cityModel=new Model(SplashActivity.this, networkState);
			cityModel.select(new PostData()
									.add("m", "City")
									.add("a", "getCityByIp"));
		    if (cityModel.getList().size() > 0) {
		    	try {
		    		Session.setCityId(cityModel.getList().get(0).get("cat_id").toString(),SplashActivity.this);
		    		Session.setCityName(cityModel.getList().get(0).get("cat_name").toString(),SplashActivity.this);
				} catch (NullPointerException e) {
				}
			}
			sendMsg();
		}
	};
	
	
	@Override
	public int getContentView() {
		return R.layout.splash_activity;
	}
}
