/*
 * Wraps a list of AppDownLoadItems entries with a total count and an update-time string.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class AppDownLoadItemsList {
	 public String lastUpdateTime;
	 public int totalResult;
	 public List<AppDownLoadItems> items;

}
