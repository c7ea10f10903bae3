package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** Stand-in for the umeng social SDK's OauthHelper. The stand-in can sign in to no platform. */
public class OauthHelper {
	public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		return false;
	}
}
