package me.imid.swipebacklayout.lib.app;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Stand-in for SwipeBackLayout's SwipeBackActivity: an Activity that a swipe to the right starting at
 * the left edge finishes (no sliding animation).
 */
public class SwipeBackActivity extends Activity {
	private float downX = -1, downY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float edge = 20 * getResources().getDisplayMetrics().density;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX() <= edge ? ev.getX() : -1;
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (downX >= 0 && ev.getX() - downX > getWindow().getDecorView().getWidth() / 3
					&& Math.abs(ev.getY() - downY) < ev.getX() - downX) {
				downX = -1;
				finish();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
