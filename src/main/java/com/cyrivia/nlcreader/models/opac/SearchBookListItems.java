/*
 * Pairs a list of BookManagerTop entries with their total result count.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class SearchBookListItems {
	public List<BookManagerTop> items;
	public int totalResult;

}
