/*
 * Holds the server endpoint urls as constants. Each one is the same base host followed by a query
 * string with m=Index and g=Home. Only the a parameter differs, and it picks the action, such as
 * getadvertlist or adduserlogin.
 */
package com.bratevel.nlcreader.constant;

/**
 * 
 * URL管理类
 * 
 * 
 */

public class URLUtils {
	/**
	 * Every endpoint below is built from this host, so changing it moves all of them together. It
	 * ends in a slash so the query string can follow directly.
	 */
	private static final String BASE_HOST_URL = "http://203.0.113.10/";
	/**
	 * 广告URL
	 */
	public static final String AD_URL = BASE_HOST_URL
			+ "?m=Index&a=getadvertlist&g=Home";
	/**
	 * 图书分类URL
	 */
	public static final String SORT_URL = BASE_HOST_URL
			+ "?m=Index&a=getsortlist&g=Home";
	/**
	 * 获取图书列表
	 */
	public static final String BOOK_URL = BASE_HOST_URL
			+ "?m=Index&a=gettslist&g=Home";
	/**
	 * 获取热门图书
	 */
	public static final String HOT_BOOK_URL = BASE_HOST_URL
			+ "?m=Index&a=gethottslist&g=Home";
	/**
	 * 获取图书详情
	 */
	public static final String BOOK_DETAIL_URL = BASE_HOST_URL
			+ "?m=Index&a=gettsdetail&g=Home";
	/**
	 * 音频列表
	 */
	public static final String AUDIO_URL = BASE_HOST_URL
			+ "?m=Index&a=getaudiolist&g=Home";
	/**
	 * 記錄設備
	 */
	public static final String EQUMENT_URL = BASE_HOST_URL
			+ "?m=Index&a=addequipment&g=Home";
	/**
	 * 收藏記錄
	 */
	public static final String STAR_URL = BASE_HOST_URL
			+ "?m=Index&a=getusercollect&g=Home";
	/**
	 * 取消收藏記錄
	 */
	public static final String CANCEL_STAR_URL = BASE_HOST_URL
			+ "?m=Index&a=cancelusercollect&g=Home";
	/**
	 * 获取下载地址
	 */
	public static final String DOWN_URI_URL = BASE_HOST_URL
			+ "?m=Index&a=getaudiodown&g=Home";

	/**
	 * 访问日志
	 */
	public static final String COUNT_URL = BASE_HOST_URL
			+ "?m=Index&a=adduserrecord&g=Home";

	/**
	 * 用户登录
	 */
	public static final String LOGIN_URL = BASE_HOST_URL
			+ "?m=Index&a=adduserlogin&g=Home";
}
