/*
 * Wraps a list of Exhibition entries; totalResult here is a String, not an int.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class ExhibitionItems {

	public String lastUpdateTime;
	public String totalResult;
	public List<Exhibition> items;
}
