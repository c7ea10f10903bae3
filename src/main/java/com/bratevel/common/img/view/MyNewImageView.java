/*
 * Shows one page bitmap that can be panned, pinch-zoomed and double-tap-zoomed, with the view's
 * scroll offset serving as the pan position. setBitmap sizes a page rectangle to the view width
 * and calls handlerLocal, which resets zoomRect to that rectangle and ratio to 1 and centers the
 * page; onDraw then stretches the bitmap into zoomRect. Touch events grow zoomRect through
 * changeRectF, pan with scrollBy, and start flings on a Scroller that computeScroll drains frame
 * by frame. The overridden scrollTo clamps every pan to the page, and a mostly horizontal drag at
 * a side edge goes to the IRedraw listener instead.
 */
package com.bratevel.common.img.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ImageView;
import android.widget.Scroller;

public class MyNewImageView extends ImageView {

	private final int NONE = 0x0010;

	private final int DRAG = NONE + 1;

	private final int ZOOM = DRAG + 1;

	/**
	 * Set to DRAG on the first finger down, to ZOOM when a second finger lands, and back to NONE
	 * on ACTION_UP.
	 */
	private int mode = NONE;

	public GestureDetector myGD;

	private Scroller scroller;

	/**
	 * Zoom focus in view coordinates, taken from a double tap or the midpoint of two fingers.
	 */
	private Point mid;

	private int offsetX = 0;

	private int offsetY = 0;

	public float lastX, lastY;

	private float oldZoom;

	/**
	 * Viewport size given to setSize; the isBeyond checks compare zoomRect against these, while
	 * the scroll limits use getWidth and getHeight.
	 */
	private int devicewidth;

	private int deviceheight;

	/**
	 * True once any zoom step has run, or at ratio 1 when the page is taller than the viewport;
	 * dragging only pans while it is set.
	 */
	private boolean isZoom = false;

	private Paint mPaint;

	private Paint tPaint;

	private float ratio = 1.0f;

	private float targetRatio = 5.0f;

	/**
	 * Where the bitmap is drawn, anchored at 0,0; its size is the page rectangle times ratio.
	 */
	private Rect zoomRect;

	private Rect targtRect;

	private Rect tempRect;

	private RectF pageRt = new RectF();

	private Bitmap bitmap = null;

	private int pageNumber;

	private IRedraw iredraw;

	private VelocityTracker velocityTracker;

	public MyNewImageView(Context context) {
		super(context);
		initComponent();
	}

	public MyNewImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponent();
	}

	private void initComponent() {
		myGD = new GestureDetector(getContext(), new MyGestureDetector());
		scroller = new Scroller(getContext());

		pageRt = new RectF();
		zoomRect = new Rect();
		targtRect = new Rect();
		tempRect = new Rect();
		mid = new Point();
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		tPaint = new Paint();
		tPaint.setTextSize(60f);
	}

	/**
	 * A tall page at ratio 1 already counts as zoomed, so a double tap on it resets instead of
	 * zooming; otherwise the tap point becomes the focus and r 0.9 gives ratio 1.9.
	 */
	public void ondoubleTouch(MotionEvent e) {
		if (isZoom) {
			handlerLocal();
		} else {
			mid.x = (int) e.getX();
			mid.y = (int) e.getY();
			changeRectF(0.9f);
		}
	}

	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			boolean isConsume = true;
			// Zooming only when the second tap's finger lifts makes the double tap act once.
			switch (e.getAction()) {
			case MotionEvent.ACTION_UP:
				ondoubleTouch(e);
				break;
			default:
				isConsume = super.onDoubleTapEvent(e);
			}
			return isConsume;
		}

		// 单击事件
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

		// 双击事件
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}
	}

	public void setIRedraw(IRedraw iredraw) {
		this.iredraw = iredraw;
	}

	public synchronized void setPage(int page) {
		this.pageNumber = page;
	}

	private synchronized void setSize(RectF sizeRectF, int w, int h) {

		if (sizeRectF != null) {
			pageRt.set(sizeRectF);
		}
		devicewidth = w;
		deviceheight = h;

		handlerLocal();
	}

	// 当接收到bitMap时进行初始化
	public synchronized void setBitmap(Bitmap bmp) {

		if (bmp != null) {
			// getWidth and getHeight are zero before layout, which would give an empty page
			// rectangle.
			setSize(getPageRectF(bmp.getWidth(), bmp.getHeight()), getWidth(),
					getHeight());
		}

		bitmap = bmp;
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
	}

	public RectF getPageRectF(int w, int h) {

		RectF rt = new RectF();

		Point newSize = getNormalSize(w, h);

		rt.set(0, 0, newSize.x, newSize.y);
		return rt;
	}

	private Point getNormalSize(int w, int h) {
		Point newSize = new Point();
		float targetRatio = 1.0f * getWidth() / w;

		// 宽度撑满view，高度按比例缩放
		newSize.x = getWidth();
		// A 800x1200 bitmap in a view 1080 wide scales by 1.35 to 1080x1620.
		newSize.y = (int) (h * targetRatio);

		return newSize;
	}

	public int getPage() {
		return pageNumber;
	}

	private float sacle(float newSize, float oldSize) {
		return newSize / oldSize;
	}

	/**
	 * 按比例增量缩放，缩放倍数限制在 1 到 targetRatio 之间
	 * 
	 * @param r
	 *            相对当前尺寸的增量
	 */
	public void changeRectF(float r) {
		// Only right and bottom grow because left and top stay 0; a width of 1080 with r 0.9
		// becomes 2052.
		zoomRect.right *= 1 + r;
		zoomRect.bottom *= 1 + r;

		float tempRatio = sacle(zoomRect.width(), pageRt.width());
		if (tempRatio > 1.0001f && tempRatio < targetRatio) {
			// Scaling the scroll and adding mid times r keeps the focus point in place: with
			// scroll 0 and mid.x 500, r 0.9 scrolls to x 450.
			scrollTo((int) (getScrollX() * (1 + r) + (int) (mid.x * r)),
					(int) (getScrollY() * (1 + r)) + (int) (mid.y * r));
		} else {
			// At or past a bound, zoomRect is rebuilt from the page at the clamped ratio and the
			// scroll is left unchanged.
			tempRatio = Math.max(1.0f, Math.min(targetRatio, tempRatio));
			zoomRect.right = (int) (pageRt.right * tempRatio);
			zoomRect.bottom = (int) (pageRt.bottom * tempRatio);
		}
		ratio = tempRatio;
		isZoom = true;
		postInvalidate();
	}

	private void drawNewNormalBmp(Canvas canvas) {
		if (bitmap != null && zoomRect != null) {
			canvas.drawBitmap(bitmap, null, zoomRect, mPaint);

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Canvas coordinates include the scroll offset, so the clip covers exactly the visible
		// area.
		canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getWidth(),
				getScrollY() + getHeight());
		drawNewNormalBmp(canvas);
		super.onDraw(canvas);
	}

	private void handlerLocal() {
		if (pageRt == null)
			return;
		stopScroller();
		isZoom = pageRt.height() > deviceheight;
		tempRect.setEmpty();
		targtRect.setEmpty();
		ratio = 1.0f;

		getRect(zoomRect, pageRt);

		// Negative when the page is larger than the viewport; offsetY is floored at 0 so a tall
		// page starts at its top.
		offsetX = (int) (devicewidth - pageRt.width()) / 2;
		offsetY = (int) (deviceheight - pageRt.height()) / 2;
		if (offsetY < 0) {
			offsetY = 0;
		}

		scrollTo(-offsetX, -offsetY);
	}

	/**
	 * 将pageRect的坐标取整后设置到rect
	 */
	private void getRect(Rect rect, RectF pageRect) {
		rect.set((int) pageRect.left, (int) pageRect.top, (int) pageRect.right,
				(int) pageRect.bottom);
	}

	public RectF getPageRectF() {
		return pageRt;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		myGD.onTouchEvent(ev);

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (ev.getPointerCount() == 2) {
				midPoint(mid, ev);
				oldZoom = spacing(ev);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG && isZoom) {

				// A positive moveX means the finger moved left, so the content scrolls right.
				int moveX = (int) (lastX - ev.getX());
				int moveY = (int) (lastY - ev.getY());

				// At the left edge, a drag whose horizontal distance beats the vertical by over 10
				// px toward the right passes the negative distance to the listener instead of
				// panning; the right edge mirrors this.
				if (!isCanMoveLeft()
						&& Math.abs(moveX) > Math.abs(moveY) + 10 && moveX < 0) {
					iredraw.moveLeft(moveX);
				} else if (!isCanMoveRight()
						&& Math.abs(moveX) > Math.abs(moveY) + 10 && moveX > 0) {
					iredraw.moveRight(moveX);
				} else {
					scrollBy(moveX, moveY);
				}
				lastX = ev.getX();
				lastY = ev.getY();

			} else if (ev.getPointerCount() == 2 && mode == ZOOM) {
				float newZoom = spacing(ev);
				// Relative change since the last move: spacing 200 becoming 220 gives 0.1.
				float scale = newZoom / oldZoom - 1f;
				changeRectF(scale);
				oldZoom = newZoom;
			}
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000);
			// Fling only when the page overflows the viewport, except after a pinch ending below
			// ratio 1.1, which resets the page instead.
			if ((isBeyondHeight() || isBeyondWidth()) && !(ratio < 1.1f && mode == ZOOM)) {
				int time = 0;
				if (mode != ZOOM) {
					// Velocity is negated because scrolling runs opposite to the finger; bounds
					// run from 0 to the scroll limits.
					scroller.fling(getScrollX(), getScrollY(),
							(int) -velocityTracker.getXVelocity(),
							(int) -velocityTracker.getYVelocity(), 0,
							getRightLimit(), 0, getBottomLimit());
					time = 350;
				} else {
					scroller.fling(getScrollX(), getScrollY(), 0, 0, 0,
							getRightLimit(), 0, getBottomLimit());
				}
				scroller.extendDuration(time);

			} else {
				if (ratio < 1.1f && mode == ZOOM) {
					handlerLocal();
				}
			}
			mode = NONE;
			// Recycled and nulled so the next event obtains a fresh tracker.
			velocityTracker.recycle();
			velocityTracker = null;
			postInvalidate();
			break;
		}
		return true;
	}

	public boolean isCanMoveLeft() {
		return getScrollX() > 0;
	}

	public boolean isCanMoveRight() {
		return getScrollX() < (zoomRect.width() - getWidth());
	}

	/**
	 * Returns null so a caller can recycle and clear its reference in one assignment.
	 */
	public Bitmap recycleBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
		return null;
	}

	// view是否处于缩放状态
	public boolean isZoom() {
		return isZoom;
	}

	// 停止滑动事件
	private void stopScroller() {
		if (scroller != null && !scroller.isFinished()) {
			scroller.abortAnimation();
		}
	}

	/** 计算手指间的距离 */
	public float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** 计算手指间中点 */
	public void midPoint(Point point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set((int) x / 2, (int) y / 2);
	}

	/** 底边边界不能超过view的height */
	public int getBottomLimit() {
		return zoomRect.bottom - getHeight();
	}

	/** 右边边界不能超过view的width */
	public int getRightLimit() {
		return zoomRect.right - getWidth();
	}

	/** 图片的with是否大于手机屏幕with */
	public boolean isBeyondWidth() {
		return zoomRect.width() - devicewidth > 0;
	}

	/** 图片的height是否大于手机屏幕height */
	public boolean isBeyondHeight() {
		return zoomRect.height() - deviceheight > 0;
	}

	public float getRatio() {
		return ratio;
	}

	@Override
	public void scrollTo(int x, int y) {
		// Each axis where the page overflows is clamped to 0..limit, and an axis that fits is
		// centered at limit/2, e.g. bottom 1000 in a view 1800 high gives y -400; if neither
		// overflows the position is used as given.
		if (isBeyondWidth() && isBeyondHeight()) {
			super.scrollTo(Math.min(Math.max(x, 0), getRightLimit()),
					Math.min(Math.max(y, 0), getBottomLimit()));
		} else if (isBeyondWidth()) {
			super.scrollTo(Math.min(Math.max(x, 0), getRightLimit()),
					getBottomLimit() / 2);
		} else if (isBeyondHeight()) {
			super.scrollTo(getRightLimit() / 2,
					Math.min(Math.max(y, 0), getBottomLimit()));
		}
		else {
			super.scrollTo(x, y);
		}

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private void onDestroy() {
		scroller = null;
		myGD = null;

		zoomRect = null;
		targtRect = null;
		tempRect = null;
		mid = null;
		mPaint = null;
		iredraw = null;
		velocityTracker=null;
		System.gc();
	}

	public void setLastX(MotionEvent even) {
		lastX = even.getX();
		lastY = even.getY();
	}

	/**
	 * moveLeft receives a negative drag distance and moveRight a positive one.
	 */
	public interface IRedraw {
		void showOrhideView();

		void moveLeft(int X);

		void moveRight(int X);
	}

}
