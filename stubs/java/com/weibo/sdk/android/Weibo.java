package com.weibo.sdk.android;

import android.content.Context;

/**
 * Stand-in for the old Weibo SDK's Weibo (app key, redirect URL, web sign-in). The stand-in reaches no
 * Weibo service, so a sign-in ends in onError.
 */
public class Weibo {
	public static String app_key;
	private static String redirecturl;
	public static boolean isWifi;
	private static Weibo instance;
	public Oauth2AccessToken accessToken;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		app_key = appKey;
		redirecturl = redirectUrl;
		return instance;
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		listener.onError(new Exception("无法连接新浪微博"));
	}
}
