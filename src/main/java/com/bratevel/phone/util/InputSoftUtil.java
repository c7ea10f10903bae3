/*
 * isShouldHideInput tests a touch against an EditText's rectangle in the window, and
 * hideInputMethod closes the soft keyboard through the view's window token.
 */
package com.bratevel.phone.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputSoftUtil {

	/** 焦点在输入框且点击落在输入框外时需要隐藏键盘 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		if (v instanceof EditText) {
			int[] l = new int[2];
			v.getLocationInWindow(l);
			float x = event.getX(), y = event.getY();
			// Edges are exclusive, so a touch exactly on the border counts as outside;
			// non-EditText views never ask to hide.
			return !(x > l[0] && x < l[0] + v.getWidth() && y > l[1] && y < l[1] + v.getHeight());
		}
		return false;
	}

	public static void hideInputMethod(Context context, View v) {
		if (v == null) return;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
