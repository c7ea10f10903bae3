/*
 * Draws a row or column of dot indicators, one per item, with the chosen dot in red and the rest
 * in gray. setTotalCircle sets the count, resets the red dot to the first one and sizes the view's
 * width. setSelectId moves the red dot and setOrientation picks the axis, and each triggers a
 * redraw. The redraw spaces the dots evenly along the view's width or height.
 */
package com.bratevel.phone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bratevel.phone.util.DensityUtil;

/**
 * 圆点导航view
 */
public class MyPointView extends View {

	public static final int horizontal = 0; // 水平
	public static final int vertical = 1; // 垂直

	private Paint selectPaint, defaultPaint; // 选中画笔 ， 默认画笔

	private int total = 0; // 总共多少个点儿
	private int selectId; // 选中的哪个
	/**
	 * In pixels, as it is passed straight to Canvas.drawCircle.
	 */
	private float radius = 5; // 图点默认半径

	private int orientation = horizontal;

	public MyPointView(Context context) {
		super(context);
		initPaint();
	}

	public MyPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public void initPaint() {
		selectPaint = new Paint();
		selectPaint.setColor(Color.RED);
		selectPaint.setAntiAlias(true);

		defaultPaint = new Paint();
		defaultPaint.setColor(Color.rgb(170, 170, 170));
		defaultPaint.setAntiAlias(true);
	}

	public void setOrientation(int x) {
		this.orientation = x;
		this.invalidate();
	}

	public void drawCircle(Canvas canvas, Paint paint, float cx, float cy,
			float radius) {
		canvas.drawCircle(cx, cy, radius, paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With zero dots or one dot, nothing is drawn.
		if (total > 1) {
			drawAllCircle(canvas);
		}
	}

	public void drawAllCircle(Canvas canvas) {
		switch (this.orientation) {
		case horizontal:
			drawHorizontal(canvas);
			break;
		// Any orientation value other than horizontal draws the dots vertically.
		default:
			drawVertical(canvas);
			break;
		}
	}
	
	/**
	 * 水平方向绘制
	 * @param canvas
	 */
	private void drawHorizontal(Canvas canvas){
		// Splits the space left after the dots and padding into total + 1 equal gaps: one before
		// each dot and one after the last. For a width of 100, radius 5, three dots and no
		// padding, dx is (100 - 30) / 4 = 17.5.
		float dx = (getWidth() - 2 * radius * total - getPaddingLeft() - getPaddingRight())
				/ (total + 1);
		float cx = dx + radius + getPaddingLeft();
		for (int i = 0; i < total; i++) {
			if (i == selectId) {
				drawCircle(canvas, selectPaint, cx, getHeight() / 2, radius);
			} else {
				drawCircle(canvas, defaultPaint, cx, getHeight() / 2, radius);
			}
			// Center of dot i + 1 is (2 * radius + dx) * (i + 1) + dx + radius + paddingLeft; with the
			// numbers above the centers are 22.5, 50 and 77.5.
			cx = dx;
			cx = (2 * radius + cx) * (i + 1) + dx + radius + getPaddingLeft();
		}
	}
	
	/**
	 * 垂直方向绘制
	 * @param canvas
	 */
	private void drawVertical(Canvas canvas){
		// Uses the same spacing as the horizontal case, measured along the height, with each dot
		// centered across the width.
		float dy = (getHeight() - 2 * radius * total - getPaddingTop() - getPaddingBottom())
				/ (total + 1);
		float cy = dy + radius + getPaddingTop();
		for (int i = 0; i < total; i++) {
			if (i == selectId) {
				drawCircle(canvas, selectPaint, getWidth()/2, cy, radius);
			} else {
				drawCircle(canvas, defaultPaint, getWidth()/2, cy, radius);
			}
			cy = dy;
			cy = (2 * radius + cy) * (i + 1) + dy + radius + getPaddingTop();
		}
	}

	/**
	 * postInvalidate lets this be called off the UI thread. An index outside 0..total-1 leaves
	 * every dot gray.
	 */
	public void setSelectId(int selectId) {
		this.selectId = selectId;
		postInvalidate();
	}

	/**
	 * 点的个数
	 */
	public void setTotalCircle(int total) {
		this.total = total;
		setSelectId(0);
		// Needs the view to already have layout params, which it gets once it is inflated or added
		// to a parent. The width is DensityUtil.dip2px of 10 for each dot.
		ViewGroup.LayoutParams ll = this.getLayoutParams();
		ll.width = DensityUtil.dip2px(getContext(), 10) * total;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
