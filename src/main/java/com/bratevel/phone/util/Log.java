/*
 * Writes debug messages to the Android log under tag "ww" while isLog is true.
 */
package com.bratevel.phone.util;

public class Log {

	private static boolean isLog = true;
	
	public static void debug(String content) {
		if (isLog == true) {
			android.util.Log.d("ww", content) ;
		}
	} 
}
