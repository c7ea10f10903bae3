/*
 * ViewPager that records the down point and treats a move as its own drag when horizontal travel
 * exceeds vertical and reaches the touch slop. onInterceptTouchEvent always returns true, so the
 * pager takes events from its children. dispatchTouchEvent returns true for drag moves without
 * calling super, and passes all other events to super.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MyViewPager extends ViewPager {
	/**
	 * Reset on down, up and cancel, and set on each move.
	 */
	private boolean mIsBeingDragged = false; // 是否正在横向拖动
	private float mLastX;
	private float mLastY;
	private int mTouchSlop;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initProprety(context);
	}

	public MyViewPager(Context context) {
		this(context, null);
	}

	private void initProprety(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private boolean isInterceptHeadMove(MotionEvent ev) {
		int x = (int) Math.abs(mLastX - ev.getX());
		int y = (int) Math.abs(mLastY - ev.getY());
		// The distance is measured from the down point. Example: dx 20 and dy 5 with slop 8 count
		// as a horizontal drag.
		return x > y && x >= mTouchSlop;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isInterceptHeadMove(ev)) {
				mIsBeingDragged = true;
			} else {
				mIsBeingDragged = false;
			}
			break;

		}
		Log.e("msg", "mIsBeingDragged;;;" + mIsBeingDragged);
		// During a horizontal drag the event is reported as handled and does not reach ViewPager's
		// own dispatch.
		return mIsBeingDragged ? mIsBeingDragged : super.dispatchTouchEvent(ev);
	}
	
	
	
}
