/*
 * Holds one library entry as a name and a url string.
 */
package com.cyrivia.nlcreader.models.opac;

public class OlccLibrary {

	public String name;
    public String url;
}
