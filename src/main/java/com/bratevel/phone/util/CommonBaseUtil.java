/*
 * Static pass-throughs supplying device and app parameters for requests, mostly delegating to
 * BaseParameterUtil and ConstantUtil. getUdid, getAlias and getVersionName add fallbacks, so
 * failures become null, a hash or an empty string.
 */
package com.bratevel.phone.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bratevel.util_library.BaseParameterUtil;

/**
 * 请求中的设备参数,大部分取自 BaseParameterUtil
 */
public class CommonBaseUtil {

	/** 机器码,读取不到时为 null */
	public static String getUdid(Context ctx) {
		try {
			return BaseParameterUtil.getUdid(ctx);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getPlatform(Context ctx) {
		return BaseParameterUtil.getPlatform(ctx);
	}

	public static String getOs(Context ctx) {
		return BaseParameterUtil.getOs(ctx);
	}

	public static String getOsType(Context ctx) {
		return BaseParameterUtil.getOsType(ctx);
	}

	public static String getAppId(Context ctx) {
		return BaseParameterUtil.getAppId(ctx);
	}

	public static String getVersion(Context ctx) {
		return BaseParameterUtil.getVersion(ctx);
	}

	public static String getBundleId(Context ctx) {
		return BaseParameterUtil.getBundleId(ctx);
	}

	/**
	 * Seconds, not milliseconds.
	 */
	public static long getTimestamp() {
		return ConstantUtil.getTimestamp();
	}

	/** 推送别名:机器码(没有时用 ANDROID_ID)的 MD5 */
	public static String getAlias(Context ctx) {
		// Falls back to ANDROID_ID when getUdid returns null or an empty string; if that is also
		// null, the empty string is hashed so an alias is still returned.
		String id = getUdid(ctx);
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return ConstantUtil.getMD5(id == null ? "" : id);
	}

	public static String getVersionName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
