/*
 * Hosts a pull-down refresh header and one content child, moving the content with
 * offsetTopAndBottom so that its top edge is the pull distance. dispatchTouchEvent decides per
 * event whether the container or the children get the gesture; while pulling, handlerHeadOffsetY
 * damps and applies each move and reports offset and state to the OnViewOffset header. On release,
 * handlerFlush either opens to the header height, which starts a refresh, or closes back to 0,
 * with a Scroller advanced from computeScroll. Callers must call onRefreshComplete after onRefresh
 * to close the header. Load-more works only when the content implements ILoadMoreHandler: it calls
 * onLoadMore here, which is forwarded once until onLoadMoreComplete.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.os.Build;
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
import android.widget.Scroller;

/**
 * 下拉刷新、加载更多容器
 */
public class PullToRefreshView extends RelativeLayout implements ILoadMoreData {


    /**
     * Set only when the content child implements ILoadMoreHandler; every use checks for null.
     */
    private ILoadMoreHandler iloadHandler;


    /**
     * 头部刷新控制器
     */
    private RefreshHeadView mRefreshHeadView;


    /**
     * The one non-header child; if several exist, the last one in child order is kept because the
     * loop overwrites it.
     */
    private View mTarget;

    /**
     * 头部刷新高度
     */
    private int mRefreshHeadHeight = 0;
    /**
     * 刷新监听
     */
    private OnRefreshListener mListener;

    /**
     * 是否正在刷新
     */
    private boolean mRefreshing = false;

    /**
     * True from forwarding a load-more request until onLoadMoreComplete; while set, further
     * requests are dropped and no pull gesture can start.
     */
    private boolean isLoadMore = false;


    /**
     * 是否移动过
     */
    private boolean mIsBeingDragged = false;

    /**
     * 动画滚动器
     */
    private Scroller mScroller;
    /**
     * 当前偏移量
     */
    private int mCurrentOffsetTop;

    /**
     * Minimum vertical travel, in pixels, before a downward move on unpulled content counts as a
     * pull.
     */
    private int mTouchSlop;


    /**
     * @param context
     * @param attrs
     */
    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // ViewGroups skip drawing by default; clearing the flag lets postInvalidate cause draw
        // passes, which drive computeScroll during the open/close animation.
        setWillNotDraw(false);
        ViewCompat.setChildrenDrawingOrderEnabled(this, true);
    }

    /**
     * @param context
     */
    public PullToRefreshView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children only exist after inflation, so the header and content are looked up here.
        ensureTarget();
    }

    /**
     * 初始化重要参数
     */
    private void ensureTarget() {

        int size = getChildCount();

        for (int i = 0; i < size; i++) {
            View c = getChildAt(i);
            if (c instanceof RefreshHeadView) {
                this.mRefreshHeadView = (RefreshHeadView) c;
            } else {
                this.mTarget = c;
            }
        }
        if (mTarget == null || mRefreshHeadView == null) {
            new Throwable("mTarget  , mRefreshHeadView ,mRefreshFootView don't null");
        }

        // The header height is unknown until layout, so it stays 0 until this one-shot listener
        // reads the measured height and removes itself.
        mRefreshHeadView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                mRefreshHeadHeight = mRefreshHeadView.getMeasuredHeight();
                // removeOnGlobalLayoutListener only exists from API 16; older versions use the
                // deprecated name.
                if (Build.VERSION.SDK_INT < 16) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        /**
         * 增加视图偏移接口
         */
        setUpOnViewOffset(mRefreshHeadView);


        /**
         * 增加加载更多接口
         */
        if (mTarget instanceof ILoadMoreHandler) {
            // From here the content child calls onLoadMore on this container when it wants more
            // data.
            iloadHandler = (ILoadMoreHandler) mTarget;
            iloadHandler.setILoadMoreData(this);
        }


    }

    /**
     * 获得掩饰进度百分比
     *
     * @return
     */
    private float getCurrpercent() {
        // Pull progress as a fraction of the header height, e.g. a content top of 90 with a 120 px
        // header gives 0.75.
        return mCurrentOffsetTop * 1.0f / mRefreshHeadHeight;
    }

    /**
     * 处理全局拖动,每次移动的位置
     *
     * @param offsetY 当前Y的位移
     * @return
     */
    private boolean handlerHeadOffsetY(int offsetY) {
        // Downward moves are damped to 60% and upward moves amplified to 140%, e.g. +10 px becomes
        // +6 and -10 becomes -14; the clamp keeps the top from going below 0, so with top 5 a move
        // of -14 is cut to -5.
        int offset = 0;
        if (offsetY > 0) {
            // 下拉时做阻尼处理
            offset = (int) (offsetY * 0.6f);
        } else {
            offset = (int) (offsetY * 1.4f);
        }
        int mt = mTarget.getTop();
        if ((offset + mt) < 0) offset = -mt;

        mTarget.offsetTopAndBottom(offset);
        mCurrentOffsetTop = mTarget.getTop();

        // The header receives the applied step and the top before it.
        onOffset(offset, mt, mRefreshHeadHeight, true);
        /**
         * 正在刷新不做状态切换
         * 获取当前滑动百分比,如果大于1,就改成刷新
         */
        if (getChangeState() != RefreshHeadView.STATE_LOAD) {
            // Below the full header height the header shows the normal state, at or past it the
            // release-to-refresh state; once loading, it stays loading until onRefreshComplete.
            chagneState(getCurrpercent() < 1f ? RefreshHeadView.STATE_NORMAL : RefreshHeadView.STATE_REFRESH);
        }

        // Always true, so every handled move leaves the caller in the dragging state.
        return true;
    }


    /**
     * 判读是否在顶部
     *
     * @return
     */
    private boolean isTop() {
        // True only while the content is pulled down: its top is below 0 of the container and its
        // bottom extends past the container's height.
        int mt = mTarget.getTop();
        int mtt = mTarget.getBottom();
        boolean isTopHead = mt > 0 && mtt > getHeight();
        return isTopHead;
    }

    /**
     * 处理上刷新,下刷新
     */
    private void handlerFlush() {
        // Releasing with the content at its resting position does nothing.
        if (isTop()) {
            // A refresh already running keeps the header open even if the content was pushed above
            // the threshold.
            if (mCurrentOffsetTop >= mRefreshHeadHeight || mRefreshing) {
                // 在containview open动画
                openView();
            } else {
                // 在containview close动画
                closeView();
            }
        }
    }


    /**
     * * 获取当前上接口状态
     *
     * @return
     */
    private int getChangeState() {
        // -1 means no header is attached; it matches none of the state constants, so callers treat
        // it as not loading.
        return upOffset != null ? upOffset.getState() : -1;
    }

    /**
     * * 改变当前上接口状态
     */
    private void chagneState(int state) {
        if (upOffset != null)
            upOffset.changeState(state);
    }

    /**
     * 改变上面视图的状态
     *
     * @param offset 偏移值
     * @param mt     当前位置
     * @param tt     头部高度
     */
    private void onOffset(int offset, int mt, int tt, boolean isUp) {

        if (upOffset != null)
            upOffset.onOffset(offset, mt, tt);

    }

    /**
     * 刷新完成
     */
    public void onRefreshComplete() {
        // The state is reset and the ring stopped before animating closed; closeView clears
        // mRefreshing.
        chagneState(RefreshHeadView.STATE_NORMAL);
        if (upOffset != null)
            upOffset.doAnim(false);
        closeView();
    }

    /**
     * 加载完毕,超过一页就是加载更多
     */
    public void onLoadMoreComplete(String nextUrl) {
        // Clearing the flag lets the next onLoadMore through; the handler gets the URL for the
        // next page.
        isLoadMore = false;
        if (iloadHandler != null) {
            iloadHandler.setNextUrl(nextUrl);
        }
    }


    /**
     * Starts a refresh once; mRefreshing is only set when a listener is registered, so without one
     * each open can re-enter here.
     */
    private void onRefreshData() {

        if (!mRefreshing) {
            if (upOffset != null)
                upOffset.doAnim(true);

            if (mListener != null) {
                mListener.onRefresh();
                mRefreshing = true;
            }
            chagneState(RefreshHeadView.STATE_LOAD);
        }

    }

    /**
     * The Scroller gives an absolute top, converted here to a relative step, e.g. top 120 and dY
     * 100 gives -20; the header is not notified at exactly 0 or exactly the header height.
     */
    private void updateUpLayout(int dY) {
        int mt = mTarget.getTop();
        int offset = dY - mt;
        mTarget.offsetTopAndBottom(offset);
        mCurrentOffsetTop = mTarget.getTop();

        if (mCurrentOffsetTop != 0 && mCurrentOffsetTop != mRefreshHeadHeight) {
            onOffset(offset, mt, mRefreshHeadHeight, true);
            postInvalidate();
        }
    }

    /**
     * 关闭容器动画
     */
    public void closeView() {

        int currentAniY = mTarget.getTop();// 控制当前刷新头的高度
        // Scrolls from the current top to 0 over 400 ms; mRefreshing is cleared at the start of
        // the animation, not at its end.
        if (currentAniY >= 0) {
            mScroller.startScroll(0, currentAniY, 0, -currentAniY, 400);
            postInvalidate();
            mRefreshing = false;
        }

    }

    /**
     * 打开容器动画
     */
    public void openView() {
        int currentAniY = mTarget.getTop();// 控制当前刷新头的高度
        // Does nothing, and starts no refresh, when the content already sits exactly at the header
        // height; from top 180 with a 120 px header it scrolls by -60.
        if (currentAniY != mRefreshHeadHeight) {
            mScroller.startScroll(0, currentAniY, 0, mRefreshHeadHeight - currentAniY, 400);
            // The refresh starts as the open animation begins, not when it ends.
            onRefreshData();
            postInvalidate();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Runs during each draw while the Scroller is active; updateUpLayout posts another
        // invalidate, which keeps the frames coming.
        if (mScroller.computeScrollOffset()) {
            updateUpLayout(mScroller.getCurrY());
        }
    }

    /**
     * * 是否拦截头部移动事件
     *
     * @param ev
     * @return
     */

    private boolean isInterceptHeadMove(MotionEvent ev) {
        // The offset is measured from the reference point in mLastY, not from the previous event.
        // Load-more blocks pulls; content already pulled always keeps the gesture. Otherwise the
        // move must be downward, more vertical than horizontal, beyond the touch slop, with the
        // content at its top.
        final float y = ev.getY();
        int offset = (int) (y - mLastY);
        final int xDiff = (int) Math.abs(mLastX - ev.getX());
        final int yDiff = (int) Math.abs(mLastY - ev.getY());
        boolean off = false;
        if (!isLoadMore) {

            if (isTop()) {
                off = true;
            } else {
                if (xDiff <= yDiff && offset > 0 && yDiff > xDiff && yDiff > mTouchSlop) {
                    boolean canScrollUp = canChildScrollUp();
                    // Despite its name, canChildScrollUp returns true when the content is at its
                    // top, which is when a pull may begin.
                    off = canScrollUp;

                }
            }
        }

        return off;
    }


    /**
     * Previous event's Y, used for the per-event move distance.
     */
    private float mLastMotionY;

    /**
     * X of the gesture's reference point, used for its direction test.
     */
    private float mLastX;

    /**
     * Y of the gesture's reference point; reset when control returns to the children.
     */
    private float mLastY;

    /**
     * * 触摸事件不能够传递给孩子
     *
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction keeps pointer-index bits, so secondary-pointer actions match no case and only
        // reach the final dispatch.
        int action = ev.getAction();
        final float y = ev.getY();
        switch (action) {

            case MotionEvent.ACTION_DOWN:
                // ----------------动画,没结束----------------
                stopAnim();
                // A new touch stops any running open/close animation so the finger takes over at
                // the current position.
                mLastX = ev.getX();
                mLastY = ev.getY();
                mLastMotionY = ev.getY();
                // At touch-down the offset is 0, so only content that is already pulled gives the
                // gesture to the container.
                if (isInterceptHeadMove(ev)) {
                    mIsBeingDragged = true;
                } else {
                    mIsBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                /** 当前移动的距离PixeLDeviceY */
                int offset = (int) (y - mLastMotionY);
                mLastMotionY = y;

                /**
                 * ----------------移动顶部中的位置----------------
                 */
                if (isInterceptHeadMove(ev)) {
                    boolean wasDragged = mIsBeingDragged;
                    mIsBeingDragged = handlerHeadOffsetY(offset);

                    // When a drag brings the content back to top 0, the gesture returns to the
                    // children, and the reference point moves here so later upward moves scroll
                    // the content.
                    if (mIsBeingDragged && mCurrentOffsetTop == 0) {
                        mIsBeingDragged = false;
                        mLastY = ev.getY();
                    }
                    // On a switch the children get a synthetic CANCEL when the container takes
                    // over, so they drop their pressed or scrolling state, or a fresh DOWN when
                    // control returns, so they can start a new gesture from this point.
                    if (wasDragged != mIsBeingDragged) {
                        MotionEvent child = MotionEvent.obtain(ev);
                        child.setAction(mIsBeingDragged ? MotionEvent.ACTION_CANCEL : MotionEvent.ACTION_DOWN);
                        super.dispatchTouchEvent(child);
                        child.recycle();
                    }
                } else {
                    mIsBeingDragged = false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release settles the header; the event still reaches the children unless a drag
                // is in progress.
                handlerFlush();
                break;

        }
        Log.e("msg", "mIsBeingDragged;;;" + mIsBeingDragged);
        // While dragging, the event is reported as consumed and never reaches the children.
        return mIsBeingDragged ? mIsBeingDragged : super.dispatchTouchEvent(ev);
    }


    /**
     * 子布局是否可以向上滚动
     *
     * @return
     */
    private boolean canChildScrollUp() {
        // Each branch returns true when the content shows its beginning; plain views count as at
        // the top only at scrollY 0.
        if (mTarget instanceof AbsListView) {
            return isFirstItemVisible();
        } else if (mTarget instanceof MyRecyclerView) {
            return ((MyRecyclerView) mTarget).isTop();
        } else {
            return mTarget.getScrollY() == 0;
        }
    }


    private boolean isFirstItemVisible() {

        final AbsListView absListView = (AbsListView) mTarget;
        final Adapter adapter = absListView.getAdapter();

        // 1.adapter为空或数据为空,视为在顶部
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }

        // Positions 0 and 1 are both accepted; the first shown child must also not sit above the
        // top padding.
        if (absListView.getFirstVisiblePosition() <= 1) {

            // 2.如果第一条展示的游标索引是小于等于1
            final View firstVisibleChild = absListView.getChildAt(0);
            if (firstVisibleChild != null) {
                return firstVisibleChild.getTop() >= absListView.getPaddingTop();
            }
        }

        return false;
    }

    @Deprecated
    boolean isLastItemVisible() {
        final AbsListView absListView = (AbsListView) mTarget;
        final Adapter adapter = absListView.getAdapter();

        // adapter为空或数据为空,视为可见
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }

        final int lastItemPosition = absListView.getCount() - 1;
        final int lastVisiblePosition = absListView.getLastVisiblePosition();
        if (lastVisiblePosition >= lastItemPosition - 1) {
            // 得到list item最后一项元素展示

            final int childIndex = lastVisiblePosition - absListView.getFirstVisiblePosition();
            final View lastVisibleChild = absListView.getChildAt(childIndex);
            if (lastVisibleChild != null) {
                return lastVisibleChild.getBottom() <= absListView.getBottom();
            }
        }

        return false;
    }

    /**
     * 停止当前动画
     */
    private void stopAnim() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    /**
     * 设置刷新事件监听
     *
     * @param listener
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.mListener = listener;
    }


    /**
     * onRefresh fires when a pull opens the header; onLoadMore receives the URL passed on by the
     * content's load-more handler.
     */
    public interface OnRefreshListener {

        public void onRefresh();

        public void onLoadMore(String nextUrl);
    }

    /**
     * Set to the header during inflation; setUpOnViewOffset replaces it.
     */
    private OnViewOffset upOffset;

    /**
     * 上布局接口
     *
     * @param target
     */

    public void setUpOnViewOffset(OnViewOffset target) {
        this.upOffset = target;
    }

    /**
     * 视图偏移回调
     */

    public static interface OnViewOffset {

        /**
         * NORMAL while pulled below the threshold, REFRESH past it, LOAD while a refresh runs.
         */
        public static final int STATE_NORMAL = 0;
        public static final int STATE_REFRESH = 1;
        public static final int STATE_LOAD = 2;

        /**
         * 改变状态
         *
         * @param state
         */

        void changeState(int state);

        /**
         * 获取当前状态
         *
         * @return
         */
        int getState();

        /**
         * 偏移
         *
         * @param offset 偏移值
         * @param mt     当前位置
         * @param tt     头部高度
         */
        void onOffset(int offset, int mt, int tt);

        /**
         * 箭头动画
         *
         * @param doAnim 动画
         */
        void doAnim(boolean doAnim);
    }


    @Override
    public void onLoadMore(String nextUrl) {
        loadMore(nextUrl);
    }

    /**
     * 加载更多
     */
    private void loadMore(String nextUrl) {

        // A request is ignored during a refresh or while one is pending; the handler's loading
        // flag is cleared before the listener is told.
        if (!mRefreshing
                && !isLoadMore) {

            if (iloadHandler != null) {
                iloadHandler.changeIsLoad(false);
            }

            if (mListener != null) {
                mListener.onLoadMore(nextUrl);
            }
            isLoadMore = true;
        }
    }


}
