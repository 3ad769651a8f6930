/*
 * Keeps one Matrix as the image transform. fit() resets it so the drawable is scaled uniformly to
 * fit the view and centred, and records that scale as baseScale. Pinches and double taps go
 * through zoom(), drags translate the matrix, and every change ends in apply(), which pulls the
 * image back so that no gap shows beside an image larger than the view. Touch handling also tells
 * the parent whether it may intercept, so a surrounding pager pages only when the image is not
 * zoomed or is dragged against an edge.
 */
package com.drarerel.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom, drag and double-tap zoom; a single tap is a click. Each new image
 * is fitted to the view, centred.
 */
public class PhotoView extends ImageView {
	private static final float MAX_ZOOM = 4f;// 最大放大倍数(相对适配大小)
	private Matrix matrix;
	private float baseScale = 1f;// 适配时的缩放
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	public PhotoView(Context context) {
		super(context);
		init(context);
	}
	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context) {
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector report the later scroll, tap and
				// double-tap events of this sequence.
				return true;
			}
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// 已放大则还原，否则以点击处为中心放大两倍
				if (getScale() > baseScale * 1.01f) {
					// The 1% margin treats float drift around the fitted scale as not zoomed: a
					// double tap at 1.5x base goes back to fit, while one at base zooms to 2x.
					fit();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				RectF r = getImageRect();
				if (r == null) {
					return false;
				}
				// The detector's distances are the previous position minus the current one, so
				// negating them moves the image with the finger; apply() then removes any part of
				// the move that would expose an edge.
				matrix.postTranslate(-dx, -dy);
				apply();
				// 横向拖到边缘时把事件还给ViewPager翻页
				boolean atEdge = (dx < 0 && r.left >= 0) || (dx > 0 && r.right <= getWidth());
				// The edge test uses the rectangle from before this move. Dragging right when the
				// left edge already touched the view, or left when the right edge did, lets the
				// parent take the gesture back.
				if (atEdge && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		fit();
	}
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}
	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}
	/**
	 * 图片按比例适配视图并居中
	 */
	private void fit() {
		Drawable d = getDrawable();
		// The super constructor may set an image before init() has run.
		if (matrix == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// Example: a 600x400 image in a 300x300 view gives min(0.5, 0.75)=0.5, so it is shown at
		// 300x200 and offset 0 px across and 50 px down.
		baseScale = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.reset();
		matrix.postScale(baseScale, baseScale);
		matrix.postTranslate((getWidth() - dw * baseScale) / 2, (getHeight() - dh * baseScale) / 2);
		setImageMatrix(matrix);
	}
	private float getScale() {
		float[] v = new float[9];
		matrix.getValues(v);
		// Reads only the x scale. The matrix is only ever scaled uniformly, so this one value
		// stands for both axes.
		return v[Matrix.MSCALE_X];
	}
	/**
	 * Scales by factor around (px, py), kept between the fitted size and MAX_ZOOM times it.
	 */
	private void zoom(float factor, float px, float py) {
		if (getImageRect() == null) {
			return;
		}
		float scale = getScale();
		// The factor is clamped so the total scale stays between base and 4x base. At base 0.5 and
		// current 1.8, a factor of 1.5 is cut to 2.0/1.8≈1.11.
		factor = Math.max(baseScale / scale, Math.min(baseScale * MAX_ZOOM / scale, factor));
		matrix.postScale(factor, factor, px, py);
		apply();
	}
	private RectF getImageRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		return r;
	}
	/**
	 * 限制拖动范围：比视图小时居中，比视图大时不留空边
	 */
	private void apply() {
		RectF r = getImageRect();
		float dx = 0, dy = 0;
		// Each axis is handled on its own. Example in a 300 px wide view: an image 400 px wide
		// with left at 20 is shifted by -20, and one 200 px wide with left at 20 gets
		// dx=(300-200)/2-20=30.
		if (r.width() <= getWidth()) {
			dx = (getWidth() - r.width()) / 2 - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < getWidth()) {
			dx = getWidth() - r.right;
		}
		if (r.height() <= getHeight()) {
			dy = (getHeight() - r.height()) / 2 - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < getHeight()) {
			dy = getHeight() - r.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// 放大时由本视图拖动，不让ViewPager拦截
			getParent().requestDisallowInterceptTouchEvent(getScale() > baseScale * 1.01f);
		}
		// A second finger always claims the gesture, so the pager cannot take over a pinch on an
		// unzoomed image.
		if (event.getPointerCount() > 1 && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always consuming keeps the rest of the sequence coming here, which both detectors need.
		return true;
	}
}
