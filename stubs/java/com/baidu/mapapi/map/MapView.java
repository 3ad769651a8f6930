// Stand-in for the Baidu map view: draws a marker and the coordinates of the centre instead of a map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LatLng center;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCenter(LatLng center) {
		this.center = center;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(230, 236, 222));
		if (center == null) {
			return;
		}
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		float size = 12 * getResources().getDisplayMetrics().density;
		paint.setColor(Color.RED);
		canvas.drawCircle(x, y, size, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(size * 1.2f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(center.latitude + ", " + center.longitude, x, y + size * 3, paint);
	}

	/**
	 * These lifecycle calls are empty in this stub, while Baidu's MapView needs them to resume,
	 * pause and release its map.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
