/*
 * Static helpers that turn the running app and device into request parameter strings: OS name and
 * SDK level, the app's version name, a resolution string, the telephony device id, the device
 * model and the package name. getUdid passes through getLocalMacInfo and getLocalMacAdd down to
 * TelephonyManager.getDeviceId. The methods keep no state and need no call order.
 */
package com.bratevel.util_library;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

public class BaseParameterUtil {
	
	//必填不改动---------------------------------
	public static String getAppId(Context cxt) {
		return "YOUR_APP_ID";
	}
	
	public static final int AD_BOOK_ZONEID = 3;//书籍广告位
	public static final int AD_MAG_ZONEID = 2;//期刊广告位
	
	//不要改动---------------------------------
	/**os + version*/
	public static String getOsType(Context cxt) {
		return "Android";
	}

	public static String getOs(Context cxt) {
		// Appending "" turns the int SDK level into text, e.g. 30 becomes "30".
		return getAndroidSDKVersion() + "";
	}
	
	public static String getVersion(Context cxt) {
		// The version name arrives as a double, so "1.2" gives "1.2", "2" gives "2.0", and a name
		// parseDouble rejects, such as "1.2.3", gives "-1.0".
		return getVersionName(cxt) + "";
	}

	public static String getResolve(int screenWidth, int screenHeitht) {
		// e.g. 1080 and 1920 give "1080x1920".
		return new StringBuilder(String.valueOf(screenWidth)).append("x").append(screenHeitht).toString();
	}
	
	/**udid  platform bundleid*/
	public static String getUdid(Context cxt) {
		return getLocalMacInfo(cxt);
	}

	public static String getPlatform(Context cxt) {
		return getOSModel();
	}

	public static String getBundleId(Context cxt) {
		return cxt.getPackageName();
	}
	
	
	//不要修改---------------------------
	public static String getLocalMacInfo(Context ct) {
		return getLocalMacAdd(ct);
	}

	private static String getLocalMacAdd(Context ct) {
		TelephonyManager telephonyManager = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
		String s = telephonyManager.getDeviceId();
		// The device id is returned exactly as the telephony service reports it.
		return s;
	}

	public static double getVersionName(Context cxt) {
		double ver = -1;
		try {
			PackageInfo pinfo;
			pinfo = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
			String versionName = pinfo.versionName;
			// parseDouble throws on names with a second dot or letters; the catch then leaves -1
			// as the result.
			ver = Double.parseDouble(versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}
	
	public static int getVersionCode(Context cxt) {
		int ver = -1;
		try {
			PackageInfo pinfo;
			pinfo = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
			// If the package lookup throws, -1 is returned.
			ver = pinfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ver;
	}

	/**
	 * @return 手机型号
	 */
	public static String getOSModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 得到Android 的SDK
	 */
	public static int getAndroidSDKVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

}
