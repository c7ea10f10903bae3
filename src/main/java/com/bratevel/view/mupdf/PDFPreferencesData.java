/*
 * Stores per-item reading state in two private SharedPreferences files: "mId_info" holds the last
 * page under the id itself and a progress value under "progress" plus the key, and "mId_decode"
 * holds a decode flag per id. Every write uses commit, so it finishes before the method returns.
 */
package com.bratevel.view.mupdf;

import android.content.Context;
import android.content.SharedPreferences;

public class PDFPreferencesData {

	public static int getPageByMId(Context cxt, String mId) {
		SharedPreferences sp = cxt.getSharedPreferences("mId_info", Context.MODE_PRIVATE);
		// An id never saved reads as page 0.
		int page = sp.getInt(mId, 0);
		return page;
	}

	public static void savePageByMId(Context cxt, String mId, int currPage) {
		SharedPreferences sp = cxt.getSharedPreferences("mId_info", Context.MODE_PRIVATE);
		sp.edit().putInt(mId, currPage).commit();
	}

	public static void clearPageMag(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("mId_info", Context.MODE_PRIVATE);
		// This also erases every saved progress value, because progress shares this file.
		sp.edit().clear().commit();
	}

	public static void setDecodeById(Context cxt, String mId, boolean needDecode) {
		SharedPreferences sp = cxt.getSharedPreferences("mId_decode", Context.MODE_PRIVATE);
		sp.edit().putBoolean(mId, needDecode).commit();
	}

	public static boolean getDecodeById(Context cxt, String mId) {
		SharedPreferences sp = cxt.getSharedPreferences("mId_decode", Context.MODE_PRIVATE);
		// An id never set counts as needing decoding.
		boolean needDecode = sp.getBoolean(mId, true);
		return needDecode;
	}

	public static void saveCurrentProgress(Context cxt, String key, int progress) {
		SharedPreferences sp = cxt.getSharedPreferences("mId_info", Context.MODE_PRIVATE);
		// The prefix keeps progress entries apart from page entries with the same id in the shared
		// file.
		sp.edit().putInt("progress" + key, progress).commit();
	}

	public static Integer getCurrentProgress(Context cxt, String key) {
		SharedPreferences sp = cxt.getSharedPreferences("mId_info", Context.MODE_PRIVATE);
		int progress = sp.getInt("progress" + key, 0);
		return progress;
	}

}
