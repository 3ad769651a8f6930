/*
 * An edit text that draws a bracket-shaped underline: a 2 px line along the bottom edge with short
 * upright ticks at both ends, in the search_line colour.
 */
package com.drarerel.ecsh.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.drarerel.ecsh.R;

public class LineEditText extends EditText {
	private Paint mPaint;
	private int strokeWidth = 2;

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setStrokeWidth(strokeWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.search_line));
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Each tick runs from 1 px above the bottom edge to 15 px above it; for a height of 40, y
		// goes from 39 to 25. The ticks sit at x 1 and width minus 1, so the 2 px stroke stays
		// inside the view.
		canvas.drawLine(1, getHeight() - 1, 1, getHeight() - 15, mPaint);
		canvas.drawLine(getWidth() - 1, getHeight() - 1, getWidth() - 1, getHeight() - 15, mPaint);
		canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, mPaint);

	}
}
