/*
 * Wraps a list of ExhibitionChaptersitem entries with a total count and an update-time string.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class ExhibitionChaptersitems {

	 public String lastUpdateTime;
	 public int totalResult;
	 public List<ExhibitionChaptersitem> items;
}
