/*
 * Hot search word with untyped items, without sort or time.
 */
package com.cyrivia.nlcreader.models;

import java.util.List;

public class HotSearch1 {
	public String searchWord;
	public List items;
}
