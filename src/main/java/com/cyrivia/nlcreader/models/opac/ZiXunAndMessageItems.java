/*
 * Pairs a list of ZiXunAndMessage entries with a desc string.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class ZiXunAndMessageItems{

	public List<ZiXunAndMessage> items;
	public String desc;

}
