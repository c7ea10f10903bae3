package com.bratevel.nlcreader.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bratevel.util_library.BaseParameterUtil;

/**
 * 请求公共参数（取自 BaseParameterUtil）和网络状态
 */
public class CommonBaseUtil extends BaseParameterUtil {

	public static String getAppKey(Context cxt) {
		return getAppId(cxt);
	}

	public static boolean isWifiConnected(Context cxt) {
		ConnectivityManager cm = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
