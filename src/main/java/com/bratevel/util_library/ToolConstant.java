package com.bratevel.util_library;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class ToolConstant {

	/** 弹出软键盘 */
	public static void showInputSoft(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}
