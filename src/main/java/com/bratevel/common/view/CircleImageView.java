/*
 * Draws the ImageView's drawable clipped to a circle centered in the view, on a background color
 * and a circle fill chosen once from the day or night reading preference. Construction forces a
 * software layer on API 11 and above and loads the two colors. onDraw then fills the canvas, clips
 * to the circle and draws the drawable inside it, stretched to the view's bounds.
 */
package com.bratevel.common.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.util.PreferencesUtil;

public class CircleImageView extends ImageView {

	private Paint mPaint;
	private Paint tempPaint;
	private Path path;
	private PaintFlagsDrawFilter pdraw;
	/**
	 * paintColor fills the circle under the image and canvasColor covers the whole canvas. Both
	 * stay 0 until init reads the preference and are not read again, so a mode switch shows only
	 * on views created after it.
	 */
	private int paintColor=0;
	private int canvasColor=0;

	

	public CircleImageView(Context context) {
		super(context);
		addApi();
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addApi();
		init();
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void addApi() {
		// Values above 10 mean API 11 or later, where setLayerType exists. A parse failure yields
		// 0, which skips the call and leaves the default layer type.
		if (getAndroidSDKVersion() > 10) {
			// manually turn off hardware acceleration on devices running
			// 3.0+.LAYER_TYPE_SOFTWARE这里是软件加速，第二个参数是paint，可以设置画笔信息
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

	}

	private int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setDither(true);
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);

		tempPaint = new Paint(mPaint);
		tempPaint.setStyle(Paint.Style.FILL);
		tempPaint.setAntiAlias(true);
		path = new Path();

		setDrawingCacheEnabled(true);
		boolean isNight=PreferencesUtil.getReadModel(getContext());
		if(isNight){
			paintColor=getResources().getColor(R.color.read_nigh_line);
			canvasColor=getResources().getColor(R.color.read_night_bg_black);
		}else{
			paintColor=getResources().getColor(R.color.read_day_line);
			canvasColor=getResources().getColor(R.color.read_day_bg_black);
		}
		mPaint.setAntiAlias(true); //确保图片缩小后仍然光滑
		tempPaint.setColor(paintColor);
		tempPaint.setAntiAlias(true);
		pdraw = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		canvas.save();
		canvas.setDrawFilter(pdraw);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2,
				tempPaint);
		canvas.drawColor(canvasColor);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, mPaint);
		path.reset();
		// The radius is half the width, so the circle fits only when the width is not larger than
		// the height; a 200x300 view gets a circle of radius 100 centered at (100,150).
		path.addCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2,
				Path.Direction.CCW);
		canvas.clipPath(path, Region.Op.INTERSECT); // 都在绘制路径之内
		canvas.drawPath(path, mPaint);

		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2,
				tempPaint);
		Drawable drawable = getDrawable();
		if (drawable != null) {
			// Bounds are reset to the full view on each draw and super.onDraw is never called, so
			// the image matrix and scale type are not applied; the clip set above trims the
			// drawable to the circle.
			drawable.setBounds(0, 0, getWidth(), getHeight());
			drawable.draw(canvas);
		}
		
		canvas.restore();
	}

}
