/*
 * Wraps a list of BookManagerTop entries with a total count and an update-time string.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class BookManagerTopItems {
	public String lastUpdateTime;
	public int totalResult;
	public List<BookManagerTop> items;

}
