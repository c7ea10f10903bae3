/*
 * A header image that can stretch and spring back inside a RelativeLayout. changeSize grows its
 * height by the drag distance but never below the height it first recorded. resetLayout animates
 * back to that height with a Scroller, which computeScroll steps each frame. updateScaleLayout
 * sizes the view between the full view box and the band the bitmap fills at full width. Clicks
 * reach IOnClickView only after setImageBitmap has supplied a non-null bitmap, and setUrl either
 * hides the view or starts loading an image. Every layout change casts to
 * RelativeLayout.LayoutParams, so the parent must be a RelativeLayout.
 */
package com.bratevel.newtoreader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;

public class MyImageView extends ImageView implements View.OnClickListener {
	private IOnClickView iOnclick;
	/**
	 * Holds the last bitmap given to setImageBitmap. Null blocks clicks and empties both
	 * rectangles.
	 */
	private Bitmap bmp = null;
	/**
	 * Full view bounds at the time of the last calculation.
	 */
	private RectF sourRt = new RectF();
	/**
	 * The band the bitmap covers when scaled to the view's width and centered vertically.
	 */
	private RectF realRt = new RectF();
	/**
	 * Resting height, recorded on the first changeSize call. It is 0 until then.
	 */
	private int realHeight;
	private Scroller mScroller;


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

	public void setIOnClickView(IOnClickView iOnclick) {
		this.iOnclick = iOnclick;
	}

	@Override
	public void onClick(View v) {
		if (iOnclick != null && bmp != null) {
			iOnclick.onClick(v, null);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		this.bmp = bitmap;
		// With zero width both rectangles come out empty, which makes updateScaleLayout recompute
		// them once the view has a size.
		handlerRectF();

	}

	private void handlerRectF() {
		if (bmp == null) {
			realRt.setEmpty();
			sourRt.setEmpty();
		} else {
			sourRt.set(0, 0, getWidth(), getHeight());
			float scaleX = 1.0F * getWidth() / bmp.getWidth();
			// For example, a 1080x600 view with a 540x200 bitmap gives a scale of 2 and an image
			// 400 tall. offsetY is then (600-400)/2 = 100, so the band spans 100 to 500.
			float offsetY = (getHeight() - bmp.getHeight() * scaleX) / 2;
			realRt.set(0, offsetY, getWidth(), getHeight() - offsetY);
		}
	}

	public void updateScaleLayout(float fraction) {
		if (bmp != null && (realRt.isEmpty() || sourRt.isEmpty())) {
			handlerRectF();
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		int w = (int) (sourRt.width());
		// The height runs from the bitmap band at fraction 0 to the full view at 1. With heights
		// 600 and 400, a fraction of 0.5 gives 600 - 200*0.5 = 500.
		int h = (int) (sourRt.height() - (sourRt.height() - realRt.height()) * (1 - fraction));
		params.height = h;
		params.width = w;
		setLayoutParams(params);
	}

	@SuppressLint("NewApi")
	public void changeTop(int top) {
		// Moves by 40% of the offset, so 100 becomes 40 pixels.
		setTranslationY(top * 0.4f);
	}

	@SuppressLint("NewApi")
	public void changeLeft(float left) {
		if (isShown()) {
			// Only moves while the view and its ancestors are visible, by 60% of the offset.
			setTranslationX(left * 0.6f);
		}
	}

	public void changeSize(int moveY) {
		if (realHeight == 0) {
			realHeight = getHeight();
		}
		if (View.GONE != getVisibility()) {
			setLayout(moveY);
		}
	}

	private void setLayout(int moveY) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params.height += moveY;
		// Never shrinks below the resting height, so upward drags stop at the original size.
		params.height = Math.max(params.height, realHeight);
		setLayoutParams(params);
	}

	public void resetLayout() {
		if (View.GONE != getVisibility()) {
			int dy = realHeight - getHeight();
			// The Scroller animates a height value, not a scroll position. It runs from the
			// current height to the resting height over 500 ms.
			mScroller.startScroll(0, getHeight(), 0, dy, 500);
			postInvalidate();
		}
	}

	public boolean isReset() {
		return getHeight() == realHeight;
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			// Each frame applies the Scroller's current value as the layout height until the
			// animation ends.
			updateLayout(mScroller.getCurrY());
			postInvalidate();
		}

	}

	private void updateLayout(int currY) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
		params.height = currY;
		setLayoutParams(params);
	}
	public void setUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			BitmapLoadUtil.display(this, url);
		}
	}
}
