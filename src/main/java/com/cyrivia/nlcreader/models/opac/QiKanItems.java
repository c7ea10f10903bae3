package com.cyrivia.nlcreader.models.opac;

/**
 * userTypes is one String, not a list; no splitting happens here.
 */
public class QiKanItems {
	public String title;
    public String url;
    public String imageUrl;
    public String userTypes;
}
