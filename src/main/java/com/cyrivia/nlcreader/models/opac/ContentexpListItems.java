/*
 * Pairs a list of ContentexpList entries with their total result count.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class ContentexpListItems {
	public int totalResult;
	public List<ContentexpList> items;

}
