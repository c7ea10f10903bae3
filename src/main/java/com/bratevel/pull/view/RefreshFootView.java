/*
 * A footer that takes part in the offset callbacks only to move itself. setViewTranslationY fixes
 * a base translation, and each onOffset shifts the footer up from that base by four-fifths of the
 * reported top. Its state and animation callbacks do nothing, and getState always reports 0.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class RefreshFootView extends LinearLayout implements PullToRefreshView.OnViewOffset {

    private View view;

    private TextView text;

    private ProgressBar pbar;
    
    private int offY=0;


    public RefreshFootView(Context context)

    {

        super(context);

    }

    public RefreshFootView(Context context, AttributeSet attrs)

    {

        super(context, attrs);

    }

    @Override

    protected void onFinishInflate()

    {
        super.onFinishInflate();
        view = this;
    }
    
    public void setViewTranslationY(int offY) {
        this.offY=offY;
        view.setTranslationY(this.offY);

    }

    @Override
    public void changeState(int state) {

    }

    @Override
    public int getState() {
        return 0;
    }

    /**
     * Integer division happens first, e.g. mt 123 gives 123/5 = 24, times 4 = 96, so the
     * translation is offY - 96; view is only set after inflation.
     */
    @Override
    public void onOffset(int offset, int mt, int tt) {
        /**
         * 随偏移平移当前view
         */
    	view.setTranslationY(offY-(mt/5*4));

    }

    @Override
    public void doAnim(boolean doAnim) {

    }
}
