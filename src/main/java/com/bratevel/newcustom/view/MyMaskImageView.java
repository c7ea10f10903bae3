/*
 * Tints an image with a single mask color when it is selected. setSelect stores the flag and then
 * loads through setImageResource, which decodes the resource into a bitmap so that setImageBitmap
 * can copy it to a mutable ARGB_8888 bitmap and paint its whole area with the mask paint. Because
 * the paint uses SRC_IN, color lands only where the image already has pixels and takes their
 * alpha, which leaves a colored silhouette. When the view is not selected, both setters pass the
 * image through unchanged. setColor affects only images set afterwards, since it does not redraw.
 */
package com.bratevel.newcustom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.util.ConstantUtil;

/**
 * 自定义图片控件
 *
 */
public class MyMaskImageView extends ImageView {
	private Paint mPaint;
	private Rect rect = new Rect();
	/**
	 * When true, both image setters replace the picture with its tinted silhouette. It starts
	 * false, so plain images pass through.
	 */
	private boolean isSelect = false;

	public MyMaskImageView(Context context) {
		super(context);
		initPaint();
	}

	public MyMaskImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	@Override
	public void setImageResource(int rId) {
		if (isSelect) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), rId);
			setImageBitmap(bitmap);
		} else {
			super.setImageResource(rId);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bmp) {

		if (isSelect) {
			try {
				// Canvas needs a mutable bitmap, so the image is drawn into a copy and the
				// caller's bitmap is not drawn on. Any exception here, such as a null bmp, is
				// caught and printed, and the current image stays as it was.
				Bitmap bitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
				Canvas canvas = new Canvas(bitmap);
				rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
				canvas.drawRect(rect, mPaint);
				super.setImageBitmap(bitmap);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.setImageBitmap(bmp);
		}

	}

	/**
	 * The flag must be stored before the resource is loaded, because setImageResource reads it to
	 * choose the tinted path.
	 */
	public void setSelect(int rId, boolean isSelect) {
		this.isSelect = isSelect;
		setImageResource(rId);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/** 设置掩膜颜色 */
	public void setColor(int color) {
		mPaint.setColor(color);
	}
	

	public void setColor(String color) {
		int mColor ;
		try {
			mColor = Color.parseColor(color);
		} catch (Exception e) {
			// A string that Color.parseColor rejects, such as "#12", falls back to the shared red
			// color resource.
			mColor = getResources().getColor(R.color.common_red_color);
		}
		setColor(mColor);
	}

	private void initPaint() {
		mPaint = new Paint();
		mPaint.setColor(ConstantUtil.getCommonColor(getContext()));
		mPaint.setAntiAlias(true);
		// SRC_IN keeps the destination's alpha and replaces its color, so transparent parts of the
		// image stay transparent.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

}
