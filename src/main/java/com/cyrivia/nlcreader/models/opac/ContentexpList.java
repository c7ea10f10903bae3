/*
 * Holds one list entry: a numeric id, a title, and time and source strings.
 */
package com.cyrivia.nlcreader.models.opac;

public class ContentexpList {


	public long id;
	public String title;
	public String time;
	public String source;
}
