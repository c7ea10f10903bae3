/*
 * Wraps one content view and lets the user drag it down to reveal a header, inflated from
 * refresh_header_view, at the top. Touches are handled in dispatchTouchEvent, where moves shift
 * the content with offsetTopAndBottom. On release the content snaps open to the header height or
 * closed to 0, with a Scroller driving the snap through computeScroll and updateLayout. A snap
 * that lands exactly on the header height fires OnRefreshListener.onRefresh, and the caller then
 * calls onRefreshComplete to close. OnViewOffset receives each offset, each state change and the
 * animation toggles.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.bratevel.pull_library.R;

public class CopyOfPullToRefreshView extends FrameLayout {
	/**
	 * Measured header height in pixels, 0 until the first layout pass. It is both the pull
	 * distance that arms a refresh and the open position.
	 */
	private int mRefreshHeight = 0;
	private View mTarget;
	private RefreshHeadView mRefreshView;
	private Scroller mScroller;
	private OnRefreshListener mListener;
	private int mCurrentOffsetTop;
	/**
	 * True between ACTION_DOWN and ACTION_UP/CANCEL; onRefreshComplete checks it so it does not
	 * close the view under the finger.
	 */
	private boolean isTouch = false;
	private boolean mRefreshing = false;
	private float mLastX;
	private float mLastY;
	private float mLastMotionY;
	private OnViewOffset moffset;

	private boolean mIsBeingDragged = false;
	private int mTouchSlop;

	public CopyOfPullToRefreshView(Context context) {
		this(context, null);
	}

	public CopyOfPullToRefreshView(Context context, 
			AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// mRefreshView is still null here, so inflate gets no root and returns the inflated header
		// itself.
		mRefreshView = (RefreshHeadView) LayoutInflater.from(context).inflate(
				R.layout.refresh_header_view, mRefreshView);
		ViewTreeObserver vto = mRefreshView.getViewTreeObserver();
		// Reads the header's height once after its first layout, then unregisters so later layouts
		// do not overwrite it.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mRefreshHeight = mRefreshView.getMeasuredHeight();
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		addView(mRefreshView, getTLayoutParams());

		setWillNotDraw(false);
		ViewCompat.setChildrenDrawingOrderEnabled(this, true);
	}

	private LayoutParams getTLayoutParams() {
		LayoutParams parmas = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		return parmas;
	}

	private float getCurrpercent() {
		return mCurrentOffsetTop * 1F / mRefreshHeight;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ensureTarget();
	}

	private void ensureTarget() {
		// Keeps the last child that is not the header as the target. The methods below use mTarget
		// without null checks, so the layout needs at least one such child.
		if (mTarget == null && getChildCount() > 0) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child != mRefreshView)
					mTarget = child;
			}
		}

	}

	private boolean handlerOffsetY(int offsetY) {
		int offset = offsetY;
		// Pulling down is damped and pushing up is amplified: +10 px moves 7 and -10 px moves -13.
		if (offsetY > 0) {
			offset = (int) (offsetY * 0.7f);
		} else {
			offset = (int) (offsetY * 1.3f);
		}

		int mTop = mTarget.getTop();

		// Clamps so the content never rises above its resting top of 0: with top 5 and offset -13,
		// the offset becomes -5.
		if ((offset + mTop < 0)) {
			offset = -mTop;
		}
		mTarget.offsetTopAndBottom(offset);
		mCurrentOffsetTop = mTarget.getTop();
		onOffset(offset, mTop, mRefreshHeight);
		// The state flips at the header height: with a 120 px header, top 90 gives 0.75 and
		// STATE_NORMAL, while top 120 gives STATE_REFRESH.
		chagneState((getCurrpercent() < 1.0F ? OnViewOffset.STATE_NORMAL
				: OnViewOffset.STATE_REFRESH));
		return true;
	}

	private boolean isTop() {
		int mTop = mTarget.getTop();
		return mTop == 0;
	}
	
	private void handlerFlush() {
		// On release, snaps to the header height if pulled at least that far or while refreshing,
		// otherwise back to 0.
		if (!isTop()) {
			if (mCurrentOffsetTop >= mRefreshHeight || mRefreshing) {
				openView();
			} else {
				closeView();
			}
		}
	}

	private void chagneState(int state) {
		if (moffset != null)
			moffset.changeState(state);
	}

	private void onOffset(int offset, int mt, int tt) {
		if (moffset != null)
			moffset.onOffset(offset, mt, tt);
	}

	public void onRefreshComplete() {
		chagneState(OnViewOffset.STATE_NORMAL);
		// While the finger is down, only the refreshing flag is cleared, so on release
		// handlerFlush closes unless the content is still pulled at least to the header height.
		if (!isTouch) {
			if (moffset != null)
				moffset.doAnim(false);
			closeView();
		} else {
			mRefreshing = false;
		}
	}

	private void onRefreshLayout() {
		if (!mRefreshing) {
			if (moffset != null)
				moffset.doAnim(true);
			if (mListener != null) {
				mListener.onRefresh();
				mRefreshing = true;
			}
			chagneState(OnViewOffset.STATE_LOAD);
		}
	}

	private void updateLayout(int dY) {
		int mTop = mTarget.getTop();
		int offset = dY - mTop;
		mTarget.offsetTopAndBottom(offset);
		mCurrentOffsetTop = mTarget.getTop();

		// Reaching 0 ends a refresh and reaching exactly the header height starts one, so
		// onRefresh comes from an open snap, not from a drag passing that height.
		if (mCurrentOffsetTop == 0) {
			mRefreshing = false;
		} else if (mCurrentOffsetTop == mRefreshHeight) {
			onRefreshLayout();
		} else {
			onOffset(offset, mTop, mRefreshHeight);
			postInvalidate();
		}
	}

	public void closeView() {
		final int mTop = mTarget.getTop();
		if (mTop >= 0) {
			mScroller.startScroll(0, mTop, 0, -mTop, 400);
			postInvalidate();
		}
	}

	public void openView() {
		final int mTop = mTarget.getTop();
		if (mTop != mRefreshHeight) {
			mScroller.startScroll(0, mTop, 0, mRefreshHeight - mTop, 400);
			postInvalidate();
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			updateLayout(mScroller.getCurrY());
		}
	}

	private boolean isInterceptMove(MotionEvent ev) {
		int dy = (int) (ev.getY() - mLastY);
		int xDiff = (int) Math.abs(mLastX - ev.getX());
		int yDiff = (int) Math.abs(mLastY - ev.getY());
		// Because && binds before ||, this is true whenever the content is already pulled down. It
		// is also true for a mostly vertical downward move past touch slop while canChildScrollUp
		// reports the target at its start.
		return !isTop() || (dy > 0 && yDiff > xDiff && yDiff > mTouchSlop) && canChildScrollUp();
	}

	private void stopAnim() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A new touch halts any running snap so the finger takes over from the current
			// position.
			stopAnim();
			isTouch = true;
			mLastX = ev.getX();
			mLastY = ev.getY();
			mLastMotionY = ev.getY();
			if (isInterceptMove(ev)) {
				mIsBeingDragged = true;
			} else {
				mIsBeingDragged = false;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			final int deltaY = (int) (y - mLastMotionY);
			mLastMotionY = y;
			final boolean wasDragged = mIsBeingDragged;

			if (isInterceptMove(ev)) {
				mIsBeingDragged = handlerOffsetY(deltaY);
				if (mIsBeingDragged) {
					// Dragging pushed the content back to 0, so control returns to the child. If
					// this view had been dragging, the child gets a synthetic DOWN to start a
					// fresh gesture.
					if (mCurrentOffsetTop == 0) {
						mIsBeingDragged = false;
						mLastY = ev.getY();
						if (wasDragged) {
							dispatchChildEvent(ev, MotionEvent.ACTION_DOWN);
						}
						requestDisallowInterceptTouchEvent(true);
					} else {
						if (!wasDragged) {
							// A drag has just begun, so the child's ongoing gesture is cancelled.
							dispatchChildEvent(ev, MotionEvent.ACTION_CANCEL);
						}
						requestDisallowInterceptTouchEvent(false);
					}

				} else {
					requestDisallowInterceptTouchEvent(true);
				}

			} else {
				mIsBeingDragged = false;
				requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouch = false;
			handlerFlush();
			break;
		}
		// While dragging, the event is consumed here and the children do not see it.
		return mIsBeingDragged ? mIsBeingDragged : super.dispatchTouchEvent(ev);
	}

	private void dispatchChildEvent(MotionEvent ev, int action) {
		// Sends a copy with a replaced action straight to the children through FrameLayout's
		// dispatch, bypassing the logic above, then recycles the copy.
		MotionEvent event = MotionEvent.obtain(ev);
		event.setAction(action);
		super.dispatchTouchEvent(event);
		event.recycle();
	}


	private boolean canChildScrollUp() {
		// True when the target is at its start: a list whose first row is item 0 with top 0, or
		// any other view with scrollY 0.
		if (mTarget instanceof AbsListView) {
			AbsListView absListView = (AbsListView) mTarget;
			if (absListView.getFirstVisiblePosition() == 0
					&& absListView.getChildCount() > 0) {
				final View topView = absListView.getChildAt(0);
				return (topView.getTop() == 0);
			} else {
				return false;
			}
		} else {
			return (mTarget.getScrollY() == 0);
		}
	}

	private boolean isFirstItemVisible() {

		final Adapter adapter = ((AbsListView) mTarget).getAdapter();

		if (null == adapter || adapter.isEmpty()) {
			return true;

		} else {

			if (((AbsListView) mTarget).getFirstVisiblePosition() <= 1) {

				final View firstVisibleChild = ((AbsListView) mTarget)
						.getChildAt(0);

				if (firstVisibleChild != null) {
					return firstVisibleChild.getTop() >= ((AbsListView) mTarget)
							.getTop();
				}
			}
		}

		return false;
	}

	private boolean isLastItemVisible() {

		final Adapter adapter = ((AbsListView) mTarget).getAdapter();

		if (null == adapter || adapter.isEmpty()) {
			return true;

		} else {

			final int lastItemPosition = ((AbsListView) mTarget).getCount() - 1;
			final int lastVisiblePosition = ((AbsListView) mTarget)
					.getLastVisiblePosition();

			if (lastVisiblePosition >= lastItemPosition - 1) {

				final int childIndex = lastVisiblePosition
						- ((AbsListView) mTarget).getFirstVisiblePosition();

				final View lastVisibleChild = ((AbsListView) mTarget)
						.getChildAt(childIndex);

				if (lastVisibleChild != null) {
					return lastVisibleChild.getBottom() <= ((AbsListView) mTarget)
							.getBottom();
				}
			}
		}

		return false;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setOnViewOffset(OnViewOffset listener) {
		moffset = listener;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnViewOffset {
		int STATE_NORMAL = 0;
		int STATE_REFRESH = 1;
		int STATE_LOAD = 2;

		void doAnim(boolean anim);

		void changeState(int state);

		void onOffset(int offset, int mt, int tt);
	}

}
