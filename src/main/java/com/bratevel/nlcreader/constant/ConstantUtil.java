/*
 * Builds the storage paths the app uses and holds helpers for hashing, copying files, converting
 * dp and handling time. All paths start from the external storage root plus NLCReader. Cached
 * lists, details and images go under its data folder. Audio goes under its file folder, with one
 * subfolder per book id. Image and temp file names come from getMD5, so any string maps to a fixed
 * 32-character hex name.
 */
package com.bratevel.nlcreader.constant;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用常量类
 * 
 * 
 */
public class ConstantUtil {
	/**
	 * 应用根目录名
	 */
	private static String BASE = "NLCReader";
	/**
	 * 临时文件夹名
	 */
	private static String TEMP_FILE = "temp";
	/**
	 * 图片缓存文件夹名
	 */
	private static String TMP_PIC = "image";
	/**
	 * 文件夹
	 */
	private static String TMP_FILE = "cache";
	/**
	 * 音频缓存文件夹
	 */
	private static String TMP_AUDIO = "file";
	/**
	 * 数据缓存文件夹名
	 */
	private static String TMP_DATA = "data";
	/**
	 * 广告文件
	 */
	private static String AD = "ad.list";
	/**
	 * 分类文件
	 */
	private static String SORT = "sort.list";
	/**
	 * 图书文件
	 */
	private static String BOOK = "book.list";
	/**
	 * 热门文件
	 */
	private static String HOT_BOOK = "hotbook.list";
	private static String AUDIO_LIST = "_audio.list";
	private static String AUDIO = "file_";
	private static String AUDIOHIGH = "fileH_";
	private static String DETAIL = "des";
	private static String FAV = "fav.list";
	private static String FOLLOW = "follow.list";
	/**
	 * 数据库路径
	 */
	private static String DBPATH = "database";
	/***
	 * 收藏数量
	 */
	public static String COUNT_STAR = "collect";
	/***
	 * 下载数量
	 */
	public static String COUNT_DOWNLOAD = "download";
	/***
	 * 播放量
	 */
	public static String COUNT_PLAY = "play";
	/***
	 * 分享量
	 */
	public static String COUNT_SHARE = "share";
	/***
	 * 点赞量
	 */
	public static String COUNT_LIKE = "like";
	/**
	 * These are the preference keys ConfigManager reads and writes. Changing a value leaves
	 * anything stored under the old key unread.
	 */
	public static String AUDIO_QUALITY = "quality";
	public static String WIFI_ONLY = "wifi";
	public static String CONTINUE = "continue";
	public static String USE = "first_use";
	public static String LOGINED = "is_login";

	public static String getBase() {
		return BASE;
	}

	/**
	 * 应用根目录路径
	 *
	 * @return
	 */
	public static String getBasePath() {
		// Example: with storage root /sdcard this yields /sdcard/NLCReader, and every other path
		// method builds on it.
		return getSdcardPath() + File.separator + BASE;
	}

	/**
	 * 取得存放下载文件 文件的目录
	 *
	 * @return
	 */
	public static String getImageFilePath(String fileName) {
		// The name is the MD5 hex of fileName, so the same name always maps to the same
		// 32-character file whatever characters it holds.
		return getImageFloder() + File.separator + getMD5(fileName);
	}

	/**
	 * 取得存放下载文件 文件的目录
	 *
	 * @return
	 */
	public static String getImageFilePathByUrl(String url) {
		// Only the last url segment is kept as the name, so two urls ending in the same segment
		// share one file.
		return getImageFloder() + File.separator + getFileNameByUrl(url);
	}

	/**
	 * 取得存放下载缓存 文件的目录
	 *
	 * @return
	 */
	public static String getCachePath() {
		return getBasePath() + File.separator + TMP_DATA;
	}

	/**
	 * 取得存放下载临时文件 文件的目录
	 *
	 * @return
	 */
	public static String getTempFilePath(String fileName) {
		return getCachePath() + File.separator + TEMP_FILE + File.separator
				+ getMD5(fileName);
	}

	/**
	 * 取得存放下载临时文件 文件的目录
	 *
	 * @return
	 */
	public static String getTempPath() {
		return getCachePath() + File.separator + TEMP_FILE;
	}

	// 存放图片
	public static String getImageFloder() {
		return getCachePath() + File.separator + TMP_PIC;
	}

	// 存放广告数据
	public static String getADFilePath() {
		return getCachePath() + File.separator + AD;
	}

	// 存放分类数据
	public static String getSortFilePath() {
		return getCachePath() + File.separator + SORT;
	}

	// 存放图书數據
	public static String getBookFilePath() {
		return getCachePath() + File.separator + BOOK;
	}

	// 存放图书數據
	public static String getBookFilePath(int type) {
		return getCachePath() + File.separator + type + "_" + BOOK;
	}

	// 存放热门图书數據
	public static String getHoTBookFilePath() {
		return getCachePath() + File.separator + HOT_BOOK;
	}

	// 存放图书詳情數據
	public static String getBookDetailPath(int type) {
		return getCachePath() + File.separator + type + "_" + DETAIL;
	}

	// 存放音频列表数据
	public static String getAudioListPath(String bookId) {
		// The book id is joined to _audio.list with no separator, e.g. id 12 gives
		// <base>/data/12_audio.list.
		return getCachePath() + File.separator + bookId + AUDIO_LIST;
	}

	public static String getAudioFilePath(String bookId, String chapterId) {
		// Example: book 12, chapter 5 gives <base>/file/12/file_5. The high-quality variant
		// differs only in its fileH_ prefix, so both qualities sit side by side in the book
		// folder.
		return getBasePath() + File.separator + TMP_AUDIO + File.separator
				+ bookId + File.separator + AUDIO + chapterId;
	}

	public static String getHighAudioFilePath(String bookId, String chapterId) {
		return getBasePath() + File.separator + TMP_AUDIO + File.separator
				+ bookId + File.separator + AUDIOHIGH + chapterId;
	}

	public static String getAudioBookFilePath(String bookId) {
		return getBasePath() + File.separator + TMP_AUDIO + File.separator
				+ bookId;
	}

	/**
	 * 根据url得到文件名
	 *
	 * @param url
	 * @return
	 */
	public static String getFileNameByUrl(String url) {
		// With no slash, lastIndexOf gives -1 and substring(0) returns the whole string. A url
		// ending in a slash returns an empty name.
		int start = url.lastIndexOf("/");
		return url.substring(start + 1);
	}

	/**
	 * 获取SD卡根目录路径
	 *
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 创建文件所在的目录
	 *
	 * @param filePath
	 */
	public static void creatFile(String filePath) {
		File file = new File(filePath);
		// Only the parent directories are made, not the file itself. A path with no slash gives
		// start -1, and substring then throws.
		if (!file.exists()) {
			int start = filePath.lastIndexOf("/");
			String tempFilepath = filePath.substring(0, start);
			file = new File(tempFilepath);
			file.mkdirs();
		}
	}

	public static String getMD5(String val) {
		String md5String = "";
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// The UTF-8 bytes of the string feed the digest.
			byte[] byteArray = val.getBytes("UTF-8");
			byte[] md5Bytes = md5.digest(byteArray);
			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < md5Bytes.length; i++) {
				// Masking with 0xff turns the signed byte into 0..255, e.g. -1 becomes 255,
				// written ff. Values under 16 get a leading zero (10 becomes 0a), so each byte is
				// exactly two digits.
				int val1 = md5Bytes[i] & 0xff;
				if (val1 < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val1));
			}
			md5String = hexValue.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return md5String;
	}

	/**
	 * Returns 0 on success and -1 if any step throws. The value is not a byte count.
	 */
	public static int copyFile(String sdir, String tdir) {
		int byteread = 0;
		creatFile(tdir);
		InputStream fis = null;
		OutputStream fos = null;
		try {
			fis = new FileInputStream(sdir);
			fos = new FileOutputStream(tdir);
			byte[] buf = new byte[1024];
			int c = 0;
			while ((c = fis.read(buf)) > 0) {
				fos.write(buf, 0, c);
			}
			fis.close();
			fos.close();
		} catch (Exception e) {
			byteread = -1;
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (Exception e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}
		return byteread;
	}

	// dp 转换为 px
	public static int convertdipTopx(Context context, int dipValue) {
		// 获取当前手机的像素密度（1个dp对应几个px）
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding half in the direction of the sign before the truncating cast rounds halves away
		// from zero. For example, 3 dp at density 1.5 gives 4.5+0.5 = 5, and -3 gives -4.5-0.5 =
		// -5.
		int i = dipValue >= 0 ? 1 : -1;
		return (int) (dipValue * scale + i * 0.5f);// 四舍五入取整
	}

	// 获取以秒为单位的时间戳
	public static long getTimestamp() {
		long timestamp = System.currentTimeMillis() / 1000L;
		return timestamp;
	}

	/**
	 * 生成长整型时间
	 */
	public static String converTime(String strTime) {
		String aa;
		try {

			// The unquoted non-ASCII text and +0800 are matched literally, not parsed as a zone,
			// so the device's default time zone applies. The English locale is needed to read the
			// day and month names.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"EEE MMM dd HH:mm:ss 格林尼治标准时间+0800 yyyy",
					Locale.ENGLISH);
			Date date = null;
			date = sdf.parse(strTime);
			aa = date.getTime() + "";
		} catch (Exception e) {
			e.printStackTrace();
			// On any parse failure the current time in milliseconds is returned instead, so the
			// result is never empty.
			aa = System.currentTimeMillis() + "";
		}
		return aa;

	}
}
