/*
 * Home-screen entry as received: numeric code, title, images for phone and pad, sort order, link
 * and update date.
 */
package com.cyrivia.nlcreader.models;

import java.util.Date;

public class AppHomeConfig {
	/**
	 * A key name and string function codes; the code field below is an int, so these strings are
	 * never stored in it directly.
	 */
	public static final String apphome_code = "apphome_code";
	public static final String apphome_code_read = "read";
	public static final String apphome_code_consulting = "consulting";
	public static final String apphome_code_downloading = "downloading";
	public static final String apphome_code_mynlc = "mynlc";
	public static final String apphome_code_search = "search";
	public static final String apphome_code_exhibition = "exhibition";
	public static final String apphome_code_video = "video";
	public static final String apphome_code_url = "url";
	public static final String apphome_code_news = "news";
	
	public int code;
	public String title;
	public String func_image;
	public String pad_func_image;
	public int sort;
	public String url;
	public Date updateDate;
}
