/*
 * Lays a content view between a head view and a foot view and moves the content with
 * offsetTopAndBottom as the user drags. Pulling down at the top triggers a refresh, and pulling up
 * at the bottom triggers load-more. dispatchTouchEvent decides on each move whether the gesture
 * belongs to this layout, then handlerHeadOffsetY or handlerFootOffsetY shift the content and
 * report offsets to the up or down OnViewOffset. On release, handlerFlush starts a Scroller
 * animation, which computeScroll applies through updateUpLayout or updateBottomLayout as chosen by
 * scroll_state. The mRefreshing flag is shared by refresh and load-more and blocks a second
 * callback until a close method clears it. ensureTarget, run from onFinishInflate, must have found
 * the three children before any touch arrives.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

public class Copy_2_of_PullToRefreshView extends RelativeLayout {

	/**
	 * These choose which layout update computeScroll applies: the top edge of the content for
	 * SCROLL_UP, the bottom edge for SCROLL_DOWN.
	 */
	private final static int SCROLL_UP = 1;
	private final static int SCROLL_DOWN = 2;
	/**
	 * real content view
	 */
	private View mTarget;
	/**
	 * Head View
	 */
	private RefreshHeadView mRefreshHeadView;

	private RefreshFootView mRefreshFootView;
	/**
	 * 刷新监听器
	 */
	private OnRefreshListener mListener;
	/**
	 * 刷新高度
	 */
	private int mRefreshHeadHeight = 0;

	/**
	 * Measured on layout and passed as the total to downOffset; it also caps how far the content
	 * can be pulled up.
	 */
	private int mRefreshFootHeight = 0;
	/**
	 * 是否正在刷新
	 */
	private boolean mRefreshing = false;

	private boolean mIsBeingDragged = false; // 是否拖动刷新

	private float mLastMotionY; // 上次滑动事件Y值
	private float mLastX;
	private float mLastY;

	private int mCurrentOffsetTop; // 当前mTarget的top值
	/**
	 * Bottom of mTarget after the last foot move; when it equals getHeight() the content is back
	 * in place.
	 */
	private int mCurrentOffsetBottom;
	private int mTouchSlop;

	/**
	 * upOffset receives head offsets, state changes and animation calls; downOffset only receives
	 * offsets.
	 */
	private OnViewOffset upOffset;

	private OnViewOffset downOffset;

	public Copy_2_of_PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		// 滑动的距离大于这个值才会调用
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 让ViewGroup执行onDraw方法
		setWillNotDraw(false);
		// 改变子类添加一个View的drawing order 和 their indexes
		ViewCompat.setChildrenDrawingOrderEnabled(this, true);
	}

	public Copy_2_of_PullToRefreshView(Context context) {
		this(context, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ensureTarget();
	}

	/**
	 * 初始化
	 */
	private void ensureTarget() {

		final int childCount = getChildCount();
		// Children are sorted by type, and any child that is neither head nor foot becomes
		// mTarget, so with several content children the last one wins.
		for (int i = 0; i < childCount; i++) {
			View v = getChildAt(i);
			if (v instanceof RefreshHeadView) {
				mRefreshHeadView = (RefreshHeadView) v;
			} else if (v instanceof RefreshFootView) {
				mRefreshFootView = (RefreshFootView) v;
			} else {
				mTarget = v;
			}
		}

		if (mTarget == null || mRefreshHeadView == null
				|| mRefreshFootView == null) {
			new Throwable("mTarget  , mRefreshHeadView ,mRefreshFootView don't null");
		}
		// 获取刷新头的高度
		mRefreshHeadView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The height is known only after layout, so it is read in a layout
						// callback; until then mRefreshHeadHeight stays 0.
						mRefreshHeadHeight = mRefreshHeadView.getMeasuredHeight();
						getViewTreeObserver().removeOnGlobalLayoutListener(
								this);
					}
				});
		mRefreshFootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				mRefreshFootHeight = mRefreshFootView.getMeasuredHeight();
				// This listener stays registered, so the foot height is re-read and passed to
				// setViewTranslationY on every layout pass.
				mRefreshFootView.setViewTranslationY(mRefreshFootHeight);
			}
		});

	}

	/**
	 * 下拉距离与刷新头高度的比例
	 */
	private float getCurrpercent() {
		// Example: top 90 with head 120 gives 0.75 (STATE_NORMAL); top 150 gives 1.25
		// (STATE_REFRESH).
		return mCurrentOffsetTop * 1f / mRefreshHeadHeight;
	}

	/**
	 * A pull down is damped (×0.6) and a push back up is amplified (×1.4). The top is then clamped
	 * at 0. Example: top 20 and delta −30 give −42, which is clamped to −20, so the top lands at
	 * 0. This always returns true.
	 */
	private boolean handlerHeadOffsetY(int offsetY) {
		float scrollTop = offsetY;
		int offset = 0;
		if (scrollTop > 0) {
			offset = (int) (scrollTop * 0.6f);
		} else {
			offset = (int) (scrollTop * 1.4f);
		}
		final int mTop = mTarget.getTop();
		if (offset + mTop < 0) {
			offset = -mTop;
		}
		mTarget.offsetTopAndBottom(offset);
		mCurrentOffsetTop = mTarget.getTop();
		onOffset(offset, mTop, mRefreshHeadHeight, true);
//		getCurrpercent()可以让箭头翻转
		 chagneState(getCurrpercent() < 1 ? OnViewOffset.STATE_NORMAL :
		 OnViewOffset.STATE_REFRESH);
		return true;
	}

	private boolean handlerFootOffsetY(int offsetY) {
		float scrollTop = offsetY;
		int offset = 0;
		if (scrollTop > 0) {
			offset = (int) (scrollTop * 1.4f);
		} else {
			offset = (int) (scrollTop * 0.6f);
		}
		// An upward move is ignored once the top is already above −mRefreshFootHeight, which caps
		// the pull-up at about the foot height.
		if (offset < 0 && mCurrentOffsetTop + mRefreshFootHeight < 0) {
			return true;
		}
		final int mTop = mTarget.getBottom();
		// Clamps the bottom to the layout height. Example: bottom 980, height 1000 and delta 20
		// give 28, which is cut to 20.
		if (offset + mTop > getHeight()) {
			offset = getHeight() - mTop;
		}
		mTarget.offsetTopAndBottom(offset);
		mCurrentOffsetTop = mTarget.getTop();
		mCurrentOffsetBottom = mTarget.getBottom();
		onOffset(offset, getHeight() - mCurrentOffsetBottom, mRefreshFootHeight,false);
		return true;
	}

	/**
	 * True only while the content is shifted down; at rest both checks fail.
	 */
	private boolean isTop() {
		int top = mTarget.getTop();
		int bottom = mTarget.getBottom();
		if (top > 0 && bottom > getHeight()) {
			return true;
		}
		return false;
	}

	/**
	 * True only while the content is shifted up past both edges.
	 */
	private boolean isBottom() {
		int top = mTarget.getTop();
		int bottom = mTarget.getBottom();
		if (top < 0 && bottom < getHeight()) {
			return true;
		}
		return false;
	}

	/**
	 * 结束移动,根据是否移动距离大于mHeaderHeight决定是刷新还是关闭界面
	 */
	private void handlerFlush() {
		// Does nothing when the content is not displaced.
		if (isTop()) {
			if (mCurrentOffsetTop >= mRefreshHeadHeight || mRefreshing) {
				// 保持显示
				openView();
				onRefreshData();
			} else {
				closeView();
			}
		} else if(isBottom()){
			// With a callback already pending or no listener, the content springs back.
			// mRefreshing is saved and restored because closeDownView clears it.
			if (mRefreshing || mListener == null) {
				boolean pending = mRefreshing;
				closeDownView();
				mRefreshing = pending;
			} else {
				onLoadDataMore();
			}
		}
	}

	private void chagneState(int state) {
		if (upOffset != null) {
			upOffset.changeState(state);
		}
	}

	/**
	 * offset is the step just applied, mt is a starting position, and tt is the full head or foot
	 * height.
	 */
	private void onOffset(int offset, int mt, int tt,boolean isUp) {
		if(isUp){
			if(upOffset!=null){
				upOffset.onOffset(offset, mt, tt);
			}
		}else{
			if(downOffset!=null){
				downOffset.onOffset(offset, mt, tt);
			}
		}
	}

	/**
	 * 刷新完成,关闭刷新bar
	 */
	public void onRefreshComplete() {
		// The head state is reset and its animation stopped before closeView hides it and clears
		// mRefreshing.
		chagneState(OnViewOffset.STATE_NORMAL);
		if (upOffset != null) {
			upOffset.doAnim(false);
		}
		closeView();
	}
	
	public void onLoadMoreComplete(){
		closeDownView();
	}

	private void onRefreshData() {
		// mRefreshing is set only when a listener exists, so without one the animation and
		// STATE_LOAD repeat on each release.
		if (!mRefreshing) {
			if (upOffset != null) {
				upOffset.doAnim(true);
			}
			if (mListener != null) {
				mListener.onRefresh();
				mRefreshing = true;
			}
			chagneState(OnViewOffset.STATE_LOAD);
		}
	}
	
	private void onLoadDataMore(){
		Log.e("msg", "--->"+mRefreshing);
		if (!mRefreshing) {
			if (mListener != null) {
				mListener.onLoadMore();
				mRefreshing = true;
			}
		}
	}

	private void updateUpLayout(int cy) {
		int mTop = mTarget.getTop();
		// cy is the absolute top from the Scroller and is turned into a relative shift here.
		int offset = cy - mTop;
		mTarget.offsetTopAndBottom(offset);
		mCurrentOffsetTop = mTarget.getTop();
		// Listeners are not told when the content lands exactly at 0 or at the head height.
		if(mCurrentOffsetTop != 0 && mCurrentOffsetTop != mRefreshHeadHeight){
			onOffset(offset,mTop,mRefreshHeadHeight,true);
			postInvalidate();
		}
	}
	
	private void updateBottomLayout(int cy){
		int mTop = mTarget.getBottom();
		// cy is the absolute bottom position here, not the top.
		int offset = cy - mTop;
		mTarget.offsetTopAndBottom(offset);
		mCurrentOffsetBottom = mTarget.getBottom();
		mCurrentOffsetTop = mTarget.getTop();
		Log.e("msg", "-->"+cy+"==>mBottom"+mCurrentOffsetBottom+"--->"+getHeight());
		if(mCurrentOffsetBottom != getHeight()){
			onOffset(offset,getHeight()-mCurrentOffsetBottom,mRefreshFootHeight,false);
			postInvalidate();
		}
	}

	/**
	 * Animates a single Y value: the content's top for up closes, its bottom for down closes.
	 */
	private Scroller mScroller;

	/**
	 * 向上移动直到隐藏顶部刷新bar
	 */
	public void closeView() {
		// scroll_state is set even when it returns early. If the top is already negative, nothing
		// animates.
		scroll_state = SCROLL_UP;
		int startY = mTarget.getTop();
		if (startY < 0) {
			mRefreshing = false;
			return;
		}
		int endX = 0;
		int endY = -startY;
		// Example: top 120 scrolls by −120 over 400 ms back to 0.
		mScroller.startScroll(endX, startY, 0, endY, 400);
		postInvalidate();
		mRefreshing = false;
	}
	
	public void closeDownView(){
		scroll_state = SCROLL_DOWN;
		int startY = mTarget.getBottom();
		if (startY >= getHeight()) {
			mRefreshing = false;
			return;
		}
		int endX = 0;
		// Example: bottom 880 in a 1000-high layout scrolls by +120.
		int endY = getHeight()-startY;
		mScroller.startScroll(endX, startY, 0, endY, 400);
		postInvalidate();
		mRefreshing = false;
	}
	
	/**
	 * Set by each close or open method and read on every computeScroll frame.
	 */
	private int scroll_state = 0;//当前滑动的状态

	/**
	 * 回弹到刚好露出顶部刷新bar
	 */
	public void openView() {
		// Runs when pulled past the head height, or on any release while refreshing. It springs to
		// exactly mRefreshHeadHeight, so the head stays visible.
		scroll_state = SCROLL_UP;
		int startY = mTarget.getTop();
		if (startY == mRefreshHeadHeight) {
			return;
		}

		int endX = 0;
		// Example: top 200 with head 120 scrolls by −80.
		int endY = mRefreshHeadHeight - startY;
		mScroller.startScroll(endX, startY, 0, endY, 400);
		postInvalidate();
	}

	
	@Override
	public void computeScroll() {
		super.computeScroll();
		// Each frame advances the Scroller, and postInvalidate in the update methods requests the
		// next frame.
		if (mScroller.computeScrollOffset()) {
			if(scroll_state == SCROLL_DOWN){
				updateBottomLayout(mScroller.getCurrY());
			}else if(scroll_state == SCROLL_UP){
				updateUpLayout(mScroller.getCurrY());
			}
		}
	}

	/**
	 * 已经下拉出顶部，或者向下滑动并且子View处于顶部时拦截事件，自己消耗处理事件
	 */
	private boolean isInterceptHeadMove(MotionEvent ev) {
		// The distance is measured from mLastY, the down point or the point where the content last
		// came back, not from the previous event. canChildScrollUp reports that the content sits
		// at its first item or has scrollY 0.
		float value = ev.getY() - mLastY;
		int dy = (int) value;
		int x = (int) Math.abs(mLastX - ev.getX());
		int y = (int) Math.abs(mLastY - ev.getY());
		return isTop()
				|| ((dy > 0) && y > x && y > mTouchSlop && canChildScrollUp());
	}

	private boolean isInterceptFootMove(MotionEvent ev) {
		float value = ev.getY() - mLastY;
		int dy = (int) value;
		int x = (int) Math.abs(mLastX - ev.getX());
		int y = (int) Math.abs(mLastY - ev.getY());
		Log.e("msg", "isInterceptFootMove   "+isBottom()+"-->"+dy+"====>"+((dy < 0) && y > x && y > mTouchSlop && canChildScrollDown()));
		return isBottom()
				|| ((dy < 0) && y > x && y > mTouchSlop && canChildScrollDown());
	}

	private void stopAnim() {
		if (!mScroller.isFinished()) {
			// A new touch freezes any spring-back, so the finger takes over from the current
			// position.
			mScroller.abortAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final float y = ev.getY();
		final boolean wasDragged = mIsBeingDragged;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			stopAnim();
			mLastX = ev.getX();
			mLastY = ev.getY();
			mLastMotionY = ev.getY();
			// The drag decision is made at down, so a touch on already-displaced content is
			// handled here, not by the children.
			if(isInterceptHeadMove(ev) || isInterceptFootMove(ev)){
				mIsBeingDragged = true;
			}else{
				mIsBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handlerFlush();
			break;
		case MotionEvent.ACTION_MOVE:
			// deltay is the step since the previous event, while the intercept checks use the
			// total since mLastY.
			int deltay = (int) (y - mLastMotionY);
			mLastMotionY = y;
			if(isInterceptHeadMove(ev)){
				mIsBeingDragged = handlerHeadOffsetY(deltay);
				if (mIsBeingDragged) {
					// Once the content is back at top 0 the drag ends and mLastY is rebased, so
					// resuming needs a fresh slop.
					if (mCurrentOffsetTop == 0) {
						mIsBeingDragged = false;
						mLastY = ev.getY();
						requestDisallowInterceptTouchEvent(true);
					} else {
						requestDisallowInterceptTouchEvent(false);
					}
				} else {
					requestDisallowInterceptTouchEvent(true);
				}
			}else if(isInterceptFootMove(ev)){
				mIsBeingDragged = handlerFootOffsetY(deltay);
				Log.e("msg", "isBottom   "+mIsBeingDragged);
				if (mIsBeingDragged) {
					// The same hand-off for the foot: once the bottom is back at the layout
					// height, the content gets the touches again.
					if (mCurrentOffsetBottom == getHeight()) {
						mIsBeingDragged = false;
						mLastY = ev.getY();
						requestDisallowInterceptTouchEvent(true);
					} else {
						requestDisallowInterceptTouchEvent(false);
					}
				} else {
					requestDisallowInterceptTouchEvent(true);
				}
			}else{
				mIsBeingDragged = false;
				requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		// While dragging, super is skipped; when a drag starts mid-gesture the content gets a cancel,
		// and a down when it ends.
		if (mIsBeingDragged != wasDragged && action == MotionEvent.ACTION_MOVE) {
			// The synthetic event is a copy of the current one with only its action changed, and
			// it is recycled after dispatch.
			MotionEvent child = MotionEvent.obtain(ev);
			child.setAction(mIsBeingDragged ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_DOWN);
			super.dispatchTouchEvent(child);
			child.recycle();
		}
		return mIsBeingDragged ? mIsBeingDragged : super
				.dispatchTouchEvent(ev);
	}

	private boolean canChildScrollUp() {
		if (mTarget instanceof AbsListView) {
			return isFirstItemVisible();
		} else {
			// For content other than an AbsListView, only scrollY 0 counts as being at the top.
			return mTarget.getScrollY() == 0;
		}
	}

	private boolean canChildScrollDown() {
		boolean isBottom = false;
		if (mTarget instanceof AbsListView) {
			Log.e("msg", "sLastItemVisible():::"+isLastItemVisible());
			isBottom = isLastItemVisible();
		}else if(mTarget instanceof ScrollView){
			// Example: a 1500-high child in a 1000-high ScrollView is at its bottom when scrollY
			// is 500.
			int offset = ((ScrollView) mTarget).getChildAt(0).getHeight()-mTarget.getHeight();
			isBottom = mTarget.getScrollY() == offset;
		}else{
			isBottom = !ViewCompat.canScrollVertically(mTarget, 1);
		}
		return isBottom;
	}

	// target为ListView时，判断第一个位置的Child是否可见
	private boolean isFirstItemVisible() {
		final AbsListView absListView = ((AbsListView) mTarget);
		final Adapter adapter = absListView.getAdapter();

		if (null == adapter || adapter.isEmpty()) {
			return true;
		} else {
			// Position 0 or 1 passes this check, but the test applies to whichever child is drawn
			// first.
			if (absListView.getFirstVisiblePosition() <= 1) {
				final View firstVisibleChild = absListView.getChildAt(0);
				if (firstVisibleChild != null) {
					return firstVisibleChild.getTop() >= absListView.getPaddingTop();
				}
			}
		}

		return false;
	}

	private boolean isLastItemVisible() {
		final AbsListView absListView = ((AbsListView) mTarget);
		final Adapter adapter = absListView.getAdapter();

		if (null == adapter || adapter.isEmpty()) {
			return true;
		} else {

			final int lastItemPosition = absListView.getCount() - 1;
			final int lastVisiblePosition = absListView.getLastVisiblePosition();

			// The last or the second-to-last position passes; the last drawn child must end within
			// the list's bottom.
			if (lastVisiblePosition >= lastItemPosition - 1) {
				final int childIndex = lastVisiblePosition
						- absListView.getFirstVisiblePosition();
				final View lastVisibleChild = absListView.getChildAt(childIndex);
				if (lastVisibleChild != null) {
					return lastVisibleChild.getBottom() <= absListView.getBottom();
				}
			}
		}

		return false;
	}

	// ---------------------function interface

	/**
	 * 设置刷新运动监听
	 */
	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setUpOnViewOffset(OnViewOffset listener) {
		upOffset = listener;
	}

	public void setDownOnViewOffset(OnViewOffset listener){
		downOffset = listener;
	}
	// ---------------------Interfaces

	/**
	 * The refresh line
	 * 
	 */
	public interface OnViewOffset {
		
		/**
		 * Values passed to changeState: pulled below head height, pulled past it, and refreshing.
		 */
		public static final int STATE_NORMAL = 0; // 正常状态
		public static final int STATE_REFRESH = 1; // 松手可加载
		public static final int STATE_LOAD = 2; // 正在加载
		/**
		 * The reference line is offset
		 * 
		 * @param offset 本次偏移量
		 * @param mTop 开始偏移的位置
		 * @param total 最大可偏移高度
		 */
		public void onOffset(int offset, int mTop, int total);

		public void doAnim(boolean isRefresh);

		public void changeState(int state);

	}

	public interface OnRefreshListener {
		/**
		 * 当下拉刷新的操作被触发(一定是header被下拉到某个点之后手指才抬起)时调用这个方法,实现刷新逻辑
		 */
		public void onRefresh();
		/**
		 * Called when the content is released after a pull-up at the bottom and no callback is
		 * pending.
		 */
		public void onLoadMore();
	}

}
