/*
 * One downloadable app from the server, also stored locally. packageName allows matching against
 * installed apps, and type selects the action.
 */
package com.cyrivia.nlcreader.models.opac;

/**
 * 可下载的应用；type 为 "download"（下载安装包）或 "link"（打开链接）。也是本地已下载表的记录，nativePath 为下载到本机的文件。
 */
public class AppDownLoadItems {
	public long id;
	public String title;
	public String description;
	public String appImage;
	public String type;
	public String url;
	public String packageName;
	/**
	 * Local-only field, filled in by the app, not by the server.
	 */
	public String nativePath;

	public String getNativePath() {
		return nativePath;
	}

	public void setNativePath(String nativePath) {
		this.nativePath = nativePath;
	}
}
