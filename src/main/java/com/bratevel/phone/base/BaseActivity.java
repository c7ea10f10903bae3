/*
 * Base activity for every layout set by resource id. The layout is inflated into rootView with a
 * white background, and on each touch-down InputSoftUtil decides whether to hide the soft keyboard
 * of the focused view before the touch is dispatched normally.
 */
package com.bratevel.phone.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.bratevel.phone.util.InputSoftUtil;

/**
 * Activity基类
 * 
 */
public class BaseActivity extends Activity {

	protected View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null parent means the layout root's own layout params are not applied.
		rootView = LayoutInflater.from(this).inflate(layoutResID, null);
		rootView.setBackgroundColor(Color.WHITE);
		super.setContentView(rootView);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (InputSoftUtil.isShouldHideInput(v, ev)) {
				InputSoftUtil.hideInputMethod(this, v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
