/*
 * Carries a code string and a list of Records entries.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class SearchByIsbn {
	    public String code;
	    public List<Records> records;
}
