/*
 * A ScrollView whose single LinearLayout child holds a content layout followed by a
 * MyHeaderListView. The view scrolls the content first and lets the list take touches once the
 * content has scrolled out. onFinishInflate locates both parts. initListViewHeight then gives the
 * list the smaller of this view's height and the summed row height, so the list never grows taller
 * than this view. On each move, dispatchTouchEvent sets a flag through isInterceptHeadMove, and
 * onInterceptTouchEvent reads that flag to leave the gesture to the children. move toggles between
 * the content's end and a remembered scroll position.
 */
package com.bratevel.newtoreader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * 自定义ScrollView
 */
public class MyScrollListView extends ScrollView {
    private float mLastX;
    private float mLastY;
    /**
     * When true, the current gesture is left to the children. It is recomputed on every MOVE, UP
     * and CANCEL.
     */
    private boolean onInterceptTouch = false;
    private int mTouchSlop;
    private MyHeaderListView listView;
    private LinearLayout linearview;
    /**
     * Cached sum of row heights plus the footer, valid for currItemSize rows. -1 means nothing has
     * been measured yet.
     */
    private int mListViewHeight = 0;
    private int currItemSize = -1;
    /**
     * -1 means no position is saved. Because it starts at 0, the first move call scrolls to the
     * top. The second call saves the current offset and scrolls to the content end, and the third
     * returns to the saved offset.
     */
    private int currentScrollY = 0;

    public MyScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() < 0) {
            throw new IllegalStateException(" size is > 0");
        }
        // The first child must be a LinearLayout. Among its direct children, the last LinearLayout
        // and the last MyHeaderListView found are kept.
        LinearLayout subview = (LinearLayout) getChildAt(0);
        for (int i = 0; i < subview.getChildCount(); i++) {
            View v = subview.getChildAt(i);
            if (v instanceof LinearLayout) {
                linearview = (LinearLayout) v;
            } else if (v instanceof MyHeaderListView) {
                listView = (MyHeaderListView) v;
            }
        }
        if (linearview == null || listView == null) {
            throw new IllegalStateException(
                    " linearview and listView is not null");
        }

    }

    public LinearLayout getContentLayout() {
        return linearview;
    }

    /**
     * 获取ListView
     * 
     * @return
     */
    public MyHeaderListView getMyHeaderListView() {
        return listView;
    }

    public void setAdapter(BaseAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /***
     * 使用listview重新布局
     * 
     * 在setAdapter之后--实时动态更新
     */
    public void initListViewHeight() {
        listView.setVisibility(View.VISIBLE);
        // If this view is 1200 px tall and the rows total 800, the list gets 800. If the rows
        // total 2000, the list gets 1200 and scrolls its own rows.
        listView.setLayoutParams(new LinearLayout.LayoutParams(this.getMeasuredWidth(), Math.min(this.getMeasuredHeight(), getTotalHeightofListView(listView))));
        Log.e("mg", "getMeasuredHeight():" + this.getMeasuredHeight() + "==>" + getTotalHeightofListView(listView));
    }

    /**
     * dy > 0 means the finger moved down. Returns true in three cases: at the content end when the
     * list is not at its top and the finger moves down; when the list is at its top and the finger
     * moves up; and at the content end for an upward move that is mainly vertical and beyond the
     * touch slop.
     */
    private boolean isInterceptHeadMove(MotionEvent ev) {
        int dy = (int) (ev.getY() - mLastY);
        int xDiff = (int) Math.abs(mLastX - ev.getX());
        int yDiff = (int) Math.abs(mLastY - ev.getY());

        return (!isFirstItemVisible() && dy > 0 && canChildScrollUp())
                || (isFirstItemVisible() && dy < 0)
                || (dy < 0 && yDiff > xDiff && yDiff > mTouchSlop && canChildScrollUp());
    }

    // 是否已滚动到内容布局底部
    private boolean canChildScrollUp() {
        // True only when the scroll offset exactly equals the content height, meaning the content
        // has scrolled out and the list starts at the top edge.
        return linearview.getHeight() == this.getScrollY();
    }

    /**
     * 是否到顶部
     * 
     * @return
     */
    private boolean isFirstItemVisible() {
        final Adapter adapter = listView.getAdapter();

        // With no adapter or an empty one, the list never counts as being at its top.
        if (null == adapter || adapter.isEmpty()) {
            return false;
        } else {
            if (this.getScrollY() == linearview.getHeight()) {
                // Position 0 or 1 counts as the top, and the first child's top edge is then
                // compared with the list's top minus the content height.
                if (listView.getFirstVisiblePosition() <= 1) {
                    final View firstVisibleChild = listView.getChildAt(0);
                    if (firstVisibleChild != null) {
                        Log.e("msg", "firstVisibleChild.getTop()...");
                        return firstVisibleChild.getTop() >= (listView.getTop() - linearview.getHeight());
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs before onInterceptTouchEvent for the same event, so the flag set here is the
        // one that interception reads.
        final int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            mLastX = ev.getX();
            mLastY = ev.getY();
            break;
        }
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP: {
            onInterceptTouch = isInterceptHeadMove(ev);
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            onInterceptTouch = isInterceptHeadMove(ev);
            break;
        }
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the event with the children, such as the list.
        if (onInterceptTouch) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Adds up each row measured without constraints, plus the list's footer height. The result is
     * cached by row count, so rows that change height without a change in count keep the old sum.
     * An empty or missing adapter gives 0 and leaves the cache alone.
     */
    public int getTotalHeightofListView(MyHeaderListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        if (null == mAdapter || mAdapter.getCount() == 0) {
            return 0;
        }
        int size = mAdapter.getCount();
        if (size == this.currItemSize) {
            return mListViewHeight;
        }
        mListViewHeight = 0;
        try {
            View mView;
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // A new row view is built each time, because no convertView is passed.
                mView = mAdapter.getView(i, null, listView);
                mView.measure(
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mView.measure(0, 0);
                mListViewHeight += mView.getMeasuredHeight();
            }
            mListViewHeight += listView.getFootHeight();
            currItemSize = size;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mListViewHeight;
    }

    protected void move() {
        if(currentScrollY!=-1){
            smoothScrollTo(0, currentScrollY);
            currentScrollY=-1;
        }else{
            currentScrollY=this.getScrollY();
            smoothScrollTo(0, linearview.getHeight());
        }
    }
}
