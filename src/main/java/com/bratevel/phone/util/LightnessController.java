/*
 * Sets one activity window's brightness override without touching system settings.
 */
package com.bratevel.phone.util;

import android.app.Activity;
import android.view.WindowManager;

/** 阅读页亮度 */
public class LightnessController {

	/** ratio 为 0~1 的亮度比例,只作用于当前窗口 */
	public static void setBrightness(Activity act, int progress, float ratio) {
		if (act == null) return;
		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		// Clamped to 0.01–1, so 0 becomes 0.01 and 1.5 becomes 1.
		lp.screenBrightness = Math.max(0.01f, Math.min(1f, ratio));
		act.getWindow().setAttributes(lp);
	}
}
