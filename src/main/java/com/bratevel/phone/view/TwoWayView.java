/*
 * An AdapterView that lays out adapter items in a single row or column, and scrolls by moving the
 * children rather than by changing scrollX. mFirstPosition and mFirstOffset record which item sits
 * at the start edge and how far it is displaced. fill builds children outward from that item,
 * trims the ones that leave the screen and snaps the content back against the ends. Layout passes,
 * drags and fling steps all end in fill, either directly from onLayout or through scrollList.
 * Removed children are kept in mScrap by view type and offered back to the adapter as convertView.
 * Changes in scroll state and position go to an optional OnScrollListener.
 */
package com.bratevel.phone.view;

import java.util.ArrayList;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.bratevel.mobileforcamera.reader.R;

/** 可横向或纵向排列、滚动的列表（AdapterView），行视图按类型回收。 */
public class TwoWayView extends AdapterView<ListAdapter> {

	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(TwoWayView view, int scrollState);

		void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private ListAdapter mAdapter;
	private Orientation mOrientation = Orientation.VERTICAL;
	private OnScrollListener mOnScrollListener;
	private int mFirstPosition;
	/**
	 * Distance in pixels from the start padding edge to the first child's start. It is negative
	 * when that child is partly scrolled off.
	 */
	private int mFirstOffset;
	/**
	 * When set, onLayout drops all children and rebuilds them from mFirstPosition and
	 * mFirstOffset. Data, adapter and orientation changes set it, and so does a selection call.
	 */
	private boolean mLayoutAll = true;
	/**
	 * Recycled views grouped by item view type. Views with a negative type are never stored.
	 */
	private SparseArray<ArrayList<View>> mScrap = new SparseArray<ArrayList<View>>();
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop, mMaxVelocity, mScrollState;
	private float mDownPos, mLastPos;
	private boolean mDragging;
	/**
	 * The Scroller x seen in the previous computeScroll. Each fling step applies only the
	 * difference from this value.
	 */
	private int mLastFling;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mLayoutAll = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public TwoWayView(Context context) {
		this(context, null);
	}

	public TwoWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMaxVelocity = vc.getScaledMaximumFlingVelocity();
		mScroller = new Scroller(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoWayView);
		// An android:orientation of 0 selects horizontal. If the attribute is absent, the default
		// of 1 keeps the list vertical.
		if (a.getInt(R.styleable.TwoWayView_android_orientation, 1) == 0) {
			mOrientation = Orientation.HORIZONTAL;
		}
		a.recycle();
		setWillNotDraw(false);
	}

	public void setOrientation(Orientation orientation) {
		mOrientation = orientation;
		mLayoutAll = true;
		requestLayout();
	}

	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mScrap.clear();
		// The InLayout variant does not request a layout itself, so the explicit requestLayout
		// below is needed.
		removeAllViewsInLayout();
		mFirstPosition = 0;
		mFirstOffset = 0;
		mLayoutAll = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		setSelectionFromOffset(position, 0);
	}

	/** 让 position 项从距起始边 offset 像素处开始显示。 */
	public void setSelectionFromOffset(int position, int offset) {
		// Stops any running fling, so that it cannot move the list after the jump.
		mScroller.forceFinished(true);
		mFirstPosition = Math.max(0, position);
		mFirstOffset = offset;
		mLayoutAll = true;
		requestLayout();
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		// With no children this returns mFirstPosition - 1.
		return mFirstPosition + getChildCount() - 1;
	}

	private boolean horizontal() {
		return mOrientation == Orientation.HORIZONTAL;
	}

	private int startEdge() {
		return horizontal() ? getPaddingLeft() : getPaddingTop();
	}

	private int endEdge() {
		return horizontal() ? getWidth() - getPaddingRight() : getHeight() - getPaddingBottom();
	}

	private int childStart(View c) {
		return horizontal() ? c.getLeft() : c.getTop();
	}

	private int childEnd(View c) {
		return horizontal() ? c.getRight() : c.getBottom();
	}

	private void offsetChildren(int d) {
		for (int i = 0; i < getChildCount(); i++) {
			if (horizontal()) {
				getChildAt(i).offsetLeftAndRight(d);
			} else {
				getChildAt(i).offsetTopAndBottom(d);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// On a size change or a forced rebuild, every child is recycled and fill recreates them.
		// On a size change alone, mFirstOffset is first taken from the current first child, so the
		// scroll position survives.
		if (changed || mLayoutAll) {
			if (getChildCount() > 0 && !mLayoutAll) {
				mFirstOffset = childStart(getChildAt(0)) - startEdge();
			}
			for (int i = getChildCount() - 1; i >= 0; i--) {
				recycle(i);
			}
			mLayoutAll = false;
		}
		fill();
	}

	private void recycle(int index) {
		View c = getChildAt(index);
		// Every child gets this LayoutParams subclass in makeChild, so the cast holds.
		int type = ((LayoutParams) c.getLayoutParams()).viewType;
		removeViewsInLayout(index, 1);
		if (type >= 0) {
			ArrayList<View> list = mScrap.get(type);
			if (list == null) {
				mScrap.put(type, list = new ArrayList<View>());
			}
			list.add(c);
		}
	}

	private View makeChild(int position, int index, int edge, boolean after) {
		int type = mAdapter.getItemViewType(position);
		ArrayList<View> list = type >= 0 ? mScrap.get(type) : null;
		// Reuses the most recently recycled view of the same type, if there is one.
		View scrap = list != null && !list.isEmpty() ? list.remove(list.size() - 1) : null;
		View c = mAdapter.getView(position, scrap, this);
		ViewGroup.LayoutParams p = c.getLayoutParams();
		// Params of any other class are converted to this subclass, keeping only the width and
		// height.
		LayoutParams lp = p instanceof LayoutParams ? (LayoutParams) p
				: p == null ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) : new LayoutParams(p);
		lp.viewType = type;
		// Passing true skips requestLayout, because this call runs during layout.
		addViewInLayout(c, index, lp, true);
		int cw = getWidth() - getPaddingLeft() - getPaddingRight();
		int ch = getHeight() - getPaddingTop() - getPaddingBottom();
		int ws, hs;
		if (horizontal()) {
			// Along the scroll axis a child may take any length unless its size is fixed. Across
			// the axis, MATCH_PARENT fills the padded size and WRAP_CONTENT is capped by it.
			ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			hs = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(ch, lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		} else {
			ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(cw, lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
			hs = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		c.measure(ws, hs);
		int w = c.getMeasuredWidth(), h = c.getMeasuredHeight();
		if (horizontal()) {
			// When after is true the child starts at edge, for appending. Otherwise it ends at
			// edge, for prepending.
			int left = after ? edge : edge - w;
			c.layout(left, getPaddingTop(), left + w, getPaddingTop() + h);
		} else {
			int top = after ? edge : edge - h;
			c.layout(getPaddingLeft(), top, getPaddingLeft() + w, top + h);
		}
		return c;
	}

	/** 补齐可见范围两端的子视图，贴住两端，回收移出的子视图；返回是否顶到了两端之一。 */
	private boolean fill() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// Covers a missing or empty adapter and the time before the first measure. All children
		// are recycled, and the list reports an edge.
		if (count == 0 || getWidth() == 0) {
			for (int i = getChildCount() - 1; i >= 0; i--) {
				recycle(i);
			}
			mFirstPosition = 0;
			reportScroll();
			return true;
		}
		int start = startEdge(), end = endEdge();
		boolean edge = false;
		if (getChildCount() == 0) {
			// Clamps the start item in case the adapter shrank below the remembered first
			// position.
			mFirstPosition = Math.min(mFirstPosition, count - 1);
			makeChild(mFirstPosition, 0, start + mFirstOffset, true);
		}
		// Two passes are made because pushing the content against one end can open a gap at the
		// other end, which the second pass fills.
		for (int pass = 0; pass < 2; pass++) {
			// Prepends earlier items while there is still space before the first child.
			while (mFirstPosition > 0 && childStart(getChildAt(0)) > start) {
				makeChild(--mFirstPosition, 0, childStart(getChildAt(0)), false);
			}
			// At item 0 with space before it, all children slide back so that item 0 touches the
			// start edge. This counts as hitting an edge.
			if (mFirstPosition == 0 && childStart(getChildAt(0)) > start) {
				offsetChildren(start - childStart(getChildAt(0)));
				edge = true;
			}
			while (mFirstPosition + getChildCount() < count && childEnd(getChildAt(getChildCount() - 1)) < end) {
				makeChild(mFirstPosition + getChildCount(), getChildCount(), childEnd(getChildAt(getChildCount() - 1)), true);
			}
			int gap = end - childEnd(getChildAt(getChildCount() - 1));
			if (mFirstPosition + getChildCount() == count && gap > 0) {
				// At the last item with space after it, the content shifts toward the end. If item
				// 0 is showing, the shift is limited to how far item 0 is scrolled off the start.
				// For example, a gap of 40 with item 0 at start-25 gives room 25.
				int room = mFirstPosition > 0 ? gap : Math.min(gap, start - childStart(getChildAt(0)));
				if (room > 0) {
					offsetChildren(room);
					edge = true;
				} else if (mFirstPosition == 0) {
					edge = true;
				}
			}
		}
		// Recycles children that lie wholly outside either end, but always keeps at least one
		// child so offsets can still be measured.
		while (getChildCount() > 1 && childEnd(getChildAt(0)) <= start) {
			recycle(0);
			mFirstPosition++;
		}
		while (getChildCount() > 1 && childStart(getChildAt(getChildCount() - 1)) >= end) {
			recycle(getChildCount() - 1);
		}
		// Saved so that the next full rebuild restores this position.
		mFirstOffset = childStart(getChildAt(0)) - start;
		invalidate();
		reportScroll();
		return edge;
	}

	private void reportScroll() {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(this, mFirstPosition, getChildCount(), mAdapter == null ? 0 : mAdapter.getCount());
		}
	}

	private void setScrollState(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	private boolean scrollList(int delta) {
		// With no children there is nothing to move, and reporting an edge makes a fling stop.
		if (getChildCount() == 0) {
			return true;
		}
		// A positive delta moves the content toward the start, which reveals later items.
		offsetChildren(-delta);
		return fill();
	}

	private float pos(MotionEvent ev) {
		return horizontal() ? ev.getX() : ev.getY();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownPos = mLastPos = pos(ev);
			// A touch during a fling stops it and intercepts straight away, so the list is caught
			// without waiting for the slop.
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(pos(ev) - mDownPos) > mTouchSlop) {
				mDragging = true;
				mLastPos = pos(ev);
				setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownPos = mLastPos = pos(ev);
			mDragging = false;
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(pos(ev) - mDownPos) > mTouchSlop) {
				mDragging = true;
				mLastPos = pos(ev);
				setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mDragging) {
				// The delta is truncated to whole pixels, and mLastPos keeps the remainder. For
				// example, going from 100.0 to 97.6 gives d = 2 and leaves mLastPos at 98.0, so
				// slow drags are not lost.
				int d = (int) (mLastPos - pos(ev));
				scrollList(d);
				mLastPos -= d;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
				// The velocity is negated so that a swipe toward the start produces a positive
				// delta, which is the sign scrollList expects.
				int v = (int) -(horizontal() ? mVelocityTracker.getXVelocity() : mVelocityTracker.getYVelocity());
				mLastFling = 0;
				// The fling runs on a virtual x axis that starts at 0 with very wide bounds. Only
				// the change per frame is applied to the list.
				mScroller.fling(0, 0, v, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
				setScrollState(OnScrollListener.SCROLL_STATE_FLING);
				postInvalidateOnAnimation();
			} else {
				// A release without a drag counts as a tap on the child under the finger.
				clickAt(ev);
			}
			releaseTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			releaseTracker();
			break;
		}
		return true;
	}

	private void releaseTracker() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void clickAt(MotionEvent ev) {
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			if (ev.getX() >= c.getLeft() && ev.getX() < c.getRight() && ev.getY() >= c.getTop() && ev.getY() < c.getBottom()) {
				int position = mFirstPosition + i;
				performItemClick(c, position, mAdapter.getItemId(position));
				return;
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
			if (mScroller.computeScrollOffset()) {
				int cur = mScroller.getCurrX();
				// The fling stops as soon as fill reports that the list reached an end.
				boolean edge = scrollList(cur - mLastFling);
				mLastFling = cur;
				if (edge) {
					mScroller.forceFinished(true);
				}
				postInvalidateOnAnimation();
			} else {
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		int viewType;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
