/*
 * Wraps a list of SearchBook entries with a total count and an update-time string.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class SearchBookItems{

	public List<SearchBook> items;
	public int totalResult;
	public String lastUpdateTime;
}
