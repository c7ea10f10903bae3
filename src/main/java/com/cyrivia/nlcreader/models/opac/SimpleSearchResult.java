/*
 * Pairs a code string with a list of MutiBaseSearchResult entries.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class SimpleSearchResult {

	public List<MutiBaseSearchResult> results;
	public String code;
}
