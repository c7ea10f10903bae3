package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

/**
 * Stand-in for the old Weibo SDK's SsoHandler (sign-in through the Weibo app). No Weibo app is there, so
 * it falls back to the web sign-in of Weibo and never starts an activity of its own.
 */
public class SsoHandler {
	private final Activity activity;
	private final Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		this.activity = activity;
		this.weibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		weibo.authorize(activity, listener);
	}

	/** No sign-in activity was started by this handler, so no result is its own. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
