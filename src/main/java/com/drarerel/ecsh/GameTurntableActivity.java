/*
 * Runs a prize wheel web page that is spun by shaking the phone. Accelerometer readings above a
 * threshold trigger vibration, a sound and a JavaScript play() call in the page. The shaking flag
 * blocks further spins until the page calls myAndroid.reload(). The sensor listener and the
 * MediaPlayer are set up in onResume and torn down in onPause, so they exist only while the screen
 * is in the foreground.
 */
package com.drarerel.ecsh;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;

import com.drarerel.ecsh.common.Common;
import android.webkit.JavascriptInterface;

public class GameTurntableActivity extends WebActivity implements
		View.OnClickListener, SensorEventListener {
	MyJavascriptInterface myJs;
	// 传感器管理器
	private SensorManager mSensorManager = null;

	// 震动
	private Vibrator mVibrator = null;

	private MediaPlayer mediaPlayer;

	boolean shaking = false;
	
	@Override
	protected void init() {
		// 获取传感器管理器的实例
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// 震动
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		Intent intent = getIntent();
		// A title already set is kept, and only a null title falls back to the intent extra.
		title = title == null ? intent.getStringExtra("title") : title;
		setHeader(title);
		topMenu.topMenuRight.setText("抽奖规则");
		topMenu.topMenuRight.setVisibility(View.VISIBLE);
		topMenu.topMenuRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkNetworkState()) {
					Intent intent = new Intent(GameTurntableActivity.this,
							WebActivity.class);
					intent.putExtra("title", "抽奖规则");
					intent.putExtra("url", Common.getAccessUrl()
							+ "/GameTurntable/rule");
					startActivity(intent);
				}
			}
		});
		// The JavaScript bridge is added before super.init(true) loads the page, so scripts can
		// reach "myAndroid" from the start; with no network, neither happens.
		if (checkNetworkState()) {
			myJs=new MyJavascriptInterface();
			webView.addJavascriptInterface(myJs,"myAndroid");
			super.init(true);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The player is null after onPause releases it, so each resume builds a fresh one; any
		// exception from prepare() is ignored.
		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(this, R.raw.shake);
			try {
				mediaPlayer.prepare();
			} catch (Exception e) {

			}
		}
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}
	@Override
	protected void onStop() {
		mSensorManager.unregisterListener(this);
		super.onStop();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// 为了不浪费电池
		// 取消监听
		mSensorManager.unregisterListener(this);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	// 摇动后震动、播放音效并调用网页中的抽奖
	public void shakeAction() {
		Log.e("nimei", "摇你妹啊；");
		// Both guards are needed: finished must be true, and shaking must be false. Setting
		// shaking at once drops the many sensor events one shake produces, and only the page's
		// reload() clears it.
		if (finished && !shaking) {
			shaking = true;
			mVibrator.vibrate(200);
			mediaPlayer.start();
			myJs.init();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent arg0) {
		// 获得传感器类型
		int sensorType = arg0.sensor.getType();
		// values[0]:X轴，values[1]：Y轴，values[2]：Z轴
		float[] values = arg0.values;
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			// 任一轴加速度超过19时视为摇动
			if ((Math.abs(values[0]) > 19 || Math.abs(values[1]) > 19 || Math
					.abs(values[2]) > 19)) {
				shakeAction();
			}
		}
	}

	class MyJavascriptInterface {
		public MyJavascriptInterface() {

		}

		public void init() {
			// Posting to a Handler created with the activity runs loadUrl on the main thread,
			// which WebView requires.
			handler.post(new Runnable() {
				public void run() {
					Log.e("nimei", "调用JS方法play();");
					webView.loadUrl("javascript:play();");
				}
			});
		}
		/**
		 * Only annotated methods are exposed to page scripts on current Android versions, so
		 * reload() is callable from JavaScript and init() is not. It runs on the WebView's script
		 * thread, not the UI thread.
		 */
		@JavascriptInterface
		public void reload() {
			shaking=false;
		}
	}

	/**
	 * Used only for post(); it handles no messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}

	};
}
