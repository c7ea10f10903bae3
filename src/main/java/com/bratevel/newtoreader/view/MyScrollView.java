/*
 * Adds a pull-to-stretch header image and a double tap that closes the screen on top of
 * MyScrollListView. Each scroll change moves the content layout's image view. While the view sits
 * at the top and the user drags, the image is resized with the drag and the touches are consumed
 * instead of scrolling. On release the image is reset. Interception feeds a gesture detector, and
 * a double tap calls imenu.closeActivity.
 */
package com.bratevel.newtoreader.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 自定义ScrollView
 */
public class MyScrollView extends MyScrollListView {

    private GestureDetector gesture;
    private Scroller mScroller;
    private int lastY;
    private MyContentLinearLayout cLayout;
    /**
     * True while a drag at the top is resizing the image. onTouchEvent then consumes the events.
     */
    private boolean isMove=false;
    /**
     * These are this class's own touch fields, separate from the private ones in MyScrollListView.
     */
    private int mTouchSlop;
    private float mLastX;
    private float mLastY;
    private IMenuOnClick imenu;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProperty();
    }

    private void initProperty() {
        gesture = new GestureDetector(getContext(), new MyGestureDetector());
        mScroller = new Scroller(getContext());
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        //滑动到底或到顶部不要出现蓝色阴影
        //android2.3以上版本
        if (getAndroidSDKVersion() > 8) {
            this.setOverScrollMode(OVER_SCROLL_NEVER);
        }
        //顶部和底部重影
        this.setFadingEdgeLength(0);
    }

    /**
     * 获取当前手机SDK版本
     *
     * @return
     */
    private int getAndroidSDKVersion() {
        // Stays 0 when the SDK string cannot be parsed, and the over-scroll setting is then
        // skipped.
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // super.onFinishInflate has already found the content layout, so it can be read here.
        cLayout = (MyContentLinearLayout) this.getContentLayout();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        onScrollChanged(t);
    }

    public void onScrollChanged(int top) {
        cLayout.getMyImageView().changeTop(top);
    }

    private void onScrollChangedSize(int top) {
        // Scales the drag distance to 60%: a 50 px pull gives changeSize(30).
        cLayout.getMyImageView().changeSize((int) (top * 0.6f));
    }

    public void setIMenuOnClick(IMenuOnClick imenu) {
        this.imenu = imenu;
    }

    public void resetLayout() {
        cLayout.getMyImageView().resetLayout();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // DOWN is recorded here as well as in onTouchEvent, because a child may consume DOWN and
        // onTouchEvent would then never see it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getX();
            mLastY = ev.getY();
            lastY = (int) ev.getY();
            isMove = false;
        }
        // The detector sees the events that pass through interception, which is how double taps
        // are caught.
        gesture.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastX = ev.getX();
            mLastY = ev.getY();
            lastY = (int) ev.getY();
            isMove = false;
            break;
        case MotionEvent.ACTION_MOVE:
            int xDiff = (int) Math.abs(mLastX - ev.getX());
            int yDiff = (int) Math.abs(mLastY - ev.getY());
            if (yDiff > mTouchSlop || yDiff > xDiff) {
                // moveY is positive when the finger moves up. Moving up with the image already
                // reset stops resizing. Otherwise, at the top, a 20 px downward move gives
                // onScrollChangedSize(20), which gives changeSize(12).
                int moveY = lastY - (int) ev.getY();
                if (moveY>0 && cLayout.getMyImageView().isReset()) {
                    isMove = false;
                } else if (this.getScrollY()<=0) {
                    onScrollChangedSize(-moveY);
                    isMove = true;
                }
            }
            // Updated on every move, so moveY is the distance since the previous event.
            lastY = (int) ev.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            resetView();
            break;
        }
        // While resizing, the event is consumed and the ScrollView does not scroll.
        return isMove ? isMove : super.onTouchEvent(ev);
    }

    public void resetView() {
        // Resets only when this gesture resized the image at the top.
        if (this.getScrollY() == 0 && isMove) {
            resetLayout();
        }
    }

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (imenu != null) {
                // Any double tap in this view asks the menu handler to close the screen.
                imenu.closeActivity();
            }
            return super.onDoubleTap(e);
        }
    }

}
