/*
 * Hot search word with untyped items, sort order and update time.
 */
package com.cyrivia.nlcreader.models;

import java.util.Date;
import java.util.List;

public class HotSearch {
	public String searchWord;
	public List items;
	public int sort;
	public Date updateTime;
}
