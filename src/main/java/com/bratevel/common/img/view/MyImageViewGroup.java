/*
 * Abstract horizontal pager that shows a fixed number of pages through only three child containers
 * reused by page modulo 3. Page n sits at x = n * (width + padding), and switching pages animates
 * scrollX with a Scroller. startLoadData fills the current page and its neighbours through the
 * subclass hooks. On each page change, handlerNext or handlerPrevious drops the page that left the
 * window and reassigns its container to the new neighbour. Touch handling intercepts horizontal
 * drags unless several fingers are down or the current image is zoomed, and a fling faster than
 * SNAP_VELOCITY turns the page. The IRedraw callbacks turn the page when a zoomed image is dragged
 * to its edge, at most once per gesture.
 */
package com.bratevel.common.img.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 查看图片的自定义控件
 */
public abstract class MyImageViewGroup extends ViewGroup implements MyNewImageView.IRedraw {
	private int mCurScreen = 0;// 当前页面
	private final static int TOUCH_STATE_REST = 0;
	private final static int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Pixels per second, since the velocity is computed with units of 1000.
	 */
	private static final int SNAP_VELOCITY = 300; // 滑动速度
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;// 计算滑动速度
	private float mLastMotionX;
	private int mTouchState = TOUCH_STATE_REST;
	/**
	 * Only the two-argument constructor sets this; with the other it stays 0, so any horizontal
	 * movement passes the slop test.
	 */
	private int mTouchSlop;
	/**
	 * Holds the three containers under keys 0 to 2; getView maps a page number to one of them.
	 */
	private SparseArray<MyRelativeLayout> mapView = new SparseArray<MyRelativeLayout>();

	private int mTotal = 0;
	/**
	 * Gap in pixels between pages, included in every page offset.
	 */
	private int padding = 10;
	private float mLastX;
	private float mLastY;

	public MyImageViewGroup(Context context) {
		super(context);
		mScroller = new Scroller(context);
		initviews();
	}

	public MyImageViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		initviews();
	}

	/** 共 total 页，从第 index 页开始显示并加载 */
	public void setInfo(int index, int total) {
		// mTotal must be set before startLoadData, whose bounds checks use it. scrollTo jumps
		// without animation: index 4 at width 1080 gives 4 * 1090 = 4360.
		mTotal = total;
		mCurScreen = index;
		startLoadData();
		requestLayout();
		scrollTo(getTargetWidth(mCurScreen), 0);
	}

	// 放大的图片拖到边缘时翻页，一次手势只翻一页
	private boolean edgeMoved;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Cleared on each new gesture so moveLeft or moveRight can turn the page once again.
			edgeMoved = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void moveLeft(int x) {
		if (!edgeMoved) {
			edgeMoved = true;
			moveLeft();
		}
	}

	@Override
	public void moveRight(int x) {
		if (!edgeMoved) {
			edgeMoved = true;
			moveRigth();
		}
	}

	/**
	 * 开始加载数据，将页数有效显示的显示出来
	 */
	public void startLoadData() {
		openCurrPage(mCurScreen);
		// 当前页面资源加载
		setMPage(mCurScreen);
		loadData(mCurScreen);
		// 左边一页资源加载
		int tpage = mCurScreen - 1;
		// Neighbour containers are tagged even when out of range (page -1 uses slot 2), but data
		// is only loaded for pages 0 to mTotal-1.
		setMPage(tpage);
		if (tpage > -1) {
			loadData(tpage);
		}
		// 右边一页资源加载
		tpage = mCurScreen + 1;
		setMPage(tpage);
		if (tpage < mTotal) {
			loadData(tpage);
		}
	}

	/**
	 * 开始加载的时候之前的需要加载的操作
	 * 
	 * @param page
	 *            当前加载的页数
	 */
	abstract public void openCurrPage(int page);

	/**
	 * 该页已经加载好所做的处理
	 * 
	 * @param page
	 * 
	 */
	abstract public void showCurrPage(int page, boolean isShow);

	/**
	 * 该页需要去加载所做的处理
	 * 
	 * @param page
	 *            该页的页数
	 */
	abstract public void loadData(int page);

	/**
	 * 需要将该页去除的操作
	 * 
	 * @param page
	 */
	abstract public void deprecatedData(int page);

	/**
	 * 需要操作ProgressBar的操作
	 * 
	 * @param page
	 * @param isShow
	 */
	public void handlerLoadBar(int page, boolean isShow) {
		getView(page).handlerLoadBar(isShow);
	}

	/**
	 * 设置当前页的值
	 * 
	 * @param bmp
	 * @param page
	 */
	public void setBitmap(Bitmap bmp, int page) {
		// Drops a bitmap whose container now belongs to another page; pages 2 and 5 share slot 2.
		if (getView(page).getMPage() == page) {
			getView(page).setBitmap(bmp);
		}
	}

	/**
	 * 设置当前的页数
	 * 
	 * @param page
	 */
	public void setMPage(int page) {
		getView(page).setMPage(page);
	}

	/**
	 * 获取当前显示的页
	 * 
	 * @return
	 */
	public int getMyCurScreen() {
		return mCurScreen;
	}

	/**
	 * 向右切换图片
	 */
	public void moveRigth() {
		// On the last page the index stays and the animation only snaps back to it.
		if (mCurScreen < mTotal - 1) {
			mCurScreen++;
			handlerNext();
		}
		startAnimation(mCurScreen);
	}

	/**
	 * 向左切换图片
	 */
	public void moveLeft() {
		if (mCurScreen > 0) {
			mCurScreen--;
			handlerPrevious();
		}
		startAnimation(mCurScreen);
	}

	/**
	 * 当前切换左边
	 */
	private void handlerPrevious() {
		// After the decrement, page mCurScreen+2 is the old right neighbour and shares a slot with
		// mCurScreen-1. Moving from 5 to 4 discards 6, then slot 0 is retagged, cleared, placed
		// and loaded as page 3.
		deprecatedData(mCurScreen + 2);
		setMPage(mCurScreen - 1);
		setBitmap(null, mCurScreen - 1);
		layoutView(mCurScreen - 1);
		if (mCurScreen - 1 > -1) {
			loadData(mCurScreen - 1);
		}
		openCurrPage(mCurScreen);
	}

	/**
	 * 当前切换右边
	 */
	private void handlerNext() {
		// Mirror of handlerPrevious: moving from 4 to 5 discards 3 and gives slot 0 to page 6.
		deprecatedData(mCurScreen - 2);
		setMPage(mCurScreen + 1);
		setBitmap(null, mCurScreen + 1);
		layoutView(mCurScreen + 1);
		if (mCurScreen + 1 < mTotal) {
			loadData(mCurScreen + 1);
		}
		openCurrPage(mCurScreen);
	}

	/**
	 * 将选中的视图显示出来
	 */
	private void moveSelt() {
		startAnimation(mCurScreen);
	}

	public int getTotalPage() {
		return mTotal;
	}

	/**
	 * 使用动画来响应播放图片的左右移动
	 * 
	 * @param mCurScreen
	 *            要滚动到的页数
	 */
	private void startAnimation(int mCurScreen) {
		int target = getTargetWidth(mCurScreen);
		int delta = target - this.getScrollX();
		// Scrolls over 400 ms from the current offset; computeScroll advances it frame by frame.
		mScroller.startScroll(getScrollX(), 0, delta, 0, 400);
		postInvalidate();
	}

	/**
	 * 摆放指定页的视图，超出范围的页不显示
	 */
	private void layoutView(int mCurScreen) {
		if (mCurScreen >= 0 && mCurScreen < mTotal) {
			getView(mCurScreen).layout(getTargetWidth(mCurScreen), 0,
					getTargetWidth(mCurScreen + 1), getHeight());
		} else {
			// A page outside 0 to mTotal-1 gets a zero-size frame so its container draws nothing.
			getView(mCurScreen).layout(0, 0, 0, 0);
		}
	}

	/**
	 * 测量子视图的大小
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Children get the group's own measure specs, so each spans the full width.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth,
						child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		// The three pages around the current one map to the three distinct slots, so these calls
		// override the sequential layout above for every child.
		layoutView(mCurScreen - 1);
		layoutView(mCurScreen);
		layoutView(mCurScreen + 1);
	}

	/**
	 * 尺寸变化时滚动到当前页
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		scrollTo(getTargetWidth(mCurScreen), 0);
	}

	private void initviews() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		MyRelativeLayout rela0 = new MyRelativeLayout(getContext());
		MyRelativeLayout rela1 = new MyRelativeLayout(getContext());
		MyRelativeLayout rela2 = new MyRelativeLayout(getContext());
		this.addView(rela0, params);
		this.addView(rela1, params);
		this.addView(rela2, params);
		mapView.put(0, rela0);
		mapView.put(1, rela1);
		mapView.put(2, rela2);
		rela0.setIRedraw(this);
		rela1.setIRedraw(this);
		rela2.setIRedraw(this);
		this.setBackgroundColor(Color.BLACK);
	}

	private MyRelativeLayout getView(int page) {
		// Keeps negative pages in range: -1 gives (-1 % 3 + 3) % 3 = 2.
		int i = (page % 3 + 3) % 3;
		return mapView.get(i);
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	// 获取每一页的起始位置
	public int getTargetWidth(int mCurScreen) {
		return (getWidth() + padding) * mCurScreen;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}

		mVelocityTracker.addMovement(event);
		int action = event.getAction();
		float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Stopping a running scroll lets the finger take over from the current offset.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}

			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, scrolling toward the next page.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, so the previous page is shown.
			if (velocityX > SNAP_VELOCITY) {
				moveLeft();
			} else if (velocityX < -SNAP_VELOCITY) {
				moveRigth();
			} else {
				moveSelt();
			}
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean intercept = false;
		final int action = ev.getAction();
		// Recorded on every intercept check so that, once interception starts, the first move in
		// onTouchEvent measures from the last seen position.
		mLastMotionX = ev.getX();
		switch 	(action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:// 手指移动
			// Several fingers or a zoomed image leave the gesture to the child for pinching or
			// dragging.
			if (ev.getPointerCount() > 1 || isZoom()) {// 多点触控或者当前正在放大或缩小
				mTouchState = TOUCH_STATE_REST;
				return intercept;
			}
			final int xDiff = (int) Math.abs(mLastX - ev.getX());
			final int yDiff = (int) Math.abs(mLastY - ev.getY());
			// Starts scrolling when horizontal movement exceeds the slop or is larger than the
			// vertical movement.
			if (xDiff > mTouchSlop || xDiff > yDiff) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:// 屏幕离开的时候
		case MotionEvent.ACTION_UP:// 屏幕弹起的时候
			mTouchState = TOUCH_STATE_REST;
			// Snaps back here because a gesture the child kept never reaches this group's
			// onTouchEvent.
			moveSelt();
			if (isZoom()) {
				return intercept;
			}
			break;
		}
		if (mTouchState != TOUCH_STATE_REST) {
			intercept = true;
		}

		return intercept;
	}

	/**
	 * 获取当前是否进行的放大或者缩小操作 只有中一张图片才有效果
	 * 
	 * @return
	 */
	public boolean isZoom() {
		return getView(mCurScreen).isZoom();

	}
}
