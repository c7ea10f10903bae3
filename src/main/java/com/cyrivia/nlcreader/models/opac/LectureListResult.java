/*
 * Wraps a list of LectureList entries with a total count and an update-time string.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class LectureListResult {
	 public String lastUpdateTime;
	 public int totalResult;
	 public List<LectureList> items;
	    
	    
}
