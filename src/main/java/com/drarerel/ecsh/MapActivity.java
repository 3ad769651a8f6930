/*
 * Centers a map on the coordinates passed in the starting intent and shows the passed name as the
 * header. It forwards the activity's resume, pause and destroy calls to the map view.
 */
package com.drarerel.ecsh;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.drarerel.ecsh.component.MyActivity;

/**
 * Shows a shop on the map. The callers pass the coordinates as float extras "lat" and "lng".
 */
public class MapActivity extends MyActivity {
	private MapView mMapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setHeader(intent.getStringExtra("name"));
		mMapView = (MapView) findViewById(R.id.bmapView);
		// A missing "lat" or "lng" extra falls back to 0, so without both extras the map centers
		// on latitude 0, longitude 0.
		mMapView.setCenter(new LatLng(intent.getFloatExtra("lat", 0),
				intent.getFloatExtra("lng", 0)));
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_map;
	}

	// 地图需要跟随页面的生命周期
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		// The map pauses before the activity and is destroyed before it, the reverse of resume
		// order.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}
}
