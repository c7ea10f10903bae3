/*
 * ImageView that draws a circular progress pie behind its image. The pie has a white full disc,
 * then a filled wedge in progressColor that starts at the top and grows clockwise with progress,
 * then an outline in the same colour. The image drawable is painted last. The two rectangles are
 * recomputed whenever the view size changes.
 */
package com.bratevel.phone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bratevel.mobileforcamera.reader.R;

public class DownloadImageView extends ImageView{

	private int progressColor = getResources().getColor(R.color.red);
	private int progress=0;
	private RectF rect = new RectF();
	private RectF rectOut = new RectF();
	private Paint paint = new Paint();
	
	public DownloadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		rectOut.set(0, 0, w, h);
		
		int innerInterval = 2;
		// The inner rectangle is inset 2 px on each side, so a white rim stays visible around the
		// wedge.
		rect.set(innerInterval, innerInterval, w - innerInterval, h - innerInterval);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
			//draw default bg
			paint.setColor(Color.WHITE);
			paint.setStyle(Style.FILL);
			paint.setAntiAlias(true);
			canvas.drawArc(rectOut, 0, 360, true, paint);
			
			paint.setColor(progressColor);
			paint.setStyle(Style.FILL);
			paint.setAntiAlias(true);
			// 270 degrees is twelve o'clock; the sweep uses integer division, so 25 gives 90
			// degrees and 33 gives 118.
			canvas.drawArc(rect, 270, progress*360/100, true, paint);
			
			// The outline keeps the progress colour set above and only switches to a 2 px stroke.
			paint.setStrokeWidth(2);
			paint.setStyle(Style.STROKE);
			canvas.drawArc(rect, 0, 360, true, paint);
		// Calling super last draws the image drawable on top of the pie.
		super.onDraw(canvas);
	}
	
	public void setColor(int color){
		this.progressColor=color;
		invalidate();
	}
	
	public void setProgress(int progress){
		// Values outside 0..100 are ignored and the previous progress stays drawn.
		if(progress<=100 && progress>=0){
			this.progress = progress;
			invalidate();
		}
	}

}
