/*
 * FragmentActivity counterpart of BaseActivity. It inflates layouts into rootView with a white
 * background and hides the soft keyboard on a touch-down when InputSoftUtil says so, before normal
 * dispatch.
 */
package com.bratevel.phone.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.bratevel.phone.util.InputSoftUtil;

/**
 * FragmentActivity基类
 * 
 */
public class BaseFActivity extends FragmentActivity {

	protected View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		rootView = LayoutInflater.from(this).inflate(layoutResID, null);
		rootView.setBackgroundColor(Color.WHITE);
		super.setContentView(rootView);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checking only ACTION_DOWN runs the keyboard check once per gesture, not on every move
		// event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (InputSoftUtil.isShouldHideInput(v, ev)) {
				InputSoftUtil.hideInputMethod(this, v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
