/*
 * Checks login input against fixed patterns. A null or empty string always fails before any
 * pattern is applied.
 */
package com.bratevel.phone.util;

import android.text.TextUtils;

public class RegexUtil {

	/** 用户名:2~20 位字母、数字、下划线或汉字 */
	public static boolean isUserName(String name) {
		return !TextUtils.isEmpty(name) && name.matches("^[a-zA-Z0-9_\\u4e00-\\u9fa5]{2,20}$");
	}

	/** 密码:6~16 位,不含空白 */
	public static boolean isPsw(String psw) {
		return !TextUtils.isEmpty(psw) && psw.matches("^\\S{6,16}$");
	}
}
