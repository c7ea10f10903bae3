/*
 * Holds one download entry reduced to a numeric id and a title.
 */
package com.cyrivia.nlcreader.models.opac;

public class DownLoaditems {
	 public long id;
	 public String title;

}
