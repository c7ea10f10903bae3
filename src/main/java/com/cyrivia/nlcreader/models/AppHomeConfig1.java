/*
 * Home-screen entry fields without the update date or code constants.
 */
package com.cyrivia.nlcreader.models;

public class AppHomeConfig1 {

	public int code;
	public String title;
	public String func_image;
	public String pad_func_image;
	public int sort;
	public String url;
}
