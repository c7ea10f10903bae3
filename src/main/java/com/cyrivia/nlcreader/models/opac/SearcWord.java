/*
 * Holds a single searchWord string.
 */
package com.cyrivia.nlcreader.models.opac;

public class SearcWord {

	public String searchWord;
}
