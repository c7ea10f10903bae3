/*
 * Centralises on-disk locations and small helpers. Every path method rebuilds its string from
 * rootPath and BASE on each call, so changing either moves every path computed afterwards but none
 * already handed out. Only creatFile and downLoadImagefromUrl touch the file system; the rest
 * hash, convert dates and sizes, or build strings.
 */
package com.bratevel.phone.util;

import android.content.Context;
import android.text.TextUtils;

import com.bratevel.mobileforcamera.reader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 文件目录与常用方法。所有文件都放在 rootPath/BASE 下:
 * cache/(image, data 列表缓存), magazine/&lt;id&gt;/, book/&lt;id&gt;/, article/tw&lt;id&gt;/(图文包及解压目录), record/, apk/
 */
public class ConstantUtil {
	/** 存储卡根目录,DirectoryUtil 选择后修改 */
	public static String rootPath = SdcardUtil.getMorenPath();
	private static String BASE = "bratevel";

	public static void setBASE(String base) {
		BASE = base;
	}

	public static String getBASE() {
		return BASE;
	}

	private static String getBasePath() {
		return rootPath + File.separator + BASE;
	}

	public static String getCachePath() {
		return getBasePath() + File.separator + "cache";
	}

	private static String getDataPath() {
		// Ends with a separator, so the list-file helpers below append their file names directly.
		return getCachePath() + File.separator + "data" + File.separator;
	}

	public static String getImageFloder() {
		return getCachePath() + File.separator + "image";
	}

	public static String getImageFilePath(String url) {
		// Names cached images by the MD5 of their URL, so the same URL always maps to the same
		// file and the name contains only hex characters.
		return getImageFloder() + File.separator + getMD5(url);
	}

	/** 图文下载包 */
	public static String getArtcleFileNamePath(String twKey) {
		return getBasePath() + File.separator + "article" + File.separator + twKey + File.separator + twKey + ".zip";
	}

	/** 图文包解压目录,以分隔符结尾 */
	public static String getArtcleFileZipDir(String twKey) {
		// Because this ends with a separator, getArtcleFileMedia simply appends the name; e.g.
		// twKey tw7 and name a.jpg give .../article/tw7/content/a.jpg.
		return getBasePath() + File.separator + "article" + File.separator + twKey + File.separator + "content" + File.separator;
	}

	public static String getArtcleFileMedia(String twKey, String name) {
		return getArtcleFileZipDir(twKey) + name;
	}

	public static String getMagFileNamePath(String id) {
		return getBasePath() + File.separator + "magazine" + File.separator + id + File.separator + id + ".pdf";
	}

	public static String getBookFileNamePath(String id) {
		return getBasePath() + File.separator + "book" + File.separator + id + File.separator + id + ".pdf";
	}

	/** 旧版本保存的离线列表 */
	public static String getOldOfflinePath() {
		return getBasePath() + File.separator + "offline.list";
	}

	public static String getApkDownloadPath(String url) {
		return getBasePath() + File.separator + "apk" + File.separator + getMD5(url) + ".apk";
	}

	public static String getArticleReadRecord() {
		return getBasePath() + File.separator + "record" + File.separator + "article.record";
	}

	public static String getRecordByMap(String id) {
		return getBasePath() + File.separator + "record" + File.separator + id + ".map";
	}

	public static String getRecommendPath(String type) {
		return getDataPath() + "recommend_" + type + ".list";
	}

	public static String getMagCategoryFilePath() {
		return getDataPath() + "mag_category.list";
	}

	public static String getBookCategoryFilePath() {
		return getDataPath() + "book_category.list";
	}

	public static String getArticleBean() {
		return getDataPath() + "article.list";
	}

	public static String getArticleBeansBuyMagId(String magId) {
		return getDataPath() + "article_" + magId + ".list";
	}

	public static String getArticleDetail(String articleId) {
		return getDataPath() + "article_des_" + articleId;
	}

	public static String getOverdueMagzineDes(String brandId) {
		return getDataPath() + "overdue_" + brandId + ".list";
	}

	public static String getMagList(String key) {
		return getDataPath() + "mag_" + key + ".list";
	}

	public static String getBookList(String key) {
		return getDataPath() + "book_" + key + ".list";
	}

	public static String getOrderFilePath(String pay) {
		return getDataPath() + "order_" + pay + ".list";
	}

	public static String getBuyedPath(String userId) {
		return getDataPath() + "buyed_" + userId + ".list";
	}

	public static String getFollowPath(String userId) {
		return getDataPath() + "follow_" + userId + ".list";
	}

	public static String getFavPath(String userId) {
		return getDataPath() + "fav_" + userId + ".list";
	}

	/** 32位小写 MD5 */
	public static String getMD5(String val) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(val.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				// Masking with 0xff gives the unsigned byte and %02x pads it to two digits, so
				// byte 10 becomes 0a and byte -1 becomes ff; a null val throws inside the try and
				// returns the empty string.
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** 正文中图片的 DOM id */
	public static String getIdByUrl(String url) {
		return getMD5(url);
	}

	/** 秒 */
	public static long getTimestamp() {
		return System.currentTimeMillis() / 1000L;
	}

	public static boolean needLogin(Context ctx) {
		// A null or empty stored user id both count as logged out.
		return TextUtils.isEmpty(PreferencesUtil.getUserId(ctx));
	}

	/** 日期(秒、毫秒或 yyyy-MM-dd[ HH:mm[:ss]])转毫秒,不能识别时返回 -1 */
	private static long toMillis(String date) {
		if (TextUtils.isEmpty(date)) return -1;
		date = date.trim();
		// All-digit text counts as epoch time: up to 10 digits is read as seconds and multiplied
		// by 1000, longer as milliseconds, so 500 becomes 500000 ms.
		if (date.matches("\\d+")) {
			long t = Long.parseLong(date);
			return date.length() <= 10 ? t * 1000L : t;
		}
		// Longest pattern first: parse reads only a prefix, so trying yyyy-MM-dd first would
		// accept a full timestamp and drop its time of day.
		String[] ps = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String p : ps) {
			try {
				return new SimpleDateFormat(p, Locale.CHINA).parse(date).getTime();
			} catch (Exception e) {
			}
		}
		return -1;
	}

	/** 生成长整型时间(毫秒文本) */
	public static String converTime(String date) {
		long t = toMillis(date);
		// Unrecognised or empty input falls back to the current time, so this never returns -1.
		return (t < 0 ? System.currentTimeMillis() : t) + "";
	}

	/** date 已经过期 */
	public static boolean overdue(String date) {
		long t = toMillis(date);
		// Unrecognised input gives -1 and so never counts as expired.
		return t >= 0 && t < System.currentTimeMillis();
	}

	public static int convertpxTodip(Context context, int pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds: 45 px at density 2 gives 22.5 + 0.5 = 23.
		return (int) (pxValue / scale + 0.5f);
	}

	/** 创建文件所在的目录 */
	public static void creatFile(String filePath) {
		File parent = new File(filePath).getParentFile();
		// Only the parent directories are made; the file itself is not created.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	/** 下载图片到 path,成功返回 true */
	public static boolean downLoadImagefromUrl(String url, String path) {
		if (TextUtils.isEmpty(url)) return false;
		creatFile(path);
		// Data goes to a .tmp sibling and is renamed only after a full read, so path never holds a
		// partial image.
		File tmp = new File(path + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The call blocks for up to 10 s to connect and 20 s per read, so run it off the main
			// thread.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any non-200 status returns before the temporary file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return tmp.renameTo(new File(path));
		} catch (Exception e) {
			// Any exception, including one during the read, deletes the partial .tmp file.
			tmp.delete();
			return false;
		} finally {
			if (out != null) try { out.close(); } catch (Exception ignored) { }
			if (in != null) try { in.close(); } catch (Exception ignored) { }
			if (conn != null) conn.disconnect();
		}
	}

	public static int getCommonColor(Context context) {
		return context.getResources().getColor(R.color.common_red_color);
	}
}
