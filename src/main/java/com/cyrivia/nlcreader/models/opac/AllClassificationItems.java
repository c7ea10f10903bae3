/*
 * Wraps a list of AllClassification entries with a total count and an update-time string.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class AllClassificationItems {
	public String lastUpdateTime;
    public int totalResult;
    public List<AllClassification> items;
}
