/*
 * Holds one configuration entry: a code, a url, a title and two image strings.
 */
package com.cyrivia.nlcreader.models.opac;

public class AppHomeConfigItems {

	 public String code;
	 public String url;
	 public String title;
	 public String func_image;
	 public String pad_func_image;
}
