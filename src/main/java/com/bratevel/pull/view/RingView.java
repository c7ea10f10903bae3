/*
 * Draws two concentric arcs whose length shrinks as progress grows, with the whole drawing rotated
 * by x. setPercent sets both values for a still frame. startRotate launches a background thread
 * that runs run: it moves progress up and down, turns the rotation, and posts an invalidate about
 * every 55 ms. stopAnim clears the loop flag and interrupts that thread, which ends the loop;
 * stopRotate also leaves the ring in its stopped pose.
 */
package com.bratevel.pull.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.bratevel.pull_library.R;

/**
 * 环形刷新控件
 */
public class RingView extends View implements Runnable{

    /**
     * 抗锯齿
     */
    private Paint outerPaint, innerPaint;

    private RectF ovalOuter = new RectF();
    private RectF ovalInner = new RectF();
    
	/**
	 * progress and x both range over 0..max; offset is the outer ring's inset from the view's
	 * edges.
	 */
	private int progress = 0, x = 0, max = 100,offset=4;


    private Matrix panRotate = new Matrix();

    /**
     * 是否开启刷新
     */
    private boolean ifRotate = false;

    /**
     * 转动偏属量
     */
    private static final int OFFSET_PROGRESS = 5;

    private Thread mThread = null;

    /**
     * 上升还是下降
     */
    private boolean isAscending = false;

    float y = 0.0f;

    /**
     * @param context
     */
    public RingView(Context context) {
        super(context);
        initPropertry();
    }

    /**
     * @param context
     * @param attrs
     */
    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPropertry();
    }

    private void initPropertry() {

        outerPaint = new Paint();
        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setAntiAlias(true);
        outerPaint.setStrokeWidth(1.5f);
        outerPaint.setStyle(Paint.Style.STROKE);

        innerPaint = new Paint(outerPaint);

        outerPaint.setColor(getResources().getColor(R.color.pull_common_red_color));
        innerPaint.setColor(getResources().getColor(R.color.pull_common_red_color));

        setDrawingCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The inner ring sits 6 px inside the outer one, e.g. a 40x40 view gives an outer box of
        // 4..36 and an inner box of 10..30.
        ovalOuter.set(offset, offset, w - offset, h - offset);
        ovalInner.set(offset + 6, offset + 6, w - offset - 6, h - offset - 6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //旋转角度
        panRotate.setRotate(getProgressRotate(), getWidth() / 2, getHeight() / 2);
        // The drawing is turned about the view's centre by the rotation derived from x.
        canvas.setMatrix(panRotate);


        // At progress 0 each arc is a half circle; at progress 50 the angle is 90, so the inner
        // arc sweeps 0 and the outer arc 1 degree.
        float startAngle = -135f + getProgressAngle();
        float sweepAngle = 180f - getProgressAngle() * 2;

        canvas.drawArc(ovalInner, startAngle, sweepAngle, false, innerPaint);

        startAngle = 45 + getProgressAngle();
        sweepAngle = 181f - getProgressAngle() * 2;

        canvas.drawArc(ovalOuter, startAngle, sweepAngle, false, outerPaint);


    }

    /**
     * 获得进度所转的角度
     *
     * @return
     */
    private float getProgressAngle() {
        // Maps progress to 0..180 degrees, e.g. 25 gives 45.
        return progress / (float) max * 180;
    }

    /**
     * 获取旋转角度
     *
     * @return
     */
    private int getProgressRotate() {
        // Maps x to 0..360 degrees, e.g. 25 gives 90.
        float ff = (float) x / (float) max;
        return (int) (360 * ff);
    }

    public int getProgress() {
        return progress;
    }


    /**
     * 一上一下交替
     */
    @Override
    public void run() {
        // Each tick moves progress 5 in the current direction and flips direction at 0 or 100, so
        // one sweep takes 20 ticks, about 1.1 s; an interrupt during sleep throws and ends the
        // loop.
        try {
            while (ifRotate) {

                //=================一下一上交替进行=================
                if (isAscending) {

                    progress += OFFSET_PROGRESS;
                } else {
                    progress -= OFFSET_PROGRESS;
                }

                //=================旋转方向不断在升高=================
                x += OFFSET_PROGRESS;
                progress = Math.min(max, Math.max(0, progress));
                // x wraps from 100 to 0, giving one full turn every 20 ticks.
                if (x >= 100) x = 0;
                postInvalidate();
                if (progress >= 100) {
                    isAscending = false;
                } else if (progress <= 0) {
                    isAscending = true;
                }
                Thread.sleep(50 + 5);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置百分比
     *
     * @param percent
     */
    public void setPercent(float percent) {
        // e.g. 0.5 gives progress 50 and x 50, a 180 degree rotation.
        progress = (int) (max * percent);
        x = progress;
        postInvalidate();
    }


    /**
     * 开始转圆
     */
    public void startRotate() {

        // Any previous thread is stopped first, so only one animation thread runs.
        stopAnim();

        ifRotate = true;
        mThread = new Thread(this);
        mThread.start();

        // Starting at 0 and descending, the first tick clamps to 0 and flips the direction to
        // ascending.
        x = 0;
        progress = 0;
        isAscending = false;
    }

    /**
     * 停止转圆
     */
    public void stopRotate() {

        // Acts only while rotating; it leaves progress at 100 and clears the rotation.
        if (ifRotate) {
            stopAnim();
            x = 0;
            progress = 100;
            panRotate.reset();
        }

    }

    /**
     * 停止动画
     */
    public void stopAnim() {
        // The interrupt wakes the thread from its sleep so it exits promptly.
        ifRotate = false;
        if (mThread != null)
            mThread.interrupt();
        mThread = null;

    }

    /**************************************对外提供方法*****************************************/

    /**
     * 设置外面圆环样式
     */
    public void setOuterPaintColor(int outerColor) {
        outerPaint.setColor(outerColor);
    }

    /**
     * 设置内部圆环颜色
     */
    public void setInnerPaintColor(int innerColor) {
        innerPaint.setColor(innerColor);
    }
}
