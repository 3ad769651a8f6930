/*
 * Draws 27 index labels in equal horizontal bands and maps the touch's y position to a band. On
 * down or move it highlights the band and notifies the listener only when the band changes, so
 * dragging within one letter fires once. Lifting or cancelling clears the highlight without a
 * callback, and the view consumes every touch sequence.
 */
package com.drarerel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Index bar: "#" and A-Z from top to bottom; touching it reports the letter under the finger.
 */
public class MyLetterListView extends View {
	private static final String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener mListener;
	private int choose = -1;// 当前按下的字母
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public MyLetterListView(Context context) {
		super(context);
	}
	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		mListener = l;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each band is the height divided by 27. A 540 px tall view gets 20 px bands and a 16 px
		// text size, unless 0.8 of the width is smaller.
		float h = getHeight() / (float) letters.length;
		paint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.RED : Color.DKGRAY);
			// The baseline sits 80% of the way down band i, so each letter is drawn inside its own
			// band.
			canvas.drawText(letters[i], getWidth() / 2f, h * i + h * 0.8f, paint);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// 手指所在的字母，超出上下边界时取首尾
			int c = (int) (event.getY() / getHeight() * letters.length);
			// Clamping sends y=-5 to index 0 ('#') and any y past the height to 26 ('Z'). In a 540
			// px view, y=100 gives 100/540*27=5, which is 'E'.
			c = Math.max(0, Math.min(letters.length - 1, c));
			if (c != choose) {
				choose = c;
				invalidate();
				if (mListener != null) {
					mListener.onTouchingLetterChanged(letters[c]);
				}
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			invalidate();
		}
		return true;
	}
}
