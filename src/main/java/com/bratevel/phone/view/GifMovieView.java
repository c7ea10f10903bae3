/*
 * Plays a GIF decoded with Movie as a looping animation. When no GIF is loaded, it draws a grey
 * 270-degree arc that spins instead. The constructor reads the gif resource and the paused flag
 * from XML. setMovieResource decodes the GIF and requests a new layout, and onMeasure sizes the
 * view to the GIF or to a 32dp square. onDraw schedules its own next frame, so the animation keeps
 * running until the view is paused or hidden. Both drawing branches take their phase from the time
 * elapsed since start.
 */
package com.bratevel.phone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import com.bratevel.mobileforcamera.reader.R;

/** 播放 GIF（属性 gif 给出的 raw/drawable 资源）的加载动画；没有 GIF 时画一个转动的圆弧。 */
public class GifMovieView extends View {

	private Movie movie;
	private boolean paused;
	/**
	 * Uptime in milliseconds of the first drawn frame, where 0 means not yet started. It is never
	 * reset, so after a pause the animation resumes at the phase it would have reached anyway.
	 */
	private long start;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public GifMovieView(Context context) {
		this(context, null);
	}

	public GifMovieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifMoviewView);
		int gif = a.getResourceId(R.styleable.GifMoviewView_gif, 0);
		paused = a.getBoolean(R.styleable.GifMoviewView_paused, false);
		a.recycle();
		if (gif != 0) {
			setMovieResource(gif);
		}
		paint.setStyle(Paint.Style.STROKE);
		// The stroke is 3dp, converted to pixels by the screen density.
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		paint.setColor(0xFF999999);
	}

	public void setMovieResource(int resId) {
		InputStream is = getResources().openRawResource(resId);
		try {
			movie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		requestLayout();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A width of 0 means the decode gave an empty movie, so the view falls back to the 32dp
		// square.
		if (movie != null && movie.width() > 0) {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
		} else {
			int d = (int) (32 * getResources().getDisplayMetrics().density);
			setMeasuredDimension(resolveSize(d, widthMeasureSpec), resolveSize(d, heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long now = SystemClock.uptimeMillis();
		if (start == 0) {
			start = now;
		}
		if (movie != null && movie.width() > 0) {
			// A GIF that reports a duration of 0 is treated as lasting 1000 ms, which avoids a
			// modulo by zero on the next line.
			int dur = movie.duration() > 0 ? movie.duration() : 1000;
			movie.setTime((int) ((now - start) % dur));
			// The scale fits the GIF inside the view and keeps its aspect ratio. For example, a
			// 100x50 GIF in a 200x200 view gives s = min(2, 4) = 2.
			float s = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
			canvas.save();
			canvas.scale(s, s);
			// The offsets are in scaled units, so the view size is divided by s before centring.
			// In the 200x200 example this gives x = (100-100)/2 = 0 and y = (100-50)/2 = 25, which
			// is 50 px on screen.
			movie.draw(canvas, (getWidth() / s - movie.width()) / 2, (getHeight() / s - movie.height()) / 2);
			canvas.restore();
		} else {
			// The arc's bounds are inset by the stroke width so that the stroke is not clipped at
			// the view edges.
			float in = paint.getStrokeWidth();
			oval.set(in, in, getWidth() - in, getHeight() - in);
			// The start angle turns once per second. For example, 250 ms elapsed gives (250 * 360)
			// / 1000 = 90 degrees.
			canvas.drawArc(oval, (now - start) % 1000 * 360 / 1000f, 270, false, paint);
		}
		// Skipping this call ends the frame loop. setPaused(false) calls invalidate, which draws a
		// frame and so starts the loop again.
		if (!paused && getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
