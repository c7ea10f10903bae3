/*
 * Shows a bitmap scaled through an image matrix and lets the user drag and pinch-zoom it. The
 * first draw after a bitmap is set fits it to the view, either to the width only or entirely,
 * centred on the axis with space left over. That fitted matrix is kept in sourMatrix and
 * oldValues, and oldValues[0] is the baseline scale that isZoom compares against. Touch handling
 * copies the displayed matrix into matrix and savedMatrix, then on each move rebuilds matrix from
 * savedMatrix plus the whole gesture offset or scale. scaleView restores the fitted values once
 * its animation ends when flag is 0.
 */
package com.bratevel.common.img.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	/**
	 * False until setMatrix has fitted a bitmap; setImageBitmap clears it so the next draw fits
	 * the new one.
	 */
	public boolean isSet = false;
	public Bitmap bmp;// 获取 bitmap对象
	public int devicew;
	public int deviceh;
	public int bmpwidth;
	public int bmpheight;

	public Matrix matrix = new Matrix();
	public Matrix savedMatrix = new Matrix();

	/**
	 * Fitted matrix; oldValues[0] is its scale, the baseline for isZoom and the state scaleView
	 * restores.
	 */
	public Matrix sourMatrix = new Matrix();
	public float[] oldValues = new float[9];

	// 我们需要定义一些常数 , 代表移动的模式还有缩放的模式

	public int mode = NONE;

	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;
	// 在这里我们定义一些移动图片所需的一些坐标点

	public PointF start = new PointF();
	public PointF mid = new PointF();
	public float oldDist = 1f;
	/**
	 * Refreshed from matrix by initvaluessg; per android.graphics.Matrix, index 0 is x scale, 2 is
	 * x translation, 5 is y translation.
	 */
	public float[] values = new float[9];

	/**
	 * 当前页码
	 */
	private int mPage;
	/**
	 * When true the bitmap is scaled to the view width only, anchored top-left, and may overflow
	 * vertically.
	 */
	private boolean isHandlerL = false;// 是否按控件宽度缩放图片

	public MyImageView(Context context) { // 图片控件的构造函数
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Fitting waits for a draw because getWidth and getHeight are still zero before layout.
		if (!isSet) {
			setMatrix();
		}
		super.onDraw(canvas);
	}

	public int getMPage() {
		return mPage;
	}

	public void setMPage(int page) {
		this.mPage = page;
	}

	public void setBitmap(Bitmap bmp) {
		setImageBitmap(bmp);
	}

	public void setBitmap(Bitmap bmp, boolean isHandler) {
		isHandlerL = isHandler;
		setBitmap(bmp);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		isSet = false;
		this.bmp = bitmap;
		// Matrix operations post-multiply, so without this reset the new fit would stack on the
		// previous image's matrix.
		matrix.reset();
		super.setImageBitmap(bitmap);
	}

	private void setMatrix() {
		devicew = this.getWidth();
		deviceh = this.getHeight();
		// With no bitmap, isSet stays false and the fit is retried on every draw.
		if (bmp != null) {
			bmpwidth = bmp.getWidth();
			bmpheight = bmp.getHeight();
			// Example: view 1080x1920, bitmap 540x1200 gives sw 2 and sh 1.6; sw > sh picks 1.6,
			// and dx = (1080 - 864) / 2 = 108 centres it horizontally.
			float sw = getWidth() * 1.0f / bmpwidth;
			float sh = getHeight() * 1.0f / bmpheight;
			if (isHandlerL) {
				matrix.postTranslate(0, 0);
				matrix.postScale(sw, sw);

			} else {
				if (sw > sh) {
					float dx = (devicew - bmp.getWidth() * sh) / 2;
					matrix.postScale(sh, sh);
					matrix.postTranslate(dx, 0);
				} else {
					float dy = (deviceh - bmp.getHeight() * sw) / 2;
					matrix.postScale(sw, sw);
					matrix.postTranslate(0, dy);
				}
			}
			setImageMatrix(matrix);

			// 备份初始状态的matrix
			sourMatrix.set(matrix);
			matrix.getValues(oldValues);
			isSet = true;
		}

	}

	/**
	 * 判断当前是否缩放操作
	 * 
	 * @return
	 */
	public boolean isZoom() {
		initvaluessg();
		// True only when enlarged beyond the fitted scale; pinching smaller than the fit still
		// returns false.
		return values[0] > oldValues[0];
	}

	@Override
	public boolean onTouchEvent( MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 第一个手指按下事件
			initvaluessg();
			// Starting from the displayed image matrix keeps a gesture consistent with whatever
			// scaleView or an earlier gesture left on screen.
			matrix.set(getImageMatrix());
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			// Translation at touch-down, the reference for the drag clamps below.
			downStartX = values[2];
			downStartY = values[5];
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// 第N个手指按下事件
			oldDist = spacing(event);
			// Pinches starting with fingers within 10px are ignored, so the scale ratio is never
			// divided by a tiny distance.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// 最后一个手指弹起事件
			// 第N个手指弹起事件
			initvaluessg();
			mode = NONE;

			break;
		case MotionEvent.ACTION_MOVE:
			initvaluessg();
			// A drag on an image that is not enlarged returns before setImageMatrix, leaving the
			// image in place.
			if (!isZoom() && mode == DRAG) {
				return false;
			}
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				float tx = event.getX() - start.x;
				float ty = event.getY() - start.y;
				// Keeps the left edge from moving right of the view's left: with downStartX -300,
				// tx stops at 300, ending at translation 0.
				if (tx > Math.abs(downStartX)) {
					tx = Math.abs(downStartX);
				}
				if (ty > Math.abs(downStartY)) {
					ty = Math.abs(downStartY);
				}
				int tempBmpWidth = (int) (bmpwidth * values[0]);
				int tempBmpHeight = (int) (bmpheight * values[0]);
				// Keeps the right edge from moving left of the view's right: scaled width 2000,
				// view 1080, downStartX -300 give a minimum tx of -620, ending at -920 = 1080 -
				// 2000.
				if (tx < -(downStartX - (-tempBmpWidth + devicew))) {
					tx = -(downStartX - (-tempBmpWidth + devicew));
				}

				if (ty < -(downStartY - (-tempBmpHeight + deviceh))) {
					ty = -(downStartY - (-tempBmpHeight + deviceh));
				}
				matrix.set(savedMatrix);
				matrix.postTranslate(tx, ty);

			} else if (mode == ZOOM) {

				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Ratio to the distance at pointer-down, applied to savedMatrix about the
					// midpoint; fingers spreading from 200px to 300px give 1.5 from the gesture's
					// start, not compounded per move.
					float tScale = newDist / oldDist;
					matrix.postScale(tScale, tScale, mid.x, mid.y);
				}
			}
			break;
		}
		setImageMatrix(matrix);
		// The event is always reported as not consumed.
		return false;
	}

	public float downStartX;
	public float downStartY;

	/**
	 * Refreshes values and the scaled size that isCanRight needs.
	 */
	public void initvalues() {
		initvaluessg();
		scaledWidth = (int) (bmpwidth * values[0]);
		scaledHeight = (int) (bmpheight * values[0]);
	}

	/**
	 * 初始化values的值
	 */
	private void initvaluessg() {
		matrix.getValues(values);
	}

	// 放大图片的宽度
	private int scaledWidth;
	// 放大图片的高度
	private int scaledHeight;

	/**
	 * 判断是否需要重置为图片位置
	 * 
	 * @return
	 */
	public boolean isCanLeft() {
		initvalues();
		// True when the image's left edge lies left of the view, so there is more to show on the
		// left.
		if (values[2] < 0) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否需要重置为图片位置
	 * 
	 * @return
	 */
	public boolean isCanRight() {
		initvalues();
		// True while the right edge (translation plus scaled width) is past the view width:
		// translation -500, width 2000, view 1080 gives 1500 > 1080.
		if (values[2] > -scaledWidth + getWidth()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Needs at least two pointers; reads pointers 0 and 1.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 计算两点触控的中心点
	 * 
	 * @param point
	 *            屏幕上中心的点
	 * @param event
	 *            两点触控事件
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 放大或缩小
	 * 
	 * @param flag
	 *            0或缩小 1为放大
	 * @param fromX
	 * @param toX
	 * @param fromY
	 * @param toY
	 * @param pivotXValue
	 * @param pivotYValue
	 */
	public void scaleView(final int flag, float fromX, float toX, float fromY,
			float toY, float pivotXValue, float pivotYValue) {

		// ABSOLUTE pivots are in pixels; a view animation only transforms drawing, so matrix is
		// unchanged until the end callback.
		ScaleAnimation animation = new ScaleAnimation(fromX, toX, fromY, toY,
				Animation.ABSOLUTE, pivotXValue, Animation.ABSOLUTE,
				pivotYValue);
		animation.setDuration(1000);// 设置动画持续时间
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (flag == 0) {
					matrix.setValues(oldValues);
					setImageMatrix(matrix);
				}
			}
		});
		startAnimation(animation);
	}
}
