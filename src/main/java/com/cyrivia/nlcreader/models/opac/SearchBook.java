/*
 * Holds chap_name, chap_file and book_name strings with a numeric id.
 */
package com.cyrivia.nlcreader.models.opac;

public class SearchBook{

	public String chap_name;
	public String chap_file;
	public String book_name;
	public long id;
}
