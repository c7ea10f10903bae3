package com.cyrivia.nlcreader.models.opac;

/**
 * 分类下的图书。
 */
public class BookByTag {
	public long id;
	public String title;
	public String description;
	public String thumbImage;
	public String coverImage;
	public String creator;
	public String publisher;
	public String isbn;
	public String score;
}
