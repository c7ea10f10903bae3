/*
 * Header placed above the content that shows the pull state as text and drives a RingView.
 * onOffset scales the ring and sets its progress from how far the content is pulled; changeState
 * swaps the text; doAnim starts or stops the ring's rotation. The child views are looked up by id
 * once inflation finishes.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevel.pull_library.R;

/**
 * 下拉刷新头部布局
 */
public class RefreshHeadView extends LinearLayout implements PullToRefreshView.OnViewOffset {

    private View rlView;
    
    private TextView text;
    
    private RingView rview;

    private int currState = -1;


    public RefreshHeadView(Context context) {
        super(context);

    }

    public RefreshHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        text = (TextView) findViewById(R.id.pull_header_text);
        rview = (RingView) findViewById(R.id.pull_header_ring);

        rlView = findViewById(R.id.pull_header_rl);

    }

    @Override
    public void changeState(int state) {
        // Repeated states are ignored, so the text changes only on transitions.
        if (currState != state) {
            android.util.Log.w("mg", "text...." + state);

            if (state == STATE_LOAD) {
                text.setText("正在加载中");
            } else if (state == STATE_REFRESH) {
                text.setText("松开后刷新");
            } else {
                rview.stopAnim();
                text.setText("下拉刷新");
            }
            currState = state;
        }

    }

    @Override
    public int getState() {
        return currState;
    }

    @Override
    public void onOffset(int offset, int mt, int tt) {
        // 加载中不随偏移变化
        if (mt != tt && currState != RefreshHeadView.STATE_LOAD) {
            android.util.Log.e("msg", "currState:  " + currState);
            // mt is the top before this step, e.g. 60 of a 120 px header gives 0.5, so the ring is
            // drawn at half scale with progress 0.5; the fraction is capped at 1 when pulled
            // further.
            float f = mt * 1.0f / tt;
            //百分比,最大为1
            f = Math.min(f, 1f);
            rview.setPercent(1 - f);

            rview.setScaleX(f);
            rview.setScaleY(f);
        }

    }

    /**
     * 锁定状态下，只操作rview
     */
    @Override
    public void doAnim(boolean doAnim) {

        if (doAnim) {
            rview.setPercent(1f);
            rview.startRotate();
        } else {
            // Resetting to -1 makes the next changeState apply even if it repeats the last state.
            currState = -1;
            rview.stopRotate();
        }
    }


}
