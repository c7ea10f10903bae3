/*
 * Shows a full-window, focusable popup over the activity that owns the content view and slides the
 * panel in; hidePw dismisses it. showPw finds that activity by unwrapping the view's context and
 * does nothing if it finds none or the popup is already showing.
 */
package com.bratevel.common.pw;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

/**
 * 铺满窗口的弹出层：content 为整个布局，点击 invalidBg（半透明空白处）关闭，
 * mainView 为面板本身，fromLeft 为 true 时从左侧滑入，否则从底部滑入。
 */
public class CustomPopuWindow {

	private PopupWindow pw;
	private View content;
	private View mainView;
	private boolean fromLeft;

	public CustomPopuWindow(View content, View invalidBg, View mainView, boolean fromLeft) {
		this.content = content;
		this.mainView = mainView;
		this.fromLeft = fromLeft;
		// The last argument makes the popup focusable, so it receives key events such as back.
		pw = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Dims the window with black at alpha 0x66, about 40 percent.
		pw.setBackgroundDrawable(new ColorDrawable(0x66000000));
		pw.setOutsideTouchable(true);
		if (invalidBg != null) {
			invalidBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hidePw();
				}
			});
		}
	}

	public void showPw() {
		Context ctx = content.getContext();
		// A view inflated with a themed context holds a ContextWrapper, so wrappers are removed
		// until an Activity or a plain Context remains.
		while (ctx instanceof ContextWrapper && !(ctx instanceof Activity)) {
			ctx = ((ContextWrapper) ctx).getBaseContext();
		}
		if (!(ctx instanceof Activity) || pw.isShowing()) {
			return;
		}
		// Anchored to the decor view; since the popup is full size, the bottom gravity matters
		// only if the window is smaller.
		pw.showAtLocation(((Activity) ctx).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		if (mainView != null) {
			// Distances are fractions of the panel's own size: it moves from one width to the
			// left, or one height below, to its resting place over 250 ms.
			Animation a = fromLeft ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
					: new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
			a.setDuration(250);
			mainView.startAnimation(a);
		}
	}

	public void hidePw() {
		if (pw.isShowing()) {
			pw.dismiss();
		}
	}
}
