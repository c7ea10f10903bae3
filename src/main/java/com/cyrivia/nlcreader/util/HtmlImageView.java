/*
 * A WebView that sends each touch event first to a GestureDetector and then, when the detector
 * does not consume it, to the WebView's own handling. The detector's listener reports nearly
 * horizontal flings as left or right swipes with a short toast. Every listener callback shown
 * returns false, so scrolling, zooming and taps still reach the WebView.
 */
package com.cyrivia.nlcreader.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Toast;

public class HtmlImageView extends WebView {

	/**
	 * A fling counts as a swipe only if its vertical travel stays within 250 px, its horizontal
	 * travel is more than 120 px and its horizontal speed is more than 200 px per second.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	GestureDetector gestureDetector;
	Context mContext;

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning false leaves the down event unconsumed, so onTouchEvent passes it on to
			// the WebView's own handling along with the later move and up events.
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Any exception thrown while checking the two events is swallowed, and the fling is
			// then reported as unhandled.
			try {
				// Example: a fling from (300,100) to (100,150) moves 200 px left and 50 px down,
				// so with a horizontal speed above 200 it shows "Left Swipe".
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Toast.makeText(mContext, "Left Swipe", Toast.LENGTH_SHORT)
							.show();
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Toast.makeText(mContext, "Right Swipe", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
			}
			// Returning false even after a toast keeps the up event unconsumed, so onTouchEvent
			// also hands it to the WebView.
			return false;
		}
	}

	// Method to track the touch event and return the action
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The || short-circuits, so the WebView's handler is skipped only for events the detector
		// reports as consumed.
		return gestureDetector.onTouchEvent(ev)
				|| super.onTouchEvent(ev);
	}

	/**
	 * Each constructor builds its own detector and keeps the context, which the toasts need.
	 */
	public HtmlImageView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(new MyGestureDetector());
		mContext = context;
	}

	public HtmlImageView(Context context, AttributeSet attr) {
		super(context, attr);
		gestureDetector = new GestureDetector(new MyGestureDetector());
		mContext = context;
	}

	public HtmlImageView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		gestureDetector = new GestureDetector(new MyGestureDetector());
		mContext = context;
	}

}
