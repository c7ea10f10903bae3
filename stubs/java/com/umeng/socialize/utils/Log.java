package com.umeng.socialize.utils;

/** Stand-in for the umeng social SDK's Log: hands on to android.util.Log. */
public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
