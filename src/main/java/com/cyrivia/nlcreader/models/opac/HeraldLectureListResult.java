/*
 * Wraps a list of HeraldLectureList entries with a total count and an update-time string.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class HeraldLectureListResult {

	 public String lastUpdateTime;
	 public int totalResult;
	 public List<HeraldLectureList> items;
	    
	    
}
