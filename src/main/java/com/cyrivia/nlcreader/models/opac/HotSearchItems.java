/*
 * Wraps a list of SearcWord entries with a total count and an update-time string.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class HotSearchItems {

	 public String lastUpdateTime;
	 public int totalResult;
	 public List<SearcWord> items;

}
