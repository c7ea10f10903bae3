/*
 * Extends Result with a list of PresentRecord entries that starts as an empty ArrayList.
 */
package com.cyrivia.nlcreader.models.opac;

import com.cyrivia.nlcreader.models.Result;

import java.util.ArrayList;
import java.util.List;

public class Present extends Result {

	public List<PresentRecord> records = new ArrayList<PresentRecord>();

}
