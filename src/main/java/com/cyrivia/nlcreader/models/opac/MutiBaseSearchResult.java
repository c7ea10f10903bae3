/*
 * Pairs a base string with one Find object held in f.
 */
package com.cyrivia.nlcreader.models.opac;

public class MutiBaseSearchResult {

	public String base;
    public Find f;
}
