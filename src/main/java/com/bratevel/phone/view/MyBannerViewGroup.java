/*
 * Lays out one full-size ImageView per ad side by side, and pages between them by scrolling the
 * group itself. setInfo rebuilds the children and jumps to a page, and bitmaps arrive later by
 * index through setImageBitmap. During a touch the finger drags the scroll position. On release a
 * page is chosen from the position and the fling speed, and the Scroller animates to it through
 * computeScroll. When the page changes, the listener is told the new page and asked to load its
 * two neighbours.
 */
package com.bratevel.phone.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.bean.AdBean;

/** 横向翻页的广告图组：每条广告一张图，滑动翻页，点击打开广告。 */
public class MyBannerViewGroup extends ViewGroup {

	public interface IMyBannerGroupView {
		void changePage(int targetPage);

		void loadPage(int targetPage);

		void onClick(AdBean ab);
	}

	private IMyBannerGroupView iview;
	private List<AdBean> adBeans = new ArrayList<AdBean>();
	/**
	 * Index of the ad currently shown. The snap logic compares against it, and onLayout restores
	 * it.
	 */
	private int curPage;
	/**
	 * -1 means the height comes from the measure spec. setViewLayoutParmas sets a fixed height
	 * that overrides the spec.
	 */
	private int viewHeight = -1;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private float downX, lastX;
	private boolean dragging;

	public MyBannerViewGroup(Context context) {
		this(context, null);
	}

	public MyBannerViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setIMyBannerGroupView(IMyBannerGroupView iview) {
		this.iview = iview;
	}

	public void setViewLayoutParmas(int height) {
		viewHeight = height;
		requestLayout();
	}

	/** 设置广告列表并显示第 page 页。 */
	public void setInfo(int page, List<AdBean> list) {
		// A null list becomes an empty one, which leaves the group with no children.
		adBeans = list == null ? new ArrayList<AdBean>() : list;
		removeAllViews();
		for (int i = 0; i < adBeans.size(); i++) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			final AdBean ab = adBeans.get(i);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (iview != null) {
						iview.onClick(ab);
					}
				}
			});
			addView(iv);
		}
		// The page is clamped to the valid range. With an empty list, size - 1 is -1, so curPage
		// becomes 0.
		curPage = Math.max(0, Math.min(page, adBeans.size() - 1));
		// Before the first layout the width is 0, so this scrolls to 0. onLayout repeats the
		// scroll once the width is known.
		scrollTo(curPage * getWidth(), 0);
	}

	public void setImageBitmap(Bitmap bmp, int page) {
		// Child index equals ad index, because setInfo adds the children in list order.
		if (bmp != null && page >= 0 && page < getChildCount()) {
			((ImageView) getChildAt(page)).setImageBitmap(bmp);
		}
	}

	public void setDefaultBitmap() {
		for (int i = 0; i < getChildCount(); i++) {
			((ImageView) getChildAt(i)).setImageResource(R.drawable.default_image);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = viewHeight >= 0 ? viewHeight : MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every child is forced to exactly the group's width and height, and the page
			// arithmetic depends on this.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// Child i covers x from i*w to (i+1)*w, so scrolling to page*w shows that page.
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		// This is skipped while a snap animation is running, so a relayout does not cut the
		// animation short.
		if (scroller.isFinished()) {
			scrollTo(curPage * w, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once horizontal movement passes the touch slop, the group takes the gesture from its
			// children, which cancels any pending image click. It also stops the parent from
			// intercepting.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// The scroll stays between 0 and (n-1)*width, so the user cannot drag past the first
			// or last ad.
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - ev.getX()))), 0);
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float vx = velocityTracker.getXVelocity();
			// The scroll is rounded to the nearest page. With width 1000 and scrollX 1600, (1600 +
			// 500) / 1000 gives page 2.
			int page = getWidth() == 0 ? 0 : (getScrollX() + getWidth() / 2) / getWidth();
			// A fling faster than 600 px/s overrides the rounding: rightward goes back one page
			// and leftward goes forward one. For example, with curPage 1, scrollX 1300 and vx
			// -800, the rounding gives page 1 and the fling turns it into page 2.
			if (vx > 600 && page >= curPage) {
				page = curPage - 1;
			} else if (vx < -600 && page <= curPage) {
				page = curPage + 1;
			}
			snapToPage(page);
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		// The page is clamped again. With no children the upper bound is -1, and the max then
		// gives 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		// Animates from the current scroll to the target over 300 ms. computeScroll applies each
		// step.
		scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, 300);
		invalidate();
		if (page != curPage) {
			curPage = page;
			if (iview != null) {
				iview.changePage(page);
				// The neighbour indices are passed unclamped, so the listener can receive -1 or
				// the ad count.
				iview.loadPage(page - 1);
				iview.loadPage(page + 1);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
