/*
 * Pairs a list of ViewFlowInfo entries with their total result count.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class TopViewFlowInfo{

	public List<ViewFlowInfo> items;
	public int totalResult;
}
