/*
 * Reads sharing ids from the app's manifest meta-data and converts bitmaps to PNG bytes.
 * getMetaData serves both id getters. It returns null when the package lookup fails, the bundle is
 * missing or the key is absent.
 */
package com.bratevel.share_library;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

/**
 * 分享配置: 微信、QQ的appid取自AndroidManifest中application的meta-data
 * (WEIXIN_APPID, QQ_APPID, QQ_APPKEY),未配置时返回null
 */
public class ShareCommonUtil {

	private static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			// 纯数字的值被解析成数字,统一转成字符串
			Object value = data == null ? null : data.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getWeixinAppid(Context context) {
		return getMetaData(context, "WEIXIN_APPID");
	}

	/** @return {appId, appKey},未配置时为null */
	public static String[] getQQAppInfo(Context context) {
		String appId = getMetaData(context, "QQ_APPID");
		String appKey = getMetaData(context, "QQ_APPKEY");
		// Both values are required, and if either one is missing the caller gets null rather than
		// a partial array.
		if (appId == null || appKey == null)
			return null;
		return new String[] { appId, appKey };
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// The bitmap is recycled only after compress has written all of its bytes. When
		// needRecycle is true, the caller must not use the bitmap again.
		if (needRecycle)
			bmp.recycle();
		return output.toByteArray();
	}
}
