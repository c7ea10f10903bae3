/*
 * Data holder for an app download entry, with an untyped items list.
 */
package com.cyrivia.nlcreader.models;

import java.util.List;

public class AppDownload1 {

	public String title;
	public String appImage;	
	public String description;	
	public String url;	
	public List items;
	public int sort;	
}
