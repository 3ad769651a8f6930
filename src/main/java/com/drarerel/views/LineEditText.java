/*
 * EditText that draws, over its normal rendering, a bracket-shaped underline in the search_line
 * color with a 2 px stroke: a full-width bottom line and 14 px uprights at the left and right
 * edges.
 */
package com.drarerel.views;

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

		// 设置画笔
		mPaint = new Paint();

		mPaint.setStrokeWidth(strokeWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.search_line));
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The parent draws first, so the lines end up on top of the text and background.
		super.onDraw(canvas);
		
		
		// 画左线
		canvas.drawLine(1, (getHeight() - 1), 1, getHeight() - 15, mPaint);
		// 画右线
		canvas.drawLine(getWidth() - 1, (getHeight() - 1), getWidth() - 1, getHeight() - 15, mPaint);
		
		// 画底线
		canvas.drawLine(0, getHeight() - 1, getWidth(),
				(getHeight() - 1), mPaint);
	}
}
