/*
 * Wraps a list of Chapters entries with a total count and an update-time string.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class ExhibitionChapters {
	 public String lastUpdateTime;
	 public int totalResult;
	 public List<Chapters> items;

}
