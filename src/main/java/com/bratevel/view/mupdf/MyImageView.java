/*
 * Page thumbnail view that records where a width-fitted bitmap sits vertically (realRt) inside the
 * view's own bounds (sourRt), then resizes or shifts itself inside a RelativeLayout.
 * updateScaleLayout sets the height between the bitmap band and the full view height. changeSize
 * grows the height by deltas, never below the first measured height, and resetLayout animates back
 * to that height through the Scroller, stepped from computeScroll. getLayoutParams must return
 * RelativeLayout.LayoutParams.
 */
package com.bratevel.view.mupdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.bratevel.mobileforcamera.reader.R;

public class MyImageView extends ImageView implements View.OnClickListener {

	private int page = 0;
	private Scroller mScroller;
	private Bitmap bmp = null;
	private RectF sourRt = new RectF();
	private RectF realRt = new RectF();
	private int realHeight;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview(context);
	}

	private void initview(Context context) {
		mScroller = new Scroller(context);
		setOnClickListener(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bmp = bm;
		handlerRectF();
	}

	public void setBitmap(Bitmap bmp, int mPage) {
		this.page = mPage;
		if (bmp == null) {
			setImageResource(R.drawable.default_image);
			this.bmp = null;
			handlerRectF();
		} else {
			setImageBitmap(bmp);
		}
	}

	public int getPage() {
		return page;
	}

	private void handlerRectF() {
		if (bmp == null) {
			realRt.setEmpty();
			sourRt.setEmpty();
		} else {
			sourRt.set(0, 0, getWidth(), getHeight());
			// The bitmap is fitted to the view width; e.g. a 400x600 view and a 200x200 bitmap
			// give scale 2, a scaled height of 400, scalTop 100, and realRt from y 100 to 500.
			float scale = getWidth() * 1.0f / bmp.getWidth();
			float scalTop = (getHeight() - bmp.getHeight() * scale) / 2.0f;
			realRt.set(0, scalTop, getWidth(), getHeight() - scalTop);
		}
	}

	public void updateScaleLayout(float f) {
		// Before layout, width and height are 0 and the rects stay empty, so they are recomputed
		// here once a bitmap exists.
		if (bmp != null && (realRt.isEmpty() || sourRt.isEmpty())) {
			handlerRectF();
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		int right = (int) sourRt.width();
		// f 0 gives the bitmap band height and f 1 the full height; with 600 and 400, f 0.5 gives
		// 500.
		int bottom = (int) (sourRt.height() - (sourRt.height() - realRt.height())
				* (1 - f));
		lp.height = bottom;
		lp.width = right;
		setLayoutParams(lp);
	}

	// 缩略图的移动
	@SuppressLint("NewApi")
	public void changeTop(int rate) {
		// The view moves by 0.4 of the rate vertically, and by 0.6 horizontally only while shown.
		setTranslationY(rate * 0.4f);
	}

	@SuppressLint("NewApi")
	public void changeLeft(int rate) {
		if (isShown()) {
			setTranslationX(rate * 0.6f);
		}
	}

	// 缩略图的移动
	public void changeSize(int dr) {
		if (realHeight == 0) {
			// The first call captures the current height as the floor and the reset target.
			realHeight = getHeight();
		}
		if (View.GONE != getVisibility()) {
			setLayout(dr);
		}
	}

	private void setLayout(int dr) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		lp.height += dr;
		lp.height = Math.max(lp.height, realHeight);
		setLayoutParams(lp);
	}
	

	public void resetLayout() {
		if (View.GONE != getVisibility()) {
			int dr = realHeight - getHeight();
			// The scroller's Y runs from the current height to realHeight over 500 ms and is used
			// as a height, not as a scroll offset.
			mScroller.startScroll(0, getHeight(), 0, dr, 500);
			postInvalidate();
		}
	}

	public boolean isReset() {
		return getHeight() == realHeight;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Each frame sets the height to the scroller's current Y and asks for another frame until
		// the animation ends.
		if (mScroller.computeScrollOffset()) {
			int currY = mScroller.getCurrY();
			updateLayout(currY);
			postInvalidate();
		}
	}

	private void updateLayout(int currY) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		lp.height = currY;
		setLayoutParams(lp);
	}

}
