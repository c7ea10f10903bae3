/*
 * Draws a colored rectangle behind the text, either as a 4-pixel outline or as a solid fill chosen
 * by setColor. onSizeChanged keeps the rectangle equal to the view's bounds, and onDraw paints it
 * before the superclass draws the text, so the text stays on top.
 */
package com.bratevel.newcustom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.bratevel.common.view.MyNormalTextView;
import com.bratevel.mobileforcamera.reader.R;

public class MyTextView2 extends MyNormalTextView {
	private Paint mPaint;
	/**
	 * Nothing assigns this before initDrawable reads it, so it is 0 there. The paint therefore
	 * starts fully transparent until setColor is called.
	 */
	private int mColor;
	private RectF rect = new RectF();

	public MyTextView2(Context context) {
		super(context);
		initDrawable();
	}

	public MyTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDrawable();
	}

	private void initDrawable() {
		mPaint = new Paint();
		mPaint.setColor(mColor);
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(4);
	}

	/** 设置边框颜色以及是否转变为填充状态 */
	public void setColor(int color, boolean fill) {
		mPaint.setColor(color);
		if (fill) {
			mPaint.setStyle(Paint.Style.FILL);
		} else {
			mPaint.setStyle(Paint.Style.STROKE);
		}
		// invalidate forces a redraw, so the new color and style show at once.
		invalidate();
	}
	public void setColor(String color, boolean fill) {
		int mColor;
		try {
			mColor = Color.parseColor(color);
		} catch (Exception e) {
			// An unparsable string falls back to the shared red color, and the fill flag is still
			// applied.
			mColor = getResources().getColor(R.color.common_red_color);
		}
		setColor(mColor, fill);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The rectangle is reset on every size change, so the border always follows the current
		// bounds.
		rect.set(0, 0, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(rect, mPaint);
		super.onDraw(canvas);
	}

}
