/*
 * Wraps a list of AppHomeConfigItems entries with a total count and an update-time string.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class AppHomeConfigItemslist {
	 public String lastUpdateTime;
	 public int totalResult;
	 public List<AppHomeConfigItems> items;

}
