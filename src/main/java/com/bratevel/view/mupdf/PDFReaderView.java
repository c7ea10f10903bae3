package com.bratevel.view.mupdf;

import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.artifex.mupdfdemo.LinkInfo;
import com.bratevel.handler.mupdf.PDFBitmapHolder;
import com.bratevel.handler.mupdf.PDFHDPageBean;
import com.bratevel.handler.mupdf.PDFPVPageBean;

/**
 * 一页 PDF：先画低清预览，再画整页位图，放大后画可见区域的高清块。页面宽度撑满 view，
 * 双指/双击缩放，放大后拖动到左右边缘时交给 IRedraw（翻页）。
 */
public class PDFReaderView extends View {

	private static final int NONE = 0, DRAG = 1, ZOOM = 2;
	private int mode = NONE;
	private GestureDetector myGD;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private Point mid = new Point();
	private float lastX, lastY, oldZoom;
	private int devicewidth, deviceheight;
	private boolean isZoom, isLoad;
	private float ratio = 1.0f, targetRatio = 5.0f;
	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private RectF pageRt = new RectF();
	private Rect zoomRect = new Rect();
	private RectF drawRect = new RectF();
	private PointF pageSize;
	private int pageNumber = -1;
	private int normalPage = -1;
	private PDFBitmapHolder normalHolder;
	private PDFPVPageBean previewBean;
	private List<PDFHDPageBean> hdLists;
	private Rect hdRect = new Rect();
	private Rect requestRect = new Rect();
	private int hdZoomWidth;
	private LinkInfo[] links;
	private IRedraw iredraw;

	public PDFReaderView(Context context) {
		super(context);
		myGD = new GestureDetector(context, new MyGestureDetector());
		scroller = new Scroller(context);
		setBackgroundColor(Color.WHITE);
	}

	public interface IRedraw {
		void loadraw(Rect visibleArea, int zoomW, int zoomH, int pageNumber);

		void showOrhideView();

		void moveLeft(int dx);

		void moveRight(int dx);

		void openLinkInfo(LinkInfo link);

		void cancelLoadHd();
	}

	public void setIRedraw(IRedraw iredraw) {
		this.iredraw = iredraw;
	}

	/** 页面尺寸已知：fittedRect 为按 view 宽度缩放后的整页大小。 */
	public synchronized void setPage(int position, RectF fittedRect, PointF pageSize, int viewW, int viewH) {
		if (position != pageNumber) {
			normalPage = -1;
			previewBean = null;
		}
		this.pageNumber = position;
		this.pageSize = pageSize;
		pageRt.set(fittedRect);
		devicewidth = viewW;
		deviceheight = viewH;
		isLoad = !pageRt.isEmpty();
		dropHd();
		handlerLocal();
		invalidate();
	}

	/** 页面尺寸未知时先占位。 */
	public synchronized void setEmptyPage(int position) {
		if (position != pageNumber) {
			normalPage = -1;
			previewBean = null;
		}
		pageNumber = position;
		pageRt.setEmpty();
		zoomRect.setEmpty();
		isLoad = false;
		dropHd();
		invalidate();
	}

	public RectF getPageRectF() {
		return pageRt;
	}

	public boolean isLoad() {
		return isLoad;
	}

	public void setPreviewPDFPVBmp(PDFPVPageBean pb) {
		previewBean = pb;
		invalidate();
	}

	public PDFBitmapHolder getNormalPDFBitmapHolder() {
		return normalHolder;
	}

	public synchronized void setNormalPDFBp(PDFBitmapHolder holder) {
		if (normalHolder != null && normalHolder != holder) {
			normalHolder.recycleBitmap();
		}
		normalHolder = holder;
		normalPage = holder == null ? -1 : pageNumber;
		invalidate();
	}

	public synchronized void setHDPDFViewPage(List<PDFHDPageBean> list, Rect rect) {
		dropHd();
		hdLists = list;
		hdRect.set(rect);
		hdZoomWidth = zoomRect.width();
		invalidate();
	}

	/** 未完成的高清请求被取消：允许对同一区域再次请求。 */
	public void cancelTempRect() {
		requestRect.setEmpty();
	}

	public synchronized void recycleHdData() {
		dropHd();
		requestRect.setEmpty();
		invalidate();
	}

	private void dropHd() {
		if (hdLists != null) {
			for (PDFHDPageBean pb : hdLists) {
				pb.dropHDPageBean();
			}
			hdLists = null;
		}
		hdRect.setEmpty();
	}

	public synchronized void clearData(boolean recycle) {
		if (recycle && normalHolder != null) {
			normalHolder.recycleBitmap();
			normalHolder = null;
		}
		normalPage = -1;
		previewBean = null;
		links = null;
		recycleHdData();
	}

	public void setLinkInfos(LinkInfo[] links) {
		this.links = links;
	}

	public boolean isZoom() {
		return isZoom;
	}

	public void setLastX(MotionEvent ev) {
		lastX = ev.getX();
		lastY = ev.getY();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (zoomRect.isEmpty()) {
			return;
		}
		canvas.clipRect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
		drawRect.set(zoomRect);
		Bitmap nb = normalHolder == null || normalPage != pageNumber ? null : normalHolder.getBitmap();
		if (nb != null && !nb.isRecycled()) {
			canvas.drawBitmap(nb, null, zoomRect, mPaint);
		} else if (previewBean != null) {
			drawPreview(canvas);
		}
		if (hdLists != null && hdZoomWidth == zoomRect.width()) {
			for (PDFHDPageBean pb : hdLists) {
				Bitmap b = pb.getHdbmp();
				if (b != null && !b.isRecycled()) {
					canvas.drawBitmap(b, null, pb.getPageRt(), mPaint);
				}
			}
		}
	}

	private void drawPreview(Canvas canvas) {
		float s = pageRt.width() > 0 ? zoomRect.width() / pageRt.width() : 1f;
		if (previewBean.isIslandscape()) {
			previewBean.handlerRectF(pageRt);
			drawScaled(canvas, previewBean.getLeftBh(), previewBean.getLeftRectF(), s);
			drawScaled(canvas, previewBean.getRightBh(), previewBean.getRightRectF(), s);
		} else {
			drawScaled(canvas, previewBean.getLeftBh(), pageRt, s);
		}
	}

	private void drawScaled(Canvas canvas, Bitmap b, RectF r, float s) {
		if (b != null && !b.isRecycled() && r != null) {
			drawRect.set(r.left * s, r.top * s, r.right * s, r.bottom * s);
			canvas.drawBitmap(b, null, drawRect, mPaint);
		}
	}

	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_UP) {
				if (ratio > 1.0001f) {
					handlerLocal();
				} else {
					mid.set((int) e.getX(), (int) e.getY());
					changeRectF(0.9f);
					requestHd();
				}
				return true;
			}
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			LinkInfo link = findLink(e.getX(), e.getY());
			if (link != null) {
				iredraw.openLinkInfo(link);
			} else if (iredraw != null) {
				iredraw.showOrhideView();
			}
			return true;
		}
	}

	private LinkInfo findLink(float x, float y) {
		if (links == null || pageSize == null || zoomRect.isEmpty()) {
			return null;
		}
		float s = zoomRect.width() / pageSize.x;
		float px = (x + getScrollX()) / s, py = (y + getScrollY()) / s;
		for (LinkInfo l : links) {
			if (l.rect.contains(px, py)) {
				return l;
			}
		}
		return null;
	}

	/** 按增量 r 缩放（以 mid 为中心），倍数限制在 1 到 targetRatio。 */
	private void changeRectF(float r) {
		if (iredraw != null && (hdLists != null || !requestRect.isEmpty())) {
			iredraw.cancelLoadHd();
			requestRect.setEmpty();
		}
		zoomRect.right *= 1 + r;
		zoomRect.bottom *= 1 + r;
		float tempRatio = zoomRect.width() / pageRt.width();
		if (tempRatio > 1.0001f && tempRatio < targetRatio) {
			scrollTo((int) (getScrollX() * (1 + r) + mid.x * r), (int) (getScrollY() * (1 + r) + mid.y * r));
		} else {
			tempRatio = Math.max(1.0f, Math.min(targetRatio, tempRatio));
			zoomRect.right = (int) (pageRt.right * tempRatio);
			zoomRect.bottom = (int) (pageRt.bottom * tempRatio);
		}
		ratio = tempRatio;
		isZoom = true;
		postInvalidate();
	}

	/** 放大时请求可见区域的高清图。 */
	private void requestHd() {
		if (iredraw == null || ratio <= 1.0001f || zoomRect.isEmpty()) {
			return;
		}
		Rect visible = new Rect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
		if (visible.intersect(zoomRect) && !visible.equals(requestRect)
				&& !(visible.equals(hdRect) && hdZoomWidth == zoomRect.width())) {
			requestRect.set(visible);
			iredraw.loadraw(visible, zoomRect.width(), zoomRect.height(), pageNumber);
		}
	}

	private void handlerLocal() {
		stopScroller();
		isZoom = pageRt.height() > deviceheight;
		ratio = 1.0f;
		zoomRect.set(0, 0, (int) pageRt.width(), (int) pageRt.height());
		int offsetX = (int) (devicewidth - pageRt.width()) / 2;
		int offsetY = Math.max(0, (int) (deviceheight - pageRt.height()) / 2);
		scrollTo(-offsetX, -offsetY);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			if (scroller.isFinished()) {
				requestHd();
			}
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
			stopScroller();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (ev.getPointerCount() == 2 && isLoad) {
				mid.set((int) (ev.getX(0) + ev.getX(1)) / 2, (int) (ev.getY(0) + ev.getY(1)) / 2);
				oldZoom = spacing(ev);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG && isZoom) {
				int moveX = (int) (lastX - ev.getX());
				int moveY = (int) (lastY - ev.getY());
				boolean horizontal = Math.abs(moveX) > Math.abs(moveY) + 10;
				if (getScrollX() <= 0 && horizontal && moveX < 0) {
					iredraw.moveLeft(moveX);
				} else if (getScrollX() >= zoomRect.width() - getWidth() && horizontal && moveX > 0) {
					iredraw.moveRight(moveX);
				} else {
					scrollBy(moveX, moveY);
				}
				lastX = ev.getX();
				lastY = ev.getY();
			} else if (ev.getPointerCount() == 2 && mode == ZOOM && oldZoom > 0) {
				float newZoom = spacing(ev);
				changeRectF(newZoom / oldZoom - 1f);
				oldZoom = newZoom;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			if ((zoomRect.width() > devicewidth || zoomRect.height() > deviceheight) && !(ratio < 1.1f && mode == ZOOM)) {
				int vx = mode == ZOOM ? 0 : (int) -velocityTracker.getXVelocity();
				int vy = mode == ZOOM ? 0 : (int) -velocityTracker.getYVelocity();
				scroller.fling(getScrollX(), getScrollY(), vx, vy, 0, Math.max(0, zoomRect.right - getWidth()), 0,
						Math.max(0, zoomRect.bottom - getHeight()));
				if (scroller.isFinished()) {
					requestHd();
				}
			} else if (ratio < 1.1f && mode == ZOOM) {
				handlerLocal();
			}
			mode = NONE;
			velocityTracker.recycle();
			velocityTracker = null;
			postInvalidate();
			break;
		}
		return true;
	}

	private void stopScroller() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public void scrollTo(int x, int y) {
		int rl = zoomRect.right - getWidth(), bl = zoomRect.bottom - getHeight();
		boolean bw = zoomRect.width() > devicewidth, bh = zoomRect.height() > deviceheight;
		super.scrollTo(bw ? Math.min(Math.max(x, 0), rl) : bh ? rl / 2 : x, bh ? Math.min(Math.max(y, 0), bl) : bw ? bl / 2 : y);
	}
}
