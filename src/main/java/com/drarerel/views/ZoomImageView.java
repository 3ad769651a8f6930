/*
 * ImageView that is its own touch listener and zooms and drags its image by editing a Matrix.
 * onTouch sends each masked action to actionDown, actionPointerDown, actionMove or actionUp. These
 * share matrix (the live transform), saveMatrix (a snapshot taken at the start of a gesture), the
 * start and middle points, and the MODE state. A two-finger press enters zoom, and each move
 * rescales from the snapshot. On the final lift the pinch is folded into savedScale, with a reset
 * to FIT_CENTER when the total leaves the 1 to 2 range. Dragging is allowed only while savedScale
 * is above 1, and on lift the image is pulled back toward the view's edges.
 */
package com.drarerel.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

@SuppressWarnings("deprecation")
public class ZoomImageView extends ImageView implements View.OnTouchListener {
	private Matrix matrix;
	private Matrix saveMatrix;
	public final static int MODE_INIT = 1;// 初始化
	public final static int MODE_FULLSCREEN = 2;// 未缩放状态
	public final static int MODE_ZOOM = 3;// 缩放状态
	public final static int MODE_DRAG = 4;// 图片拖动
	/**
	 * INIT and FULLSCREEN swap on each single-finger lift. ZOOM is entered only from FULLSCREEN or
	 * DRAG. DRAG is set on a press while savedScale is above 1.
	 */
	public int MODE = MODE_INIT;
	private PointF start;// 手指初始点位置
	private PointF midPoint;// 双指中间点
	private float oldDistance;// 两指原始距离
	private float newDistance;// 两指新距离
	/**
	 * Factor of the current pinch, relative to the finger spread when it began.
	 */
	private float scale = 1f;// 缩放倍数
	/**
	 * Product of the pinch factors committed on each lift, for example 1.2 then 1.5 gives 1.8.
	 */
	private float savedScale = 1f;// 当前缩放倍数(相对屏幕)
	private int mWidth, mHeight;// 手机宽高
	private Context context;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	private void init(Context context) {
		// Placeholder bounds; stopOutScreen reads the view's own size before it uses them.
		mWidth = 400;
		mHeight = 400;
		this.context = context;
		matrix = new Matrix();
		saveMatrix = new Matrix();
		start = new PointF();
		midPoint = new PointF();
		setOnTouchListener(this);

	}
	/**
	 * power:
	 * @查找上下左右拖动时的坐标点
	 * @param imageView
	 * @return
	 */
	private boolean getImageInfo(ImageView imageView) {
		Drawable mDrawable = null;
		if (imageView != null) {
			mDrawable = imageView.getDrawable();
			if (mDrawable != null) {
				Rect imageBounds = mDrawable.getBounds();
				float[] matrixValues = new float[9];
				matrix.getValues(matrixValues);
				left = matrixValues[Matrix.MTRANS_X];// x1
				top = matrixValues[Matrix.MTRANS_Y];// y1
				// The right edge is the translation plus the drawable width scaled by the matrix's
				// x scale.
				right = left + imageBounds.width()*matrixValues[Matrix.MSCALE_X];//x2 = x1 + width
				bottom = top + imageBounds.height()*matrixValues[Matrix.MSCALE_X];// y2 = y1 + height
			}
		}
		// Returns false when there is no drawable, and left, top, right and bottom then keep their
		// earlier values.
		return mDrawable != null ? true : false;

	}
	
	// 图片信息
	float left, top, right, bottom;  

	/**
	 * power: 拖动图片
	 * @param event
	 * @param imageView
	 */
	public void postTranslate(MotionEvent event, ImageView imageView) {
		getImageInfo(imageView);	
		// Restarts from the snapshot on each move, so the offset is the total since the press.
		// Pressing at x 100 and moving to 130 gives dx 30, not a sum of every step.
		matrix.set(saveMatrix);
		float dx = event.getX() - start.x;
		float dy = event.getY() - start.y;
		matrix.postTranslate(dx, dy);

	}
	public void stopOutScreen(){
		float dx = 0,dy = 0;
		// The view's edges, and the image's bounds as the last move left them.
		mWidth = getWidth();
		mHeight = getHeight();
		getImageInfo(this);
		if (right > mWidth&&left<0){
			dx = 0;
		}
		// The right-edge check overrides the first test. With width 400, left -50 and right 350,
		// dx is 50, which brings the right edge to the view edge.
		if(right<mWidth){
			dx = mWidth-right;
		}else if(left>0){
			dx = 0-left;
		}
		
		// With height 400, top -20 and bottom 300, the top branch gives dy 20, bringing the top
		// edge to 0.
		if(top<0&&bottom>mHeight){
			dy = 0;
		}
		else if(top<0)
			dy = 0-top;
		else if(bottom>mHeight){
			dy = mHeight - bottom;
		}
		LogUtil.d("图片还原至:"+dx+"x"+dy);
		matrix.postTranslate(dx, dy);
	}

	/**
	 * power: 取两点中点坐标
	 * @param point
	 * @param event
	 */
	public void setPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		// Midpoint of pointers 0 and 1, used as the pivot for scaling.
		point.set(x / 2, y / 2);

	}

	// 取两点间距离

	public float calculateDistance(MotionEvent event) {
		float x = 0, y = 0;
		// If a pointer index cannot be read, x and y stay 0 and the distance returned is 0.
		try {
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		} catch (IllegalArgumentException exception) {
			// 取点失败时距离为0
		}
		return FloatMath.sqrt(x * x + y * y);
	}
	/**
	 * power: ActionDown事件
	 */
	public void actionDown(ImageView imageview, MotionEvent event){
		LogUtil.d("ACTION_DOWN  "+MODE);
		// Starts from the image's current on-screen matrix, so the layout the scale type produced
		// is kept.
		matrix.set(imageview.getImageMatrix());
		saveMatrix.set(matrix);
		// 设置开始点位置
		start.set(event.getX(), event.getY());
		// At savedScale 1 the mode is not changed, so a single finger does not move the image.
		if (savedScale > 1)
			MODE = MODE_DRAG;// 把当前模式置为拖动模式
		
		getImageInfo(imageview);
		imageview.setImageMatrix(matrix);
		
	}
	/**
	 * power: ActionMove事件
	 * @param imageView
	 * @param event
	 */
	public void actionMove(ImageView imageView, MotionEvent event)
	{

		// 放大状态下拖动图片
		if (MODE == MODE_DRAG) {
			postTranslate(event,imageView);
		}
		// 放大缩放图片
		else if (MODE == MODE_ZOOM) {
			newDistance = calculateDistance(event);
			// Spreads of 5 px or less are ignored. For example, a start spread of 200 and a new
			// one of 300 give scale 1.5 about the midpoint.
			if (newDistance > 5f) {
				matrix.set(saveMatrix);
				scale = newDistance / oldDistance;
				matrix.postScale(scale, scale, midPoint.x, midPoint.y);
			}
		}
		imageView.setImageMatrix(matrix);
	}
	/**
	 * power: ACTION_POINTER_DOWN 事件
	 * @param imageView
	 * @param event
	 */
	public void actionPointerDown(ImageView imageView, MotionEvent event){
		LogUtil.d("ACTION_POINTER_DOWN  "+MODE);
		if (MODE == MODE_FULLSCREEN || MODE == MODE_DRAG) {// 手势为多点触屏
			oldDistance = calculateDistance(event);// 计算两指距离
			// ImageView applies the image matrix only under the MATRIX scale type.
			imageView.setScaleType(ScaleType.MATRIX);
			// The 10 px threshold also keeps oldDistance well above 0, since actionMove divides by
			// it.
			if (oldDistance > 10f){// 两点距离超过10像素则为放大模式
				saveMatrix.set(matrix);
				setPoint(midPoint, event);// 设置两指中点
				MODE = MODE_ZOOM;// 置为放大模式
				
			}
		}
		imageView.setImageMatrix(matrix);
	}
	/**
	 * power: ACTION_POINTER_UP 事件
	 * @param imageView
	 * @param event
	 */
	public void actionPointerUp(ImageView imageView,MotionEvent event)
	{
		// Only logs. The mode stays the same until the last finger lifts.
		LogUtil.d("ACTION_POINTER_UP  "+MODE);
	}
	/**
	 * power: ACTION_UP 事件
	 * @param event
	 */
	public void actionUp(MotionEvent event)
	{
		LogUtil.d("ACTION_UP  "+MODE);
		// 手指离开后
		if (MODE == MODE_INIT) {
			MODE = MODE_FULLSCREEN;// 如果是初始化模式,手指离开,切为未缩放状态
		} else if (MODE == MODE_FULLSCREEN) {// 手指离开后变为初始状态
			MODE = MODE_INIT;

		} else if (MODE == MODE_ZOOM) {// 手指离开放大状态
			// For example, 1.5 × 1.6 = 2.4 is above 2 and 1.5 × 0.5 = 0.75 is below 1, and both
			// reset to FIT_CENTER. A total such as 1.5 keeps ZOOM, and the next press then
			// switches to DRAG.
			savedScale = savedScale * scale;
			if (savedScale > 2) {
				setScaleType(ScaleType.FIT_CENTER);// 放大倍数超出规定范围,初始化状态
				savedScale = 1;
				scale = 1;
				MODE = MODE_FULLSCREEN;
			} else if (savedScale < 1) {
				setScaleType(ScaleType.FIT_CENTER);// 放大倍数超出规定范围,初始化状态
				savedScale = 1;
				scale = 1;
				MODE = MODE_FULLSCREEN;
			} else if (savedScale == 1) {
				
				MODE = MODE_FULLSCREEN;
			}
		} else if (MODE == MODE_DRAG) {
			// The mode stays DRAG after the lift.
			stopOutScreen();//停止拖动超出屏幕，使图片还原到显示屏中
			
		}
		setImageMatrix(matrix);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView imageView = (ImageView) v;
		// Masking removes the pointer index bits, so the second-finger press and lift match their
		// cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		/** 手指按压屏幕 **/
		case MotionEvent.ACTION_DOWN:
			actionDown(imageView, event);
			break;
		/** 手势为多点触屏 **/
		case MotionEvent.ACTION_POINTER_DOWN:
			actionPointerDown(imageView, event);
			break;
		/** 手指移动 **/
		case MotionEvent.ACTION_MOVE:
			actionMove(imageView,event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			actionPointerUp(imageView, event);
			break;
			
		case MotionEvent.ACTION_UP:
			actionUp(event);
			break;
			
		default:
			break;
		}
		// Every event is consumed, so the rest of the gesture keeps coming to this listener.
		return true;
	}
	static class LogUtil {
		public static void d(String msg) {
			Log.d("ecshdata", msg);
		}
	}

}
