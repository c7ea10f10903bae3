package com.cyrivia.nlcreader.models;

/**
 * Periodical entry: title and link.
 */
public class Qikan {
    public String title;
    public String url;
}
