/*
 * Saves and reads the last page read offline for each magazine, in a private SharedPreferences
 * file keyed by the magazine id string. An id that was never saved reads back as page 0.
 */
package com.bratevel.phone.util;

import android.content.Context;

/** 离线图文阅读记录(每本杂志最后阅读的页) */
public class OfflinePrefrenceData {
	private static final String NAME = "offline_article_page";

	public static int getArticlePageByMId(Context context, String magId) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(magId, 0);
	}

	public static void saveArticlePageByMId(Context context, String magId, int page) {
		// commit writes to disk synchronously before returning, so a read made straight after sees
		// the new page.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(magId, page).commit();
	}
}
