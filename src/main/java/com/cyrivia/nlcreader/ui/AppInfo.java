/*
 * Plain data holder for an app's name, version code, version name, package name and icon, with
 * public fields and no behaviour.
 */
package com.cyrivia.nlcreader.ui;

import android.graphics.drawable.Drawable;

public class AppInfo {

	/**
	 * 软件名称
	 */
	public String appName;

	/**
	 * 软件版本号
	 */
	public int versionCode;

	/**
	 * 软件版本名称
	 */
	public String versionName;

	/**
	 * 软件包名称
	 */
	public String packageName;

	/**
	 * 软件图标
	 */
	public Drawable appIcon;

}
