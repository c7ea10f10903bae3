/*
 * Holds one entry: title, type and value strings and an integer sort.
 */
package com.cyrivia.nlcreader.models.opac;

public class ZiXunAndMessage{

	public String title;
	public String type;
	public int sort;
	public String value;
}
