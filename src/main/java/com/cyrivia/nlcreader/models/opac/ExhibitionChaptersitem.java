/*
 * Holds one chapter item's strings: ZhangjieTitle, title, description, image and thumbnail.
 */
package com.cyrivia.nlcreader.models.opac;

public class ExhibitionChaptersitem {
	 public String ZhangjieTitle;
	public String thumbnail;
	public String description;//描述
	public String image;
	public String title;
}
