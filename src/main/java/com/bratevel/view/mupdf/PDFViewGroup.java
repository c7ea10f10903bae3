/*
 * Runs a horizontal pager of PDF pages that reuses three PDFReaderView children, so each page
 * index maps onto a child by index modulo three. Opening or turning a page first resolves the page
 * size through LoadPageSize and a preview through LoadPreviewBmp, then renders a full-width bitmap
 * on an AsyncTask, then chains a render of the neighbour in the direction of travel. Zoomed
 * children request high-resolution tiles through the IRedraw callbacks, rendered on a second
 * AsyncTask. Touch events are shared: the group scrolls between pages and forwards drags to a
 * zoomed child once that child reports it has reached an edge. On detach, the MuPDFCore is
 * destroyed only when neither render task is still running.
 */
package com.bratevel.view.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.artifex.mupdfdemo.LinkInfo;
import com.artifex.mupdfdemo.MuPDFCore;
import com.bratevel.handler.mupdf.ILoadPageSize;
import com.bratevel.handler.mupdf.LoadPageSize;
import com.bratevel.handler.mupdf.LoadPreviewBmp;
import com.bratevel.handler.mupdf.PDFBitmapHolder;
import com.bratevel.handler.mupdf.PDFHDPageBean;
import com.bratevel.handler.mupdf.PDFPVPageBean;

import java.util.ArrayList;
import java.util.List;

public abstract class PDFViewGroup extends ViewGroup implements PDFReaderView.IRedraw {
	/**记录上一个按下的X值*/
	private int lastX;
	private MuPDFCore core;
	/**
	 * Compared with VelocityTracker output computed over 1000 ms, so the unit is pixels per
	 * second.
	 */
	private final int SNAP_VELOCITY = 100;
	private VelocityTracker velocityTracker;
	/** 当前的屏幕 */
	private int mCurScreen = 0;
	/** 记录页数*/
	private int total = 1;
	private Scroller mScroller;
	/**
	 * Holds exactly three views under keys 0, 1 and 2; getView picks one by page modulo three, so
	 * the previous, current and next pages never share a view.
	 */
	private SparseArray<View> mapView = new SparseArray<View>(3);
	/**如果正在等待一个Handler移除消息，之前page保留这个*/
	private int oldPage = 0;
	/**是否左移*/
	private boolean isMoveLeft = false;
	/**是否右移*/
	private boolean isMoveRight = false;

	/**
	 * Records the most recent high-resolution region requested; each HD task compares its own rect
	 * with it to tell whether a newer request has replaced it.
	 */
	private Rect tempRect = new Rect();

	private LoadPreviewBmp lbmp;
	private LoadPageSize lpage;
	/**加载方向*/
	private int loadDirection = 0;
	
	/**
	 * At most one task of each kind runs: each start method cancels the previous task of its kind
	 * before assigning a new one.
	 */
	private AsyncTask<Void, Void, PDFBitmapHolder> mDrawEntire;
	private AsyncTask<Void, Void, List<PDFHDPageBean>> mDrawHdEntire;
	private AsyncTask<Void, Void, LinkInfo[]> mGetLinkInfo;

	public PDFViewGroup(Context context) {
		super(context);
		init(context);
	}

	public void setMuPDFCore(MuPDFCore core, LoadPreviewBmp lbmp) {
		this.core = core;
		this.lbmp = lbmp;
		// Sizes arrive asynchronously, so a result is applied only if the page is still current or
		// adjacent; on the first open, the current page's size also triggers an immediate bitmap
		// load.
		lpage = new LoadPageSize(core, new ILoadPageSize() {
			@Override
			public void notificationLoadComplete(int position, PointF pointf) {
				if (checkValidate(position)) {
					RectF rf = getPageRectF(pointf);
					PDFReaderView pdf = (PDFReaderView) getView(position);
					pdf.setPage(position, rf, pointf, getWidth(), getHeight());
					setPreviewBmpToView(position);
					Log.e("mg", "--->key..." + position +"  " +isFrist);
					if (isFrist && position == getMCurScreen()) {
						loadNormalBitmap1(position);
					}
				}
			}
		});
	}

	/**
	 * Callback from the preview loader; results for pages more than one away from the current page
	 * are dropped, since their view now belongs to another page.
	 */
	public void notificationLoadComplete(int position, PDFPVPageBean bh) {
		if (checkValidate(position)) {
			PDFReaderView pdf = (PDFReaderView) getView(position);
			pdf.setPreviewPDFPVBmp(bh);
		}
	}

	/**
	 * True only for the current page and its two neighbours, e.g. current 5 accepts 4, 5 and 6 but
	 * rejects 3.
	 */
	private boolean checkValidate(int position) {
		int i = mCurScreen - position;
		return Math.abs(i) < 2;
	}

	/**
	 * Valid page indices run from 0 to total - 1.
	 */
	private boolean checkPageOk(int mCurScreen) {
		return mCurScreen > -1 && mCurScreen < total;
	}

	/**
	 * All three children fill the group; their final positions are set later by layoutView from
	 * the page each one shows.
	 */
	private void init(Context context) {
		mScroller = new Scroller(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		PDFReaderView v1 = new PDFReaderView(context);
		PDFReaderView v2 = new PDFReaderView(context);
		PDFReaderView v3 = new PDFReaderView(context);
		addView(v1, params);
		addView(v2, params);
		addView(v3, params);
		mapView.put(0, v1);
		mapView.put(1, v2);
		mapView.put(2, v3);

		v1.setIRedraw(this);
		v2.setIRedraw(this);
		v3.setIRedraw(this);
	}

	/**
	 * Cancels running renders before clearing the views, so a late result cannot land on a cleared
	 * view; the layout then scrolls to the new page before loading starts.
	 */
	public void openPage(int index) {
		isFrist = true;
		mCurScreen = index;
		total = core.countPages();
		cancelLoadNormal();
		cancelLoadHd();
		clearAllViewData();
		requestLayout();
		loadPage();
	}

	/**
	 * Passing true releases the bitmaps of all three views, unlike page turns, which pass false.
	 */
	public void clearAllViewData() {
		lpage.clearData(false);
		lbmp.clearData(false);
		clearData(mCurScreen,true);
		clearData(mCurScreen - 1,true);
		clearData(mCurScreen + 1,true);
	}

	/**
	 * The size of each page in range is set up first; loadNormalBitmap1 then posts the render of
	 * the current page without the 250 ms delay.
	 */
	public void loadPage() {
		setPageSize(mCurScreen);
		setPageSize(mCurScreen - 1);
		setPageSize(mCurScreen + 1); 
		loadNormalBitmap1(mCurScreen);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 默认不拦截子View事件
		isIntercept = super.onInterceptTouchEvent(ev);

		int action = ev.getAction();

		// Horizontal paging is intercepted only when the current page is not zoomed and one finger
		// moved more than 5 px, or when a zoomed child has signalled an edge through
		// moveLeft/moveRight.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) ev.getX();
			// 如果点击时正在动画移动到某状态，那么立即停止动画
			stopScroller();
			break;
		case MotionEvent.ACTION_MOVE:
			// 立即停止
			stopScroller();

			if (isMoveLeft || isMoveRight) {
				// 如果是向左移动或者向右移动，注意的时多点触摸，一只手指在滑动时候，另一个手指用来触摸了屏幕
				// View会接收不到Up事件，从而导致之前的某个操作还在继续
				isIntercept = true;
			} else {
				// A zoomed page or a multi-finger gesture keeps the event with the child, while
				// lastX keeps tracking so a later intercept starts from the latest position.
				if (!getZoom() && ev.getPointerCount() == 1) {
					if (Math.abs(ev.getX() - lastX) > 5) {
						isIntercept = true;
					} else {
						lastX = (int) ev.getX();
					}
				} else {
					lastX = (int) ev.getX();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// 离开屏幕是触发事件，所以不拦截，用户可以执行某处理事件
			isSetLastX = false;
			if (getZoom()) {
				//当父ViewGroup在手离开后，如果发现没有超过一定的距离，那么会对view重新移动到正确位置
				//然而本事件不会被自身view接收，所以导致了经过修改过的缩放后位置不正确
				//所以这里要从新将自身的Point从新的刷新一下
				//以下方法一样
				moveSelt();
			}
			break;
		}
		return isIntercept;
	}
	

	/**
	 * Reflects only the current page's view; neighbours are not checked.
	 */
	public boolean getZoom() {
		return ((PDFReaderView) getView(mCurScreen)).isZoom();
	}
	
	/**
	 * With 10 pages and a width of 1080, x is clamped to 0..9720, so neither a drag nor an
	 * animation scrolls past the first or last page.
	 */
	@Override
	public void scrollTo(int x, int y) {
		//限制左右滑动，不允许超出有效距离，即左边为0，右边等于ViewGroup的宽度*(页数-1)
		super.scrollTo(Math.max(0, Math.min(x, getWidth() * (total - 1))), y);
	}

	private boolean isIntercept = false;
	private boolean isNoHandler = false;
	/***
	 * 抬起时若滑动速度和距离都足够则翻页，否则回到当前页.
	 * */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The tracker is created lazily on the first event and released on ACTION_UP, so each
		// gesture measures its own velocity.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case  MotionEvent.ACTION_DOWN : 
			
			break;
		case MotionEvent.ACTION_MOVE:
			
			// Positive when the finger moved left since lastX; lastX is not updated in the edge
			// branches, so moveX is the distance from the intercept point.
			float moveX = lastX - event.getX();
			if (isMoveLeft && moveX > 0 ) {
				if (isCanMoveLeft()) {
					// When the group is displaced from the current page, the reverse drag first
					// scrolls it back, capped at getLocalX so it stops exactly on the page, then
					// further movement goes to the zoomed child.
					int temp = (int) Math.min(moveX, getLocalX() - getScrollX());
					scrollBy(temp, 0);
					isNoHandler = false;
				} else {
					//这里修改了ScaleGestureDetector的逻辑，可以在这里解决连接拖动手势的问题
					//也可以不需要自身来处理图片放大后的移动情况
					
					//不过因为每次如果View已经放大的情况，总是会有坐标异常的问题
					//所以这里也重新设置一下坐标
					setViewLastX(event);
					handlerTouch(event);
					isNoHandler = true;
				}
				
			} else if (isMoveRight && moveX < 0 ) {
				if (isCanMoveRight()) {
					int temp = (int) Math.max(moveX, getLocalX() - getScrollX());
					scrollBy(temp, 0);
					isNoHandler = false;
				} else {
					setViewLastX(event);
					isNoHandler = true;
					handlerTouch(event);
				}
			} else {

				// Plain paging: the group follows the finger 1:1, and scrollTo clamps at both
				// ends.
				scrollBy((int) moveX, 0);
				lastX = (int) event.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			// For a width of 1080, a page turns only with a speed above 100 px/s and a
			// displacement above 108 px; otherwise the group animates back to the current page.
			velocityTracker.computeCurrentVelocity(1000);
			// 获取手指在手机屏幕上水平滑动的速度
			int velocityX = (int) velocityTracker.getXVelocity();
			
			int offsetX = Math.abs(getScrollX() - getLocalX());
			if (isNoHandler) {
				handlerTouch(event);
				moveSelt();
			} else {
				// Positive velocity means the finger moved right, which goes to the previous page.
				if (velocityX > SNAP_VELOCITY && offsetX > getWidth() / 10) {
					// 除了要判断手指在手机屏幕上滑动的速度是否满足,还要判断滑动的距离
					// 假如用户只是很快的滑动了一点点距离,还是不满足最终的要求,否则效果太过于敏感
					moveLeft();
					if (getZoom()) {
						handlerTouch(event);
					} 
				} else if (velocityX < -SNAP_VELOCITY
						&& offsetX > getWidth() / 10) {
					moveRigth();
					if (getZoom()) {
						handlerTouch(event);
					} 
				} else {
					moveSelt();
					if (isMoveLeft || isMoveRight) {
						handlerTouch(event);
					}
				}
			} 
			// Edge flags are cleared on every release, so a child must report an edge again in the
			// next gesture.
			isNoHandler = false;
			isMoveLeft = false;
			isMoveRight = false;
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}

		return true;
	}

	//用来判断是否调用了handlerTouch
	private boolean isSetLastX = false;
	/**
	 * Only the first call in a gesture reaches the child; isSetLastX is cleared on ACTION_UP in
	 * onInterceptTouchEvent.
	 */
	public void setViewLastX(MotionEvent event) {
		PDFReaderView view = ((PDFReaderView) getView(mCurScreen));
		if (view != null && !isSetLastX) {
			view.setLastX(event);
			isSetLastX = true;
		}
	}

	/**
	 * Forwards the event directly to the current page's view, bypassing normal dispatch.
	 */
	public void handlerTouch(MotionEvent event) {
		View v = getView(mCurScreen);
		if (v != null)
			v.onTouchEvent(event);
	}

	public int getMCurScreen() {
		return mCurScreen;
	}

	/**
	 * The scroll offset at which the current page is exactly aligned.
	 */
	public int getLocalX() {
		return getWidth() * mCurScreen;
	}

	public boolean isCanMoveLeft() {
		return getScrollX() < getWidth() * mCurScreen;
	}

	public boolean isCanMoveRight() {
		return getScrollX() > mCurScreen * getWidth();
	}

	/**
	 * At the last page the index stays unchanged, but the group still animates back into alignment
	 * and showPage is called.
	 */
	public void moveRigth() {
		if (mCurScreen < total - 1) {
			mCurScreen++;
			handlerNext();
		}
		startAnimation(mCurScreen);
		showPage(mCurScreen);
	}

	public abstract void showPage(int mCurScreen);

	public void moveLeft() {
		if (mCurScreen > 0) {
			mCurScreen--;
			handlerPrevious();
		}
		startAnimation(mCurScreen);
		showPage(mCurScreen);
	}
	public void removeMessage(){
		myHandler.removeMessages(0);
	}
	/**
	 * Unlike loadNormalBitmap, earlier pending requests are kept, so each posted page is checked
	 * in handleMessage.
	 */
	public void loadNormalBitmap1(int page){
		Message m = myHandler.obtainMessage(0, Integer.valueOf(page));
		myHandler.sendMessage(m);
	}
	/**
	 * Debounces fast page turns: each call removes the pending request, so only the page reached
	 * 250 ms after the last turn is rendered.
	 */
	public void loadNormalBitmap(int page){
		myHandler.removeMessages(0);
		oldPage  = page;
		Message m = myHandler.obtainMessage(0, Integer.valueOf(page));
		myHandler.sendMessageDelayed(m, 250);
	}

	/**
	 * Renders a neighbour only for an index in range whose view reports isLoad(), using the
	 * rectangle that view already holds.
	 */
	public void loadNoramlPerviewBitmap(int pre){
		if (pre >= 0 && pre <= total - 1) {
			if (!isCheckCurrPageViewIsEmp(pre)) {
				startLoadTask(pre, getRectF(pre));
			}
		}
	}
	
	private boolean isCheckCurrPageViewIsEmp(int page){
		return !((PDFReaderView) getView(page)).isLoad();
	}
	
	/***
	 * 回收上一个View
	 */
	private void handlerPrevious() {
		// Direction 1 makes later chained loads target the page before the current one; 2 (or the
		// initial 0) targets the page after.
		loadDirection = 1;// 向上一页
		// The view for mCurScreen - 1 is the one that last held mCurScreen + 2 (same index modulo
		// three), so it is moved, cleared without recycling and given the new page.
		layoutView(mCurScreen - 1);
		clearData(mCurScreen - 1,false);
		setPageSize(mCurScreen - 1);
		loadNormalBitmap(mCurScreen);
		cancelLoadHd();
	}

	/***
	 * 回收下一个下View
	 */
	private void handlerNext() {
		loadDirection = 2;// 向下一页
		layoutView(mCurScreen + 1);
		clearData(mCurScreen + 1,false);
		setPageSize(mCurScreen + 1);
		loadNormalBitmap(mCurScreen);
		cancelLoadHd();
	}

	/***
	 * 清楚View中的数据,置空位图
	 * 
	 * @param mCurScreen
	 */
	private void clearData(int mCurScreen,boolean recycle) {
		// The parameter shadows the field, so the view is chosen by the page passed in.
		PDFReaderView v = (PDFReaderView) getView(mCurScreen);
		v.clearData(recycle);
	}

	private void moveSelt() {
		startAnimation(mCurScreen);
	}

	/**
	 * Scrolls over 400 ms from the current offset to screen * width, e.g. from 1500 to page 1 at
	 * width 1080 gives a delta of -420; nothing happens if already aligned.
	 */
	private void startAnimation(int screen) {
		if (getScrollX() != screen * getWidth()) {
			final int delta = screen * getWidth()- getScrollX();
			mScroller.startScroll(getScrollX(), 0, delta, 0, 400);
			postInvalidate();
		}
	}

	/**
	 * Each frame moves to the scroller's position and requests another frame until the animation
	 * ends.
	 */
	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	private void stopScroller() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}

	/****
	 * 首先检查是否有缓存大小，如果有缓存大小，那么从本地直接取出bitmap显示
	 * @param page
	 */
	private void setPageSize(int page) {
		// A cached size lets the page be set up at once; otherwise the view is shown empty and
		// notificationLoadComplete finishes the setup later.
		if (checkPageOk(page)) {
			setPreviewBmpToView(page);
			PointF s = lpage.getPointFByIndex(page);
			if (s == null) {
				lpage.loadNormalPageSize(page);
				PDFReaderView v = (PDFReaderView) getView(page);
				v.setEmptyPage(page);
			} else {
				RectF rf = getPageRectF(s);
				PDFReaderView v = (PDFReaderView) getView(page);
				v.setPage(page, rf, s, getWidth(), getHeight());
			}
		}
	}
	
	private RectF getRectF(int page) {
		PDFReaderView v = (PDFReaderView) getView(page);
		return v.getPageRectF();
	}

	/***
	 * 首先从缓存中获取bitmap
	 * 
	 * @param page
	 */
	private void setPreviewBmpToView(int page) {
		// A cached preview is shown at once; otherwise loading is left to the subclass's
		// loadPreviewBmp.
		PDFPVPageBean lq = lbmp.getBitmapByIndex(page, true);
		if (lq != null) {
			PDFReaderView v = (PDFReaderView) getView(page);
			v.setPreviewPDFPVBmp(lq);
		} else {
			//如果没有那么就加载预览图
			loadPreviewBmp(page);
		}
	}

	/***
	 * 获取指定View
	 * 
	 * @param position
	 * @return
	 */
	private View getView(int position) {
		// Adding the size before the modulo keeps negative indices valid: page -1 maps to view 2,
		// and page 5 also maps to view 2.
		int index = (position + mapView.size()) % mapView.size();
		return mapView.get(index);
	}

	/**
	 * An empty or null rectangle means the page size is not known yet, so nothing is started; the
	 * previous task is still cancelled.
	 */
	public void startLoadTask(final int page, final RectF size) {
		Log.e("mg", "size:" + size);
		cancelLoadNormal();
		if (size != null && !size.isEmpty()) {
			isFrist = false;
			Log.e("mg", "do Task:" + size);
			mDrawEntire = new AsyncTask<Void, Void, PDFBitmapHolder>() {
				@Override
				protected PDFBitmapHolder doInBackground(Void... params) {
					// Same monitor as onDestroy, so the core cannot be destroyed while a page is
					// being drawn.
					synchronized (PDFViewGroup.this) {
						PDFReaderView v = (PDFReaderView) getView(page);
						PDFBitmapHolder ph = v.getNormalPDFBitmapHolder();
						PDFBitmapHolder holder = null;
						// A new bitmap is drawn when the view has none, or in single-page mode
						// when the existing bitmap's size differs from the target; otherwise the
						// existing bitmap is redrawn in place.
						if (ph == null
								|| core.getDisplayPages() == 1
								&& ph != null
								&& (ph.getBitmap().getHeight() != (int) size
										.height() || ph.getBitmap().getWidth() != (int) size
										.width())) {
							holder = drawPage(page, size);
						} else {
							// In two-page mode, page 0, a final page with an even index, and any
							// bitmap narrower than half the group width get a new bitmap.
							if (core.getDisplayPages() == 2) {
								if (page == 0
										|| (page == total - 1 && page % 2 == 0)) {
									holder = drawPage(page, size);
								} else {
									if (ph.getBitmap().getWidth() < getWidth() / 2) {
										holder = drawPage(page, size);
									} else {
										holder = drawPageBitmap(ph, page, size);
									}
								}
							} else {
								holder = drawPageBitmap(ph, page, size);
							}
						}

						return holder;
					}
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Marks a normal render as running so onDestroy keeps the core alive.
					normalThreadFlag = -1;
				}

				@Override
				protected void onCancelled(PDFBitmapHolder bm) {
					normalThreadFlag = 0;
					// The bitmap is recycled only if the view does not already hold it, so a
					// reused bitmap is not freed under the view.
					if (bm != null && bm != ((PDFReaderView) getView(page)).getNormalPDFBitmapHolder()) {
						bm.recycleBitmap();
					}
					if (isExit) {
						onDestroy();
					}
				}

				@Override
				protected void onPostExecute(PDFBitmapHolder bm) {
					Log.w("mg","--->onPostExecute()" + System.currentTimeMillis());
					normalThreadFlag = 0;
					if (this.isCancelled()) {
						if (bm != null) {
							bm.recycleBitmap();
						}
						onDestroy();
					} else {
						hideEmpty();
						PDFReaderView v = (PDFReaderView) getView(page);
						// The view may now belong to a page more than one away; the bitmap is then
						// recycled instead of shown.
						if (checkValidate(page)) {
							v.setNormalPDFBp(bm);
						} else if (bm != null && bm != v.getNormalPDFBitmapHolder()) {
							bm.recycleBitmap();
						}
						// Rendering the current page chains one render of the neighbour in
						// loadDirection, which ends the chain because it is no longer the current
						// page.
						if (page == mCurScreen) {
							if (loadDirection == 1) {
								loadNoramlPerviewBitmap(mCurScreen - 1);
							} else {
								loadNoramlPerviewBitmap(mCurScreen + 1);
							}
						}
					}

				}
			};

			mDrawEntire.execute();
		}
	}

	/**
	 * Draws the whole page at the target size as one patch starting at 0,0.
	 */
	protected PDFBitmapHolder drawPage(int page, RectF size) {
		Bitmap bmp = drawPage(page, (int) size.width(), (int) size.height(), 0,
				0, (int) size.width(), (int) size.height());
		PDFBitmapHolder ph = new PDFBitmapHolder();
		ph.setBitmap(bmp);
		return ph;
	}

	/**
	 * Reuses the holder's bitmap, so its size must already equal the target size.
	 */
	protected PDFBitmapHolder drawPageBitmap(PDFBitmapHolder ph, int page,
			RectF size) {
		drawPageBitmap(ph.getBitmap(), page, (int) size.width(),
				(int) size.height(), 0, 0, (int) size.width(),
				(int) size.height());
		Log.e("msg", "drawBitmap... page..." + size);
		return ph;
	}

	/**
	 * Render a tile of a page at the given page size.
	 * 
	 * @param page
	 *            The page to be bitmapped
	 * @param pageW
	 *            The width of the bitmap for the page
	 * @param pageH
	 *            The height of the bitmap for the page
	 * @param patchX
	 *            The left coordinate of the tile within the bitmap
	 * @param patchY
	 *            The top coordinate of the tile within the bitmap
	 * @param patchW
	 *            The width of the tile
	 * @param patchH
	 *            The height of the tile
	 */
	protected Bitmap drawPage(int page, int pageW, int pageH, int patchX,
			int patchY, int patchW, int patchH) {
		// Width and height are the full page size; the patch selects the region of that page drawn
		// into the returned bitmap.
		return core.drawPage(page, pageW, pageH, patchX, patchY, patchW,
				patchH);
	}

	protected void drawPageBitmap(Bitmap bitmap, int page, int pageW,
			int pageH, int patchX, int patchY, int patchW, int patchH) {
		core.drawPageSynchrinized(page, bitmap, pageW, pageH, patchX, patchY,
				patchW, patchH);
	}

	/**
	 * 对指定View进行位置布局
	 * 
	 * @param screen
	 */
	private void layoutView(int screen) {
		// Page n sits at n * width, matching the scroll offset from getLocalX; a view for an index
		// out of range is collapsed to zero size.
		if (screen >= 0 && screen < total) {
			getView(screen).layout(getWidth() * screen, 0,
					getWidth() * (screen + 1), getHeight());
		} else {
			getView(screen).layout(0, 0, 0, 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are first laid out side by side, then the three pages around mCurScreen are
		// moved to their page positions and the scroll offset realigned.
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		layoutView(mCurScreen - 1);
		layoutView(mCurScreen);
		layoutView(mCurScreen + 1);
		scrollTo(mCurScreen * getWidth(), 0);
	}

	/**
	 * Fits the page to the group width, e.g. a 612x792 page at width 1080 gives scale 1.7647 and a
	 * 1080x1397 rectangle.
	 */
	public RectF getPageRectF(PointF pointf) {
		RectF rt = new RectF();
		Point newSize = getNormalSize(pointf);
		rt.set(0, 0, newSize.x, newSize.y);
		return rt;
	}

	private Point getNormalSize(PointF pointf) {
		float mSourceScale = getWidth() / pointf.x;
		Point p1 = new Point((int) (pointf.x * mSourceScale),
				(int) (pointf.y * mSourceScale));
		return p1;
	}

	/**
	 * -1 while the task of that kind is running, 0 otherwise; onDestroy checks both.
	 */
	private  int normalThreadFlag = 0;
	private  int hdThreadFlag = 0;
	/**
	 * Stops every task and pending message and sets isExit; if a render is still running, its
	 * onCancelled completes the core's destruction.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (lbmp != null) {
			lbmp.cancelTask();
			lbmp.clearData(true);
		}
		lpage.clearData(true);
		removeMessage();
		cancelLoadHd();
		cancelLoadNormal();
		cancelGetLinks();
		isExit = true;
		onDestroy();
		Log.w("mg","--->onDetachedFromWindow()" + System.currentTimeMillis());
	}
	private boolean isExit = false;
	
	/**
	 * Synchronized so destroying the core cannot overlap a page draw.
	 */
	private synchronized void onDestroy(){
		try{
			if (lbmp != null) {
				lbmp.cancelTask();
			}
			if(isExit && normalThreadFlag == 0 && hdThreadFlag == 0){
				if(core != null)
					core.onDestroy();
				core = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Releases all three views' bitmaps and stops every task, but keeps the core and pending
	 * messages.
	 */
	public void clearMm() {
		clearAllViewData();
		cancelLoadNormal();
		cancelLoadHd();
		cancelGetLinks();
	}

	/**
	 * 回收前一页和后一页的高清数据
	 * @param mCurScreen
	 */
	private void recyclePerviewOrNext(int mCurScreen) {
		// Only the current page's view keeps its high-resolution tiles.
		PDFReaderView v = (PDFReaderView) getView(mCurScreen - 1);
		v.recycleHdData();
		PDFReaderView v1 = (PDFReaderView) getView(mCurScreen + 1);
		v1.recycleHdData();
	}

	/**
	 * Set by openPage and cleared when a normal render starts, so the size callback triggers an
	 * immediate render only once per opening.
	 */
	private boolean isFrist = true;

	/**
	 * Any normal or HD render in flight is cancelled first, so the HD tiles get the renderer to
	 * themselves.
	 */
	public void startLoadHdTask(final int page, final Rect size, final int zw,
			final int zh) {
		recyclePerviewOrNext(page);
		cancelLoadNormal();
		cancelLoadHd();
		mDrawHdEntire = new AsyncTask<Void, Void, List<PDFHDPageBean>>() {
			@Override
			protected List<PDFHDPageBean> doInBackground(Void... params) {
				// Recorded on the worker thread so a later request replaces the region used by
				// onPostExecute.
				tempRect.set(size);
				// Four tiles keep each bitmap smaller; the loop checks for cancellation between
				// tiles so a stale request stops early.
				Rect[] rct = getRect(size, 4);
				List<PDFHDPageBean> hdLists = new ArrayList<PDFHDPageBean>();
				for (int i = 0; i < rct.length; i++) {
					if (this.isCancelled()) {
						break;
					} else {
						Bitmap bm = drawPage(page, zw, zh, rct[i].left,
								rct[i].top, rct[i].width(), rct[i].height());
						PDFHDPageBean pb = new PDFHDPageBean();
						PDFBitmapHolder hdbmp = new PDFBitmapHolder();
						hdbmp.setBitmap(bm);
						pb.setPageRt(rct[i]);
						pb.setHdbmp(hdbmp);
						hdLists.add(pb);
					}
				}
				return hdLists;
			}

			@Override
			protected void onPreExecute() {
				hdThreadFlag = -1;
			}

			@Override
			protected void onCancelled(List<PDFHDPageBean> hdLists) {
				hdThreadFlag = 0;
				recycleLs(hdLists);
				// Only the newest request tells the view to drop its pending region; an older
				// cancelled task leaves it alone.
				if (tempRect.equals(size)) {
					((PDFReaderView) getView(page)).cancelTempRect();
				}
				if (isExit) {
					onDestroy();
				}
			}

			@Override
			protected void onPostExecute(List<PDFHDPageBean> hdLists) {
				hdThreadFlag = 0;
				// A cancelled task drops its tiles only while its region is still the latest;
				// otherwise it continues and hands them to the view when the page is still
				// current.
				if (this.isCancelled()) {
					onDestroy();
					if (tempRect.equals(size)) {
						recycleLs(hdLists);
						PDFReaderView v = ((PDFReaderView) getView(page));
						v.cancelTempRect();
						return;
					}
				}
				// Tiles for a page left behind are not handed to any view.
				if (page == mCurScreen) {
					PDFReaderView v = ((PDFReaderView) getView(page));
					v.setHDPDFViewPage(hdLists, tempRect);
				}

			}
		};

		mDrawHdEntire.execute();
	}

	/**
	 * A null list, e.g. from a task cancelled before starting, is ignored.
	 */
	public void recycleLs(List<PDFHDPageBean> hdLists) {
		if (hdLists != null) {
			for (PDFHDPageBean pb : hdLists) {
				pb.dropHDPageBean();
			}
		} else {
			return;
		}
	}

	/**
	 * The page is captured on the UI thread before the work starts; links arriving after a page
	 * change are dropped.
	 */
	public void startGetLinks() {
		cancelGetLinks();

		mGetLinkInfo = new AsyncTask<Void, Void, LinkInfo[]>() {
			private int page;

			@Override
			protected LinkInfo[] doInBackground(Void... arg0) {
				return getLinkInfo();
			}

			protected void onPreExecute() {
				super.onPreExecute();
				page = mCurScreen;
			}

			@Override
			protected void onPostExecute(LinkInfo[] v) {
				if (mCurScreen == page && v != null) {
					mLinks = v;
					PDFReaderView view = (PDFReaderView) getView(mCurScreen);
					view.setLinkInfos(v);
				}
			}
		};

		mGetLinkInfo.execute();
	}

	public abstract void getLinkInfo(LinkInfo v);

	/**
	 * Reads mCurScreen on the worker thread.
	 */
	protected LinkInfo[] getLinkInfo() {
		return core.getPageLinks(this.getMCurScreen());
	}

	protected LinkInfo[] mLinks;

	/**
	 * Called by a zoomed child with the visible region and zoomed page size.
	 */
	@Override
	public void loadraw(Rect rect, int zw, int zh, int pageNumber) {
		startLoadHdTask(pageNumber, rect, zw, zh);
		Log.e("mg","loadraw ... HDTask..");
	}

	@Override
	public void showOrhideView() {
		showOrHideMenu();
	}

	/**
	 * The child reports an edge; the flag makes the next move be intercepted and handled in
	 * onTouchEvent.
	 */
	@Override
	public void moveLeft(int move) {
		isMoveLeft = true;
	}

	@Override
	public void moveRight(int move) {
		isMoveRight = true;
	}

	@Override
	public void openLinkInfo(LinkInfo v) {
		getLinkInfo(v);
	}

	/**
	 * Cancelling with interruption lets onCancelled reset the running flag and recycle an unused
	 * bitmap.
	 */
	public void cancelLoadNormal() {
		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
		}
		mDrawEntire = null;
	}
	
	public void cancelGetLinks(){
		if(mGetLinkInfo != null){
			mGetLinkInfo.cancel(true);
		}
		mGetLinkInfo = null;
	}
	@Override
	public void cancelLoadHd() {
		if (mDrawHdEntire != null) {
			mDrawHdEntire.cancel(true);
		}
		mDrawHdEntire = null;
	}

	/**
	 * 将矩形切分成n块(n须为正偶数),否则返回空数组
	 * 
	 * @param rect
	 * @param n
	 * @return
	 */
	public Rect[] getRect(Rect rect, int n) {
		// For rect 0,0,800,600 and n = 4: f = 2 and s = 2, giving 400x300 tiles indexed column by
		// column: 0 is top-left, 1 bottom-left. Odd or nonpositive n leaves every entry null;
		// integer division drops leftover pixels, e.g. width 801 ends at 800.
		Rect[] arrs = new Rect[n];
		if (n % 2 == 0 && n > 0) {
			int f = (int) Math.sqrt(n);
			int s = n / f;
			int left = rect.left;
			int top = rect.top;
			int width = (rect.right - rect.left) / f;
			int height = (rect.bottom - rect.top) / s;
			for (int i = 0; i < f; i++) {
				for (int j = 0; j < s; j++) {
					arrs[i * s + j] = new Rect(left + i * width, top + j
							* height, left + (i + 1) * width, top + (j + 1)
							* height);
				}
			}
		}
		return arrs;
	}
	/**
	 * Created without a Looper, so messages run on the thread that constructed the view.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int po = (Integer) msg.obj;
				// Requests for a page no longer current are ignored; if the current view reports
				// isLoad() it is rendered, otherwise the neighbour in loadDirection is tried.
				if(po == mCurScreen){
					if(isCheckCurrPageViewIsEmp(po)){
						if(loadDirection == 1){
							loadNoramlPerviewBitmap(mCurScreen - 1);
						} else {
							loadNoramlPerviewBitmap(mCurScreen + 1);
							Log.e("mg", "---->" + (mCurScreen + 1));
						}
					} else {
						startLoadTask(po, getRectF(po));
					}
				}
				break;
			}
		}
	};

	public abstract void showOrHideMenu();

	public abstract void hideEmpty();

	public abstract void loadPreviewBmp(int index);
}
