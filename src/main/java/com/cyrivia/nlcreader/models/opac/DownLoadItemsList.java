/*
 * Pairs a list of DownLoaditems entries with their total result count.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class DownLoadItemsList {

	 public int totalResult;
	 public List<DownLoaditems> items;

}
