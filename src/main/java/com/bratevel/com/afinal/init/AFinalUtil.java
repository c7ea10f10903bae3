/*
 * Wraps the AQuery image loader. needInit points its file cache at a directory and records a
 * fallback drawable, display loads a URL into an ImageView with that fallback, and the two getters
 * only read what is already cached. needInit should run before display, because until then the
 * fallback is resource id 0.
 */
package com.bratevel.com.afinal.init;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;

import java.io.File;

/**
 * 图片加载：异步显示网络图片，内存和文件双缓存（缓存目录由 needInit 指定）
 */
public class AFinalUtil {
	private static int defaultImage;

	public static void needInit(Context context, String cacheDir, int defaultDrawable) {
		defaultImage = defaultDrawable;
		File dir = new File(cacheDir);
		dir.mkdirs();
		AQUtility.setCacheDir(dir);
	}

	public static void display(ImageView iv, String url) {
		if (TextUtils.isEmpty(url)) {
			// An empty or null URL shows the fallback straight away and never reaches AQuery.
			iv.setImageResource(defaultImage);
			return;
		}
		// policy 须先设置：新建的 AQuery 该字段为 null，直接 image() 会空指针
		new AQuery(iv).policy(AQuery.CACHE_DEFAULT).image(url, true, true, 0, defaultImage);
	}

	/** 只取缓存中的图片，未缓存时返回null */
	public static Bitmap getBitmap(Context context, String url) {
		return TextUtils.isEmpty(url) ? null : new AQuery(context).getCachedImage(url);
	}

	/** 缓存图片文件的路径，未缓存时返回null */
	public static String getBitmapLocalPath(Context context, String url) {
		File file = TextUtils.isEmpty(url) ? null : new AQuery(context).getCachedFile(url);
		return file == null ? null : file.getAbsolutePath();
	}
}
