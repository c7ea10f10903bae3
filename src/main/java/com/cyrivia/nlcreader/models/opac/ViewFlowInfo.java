/*
 * Holds one entry's code, image and url strings.
 */
package com.cyrivia.nlcreader.models.opac;

public class ViewFlowInfo{
	
    public String code;
    public String image;
    public String url;
}
