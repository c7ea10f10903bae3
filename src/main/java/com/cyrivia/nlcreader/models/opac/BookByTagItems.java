/*
 * Pairs a list of BookByTag entries with their total result count.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class BookByTagItems {
	public List<BookByTag> items;
	public int totalResult;
}
