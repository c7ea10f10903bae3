/*
 * Plain Gson model for a book.
 */
package com.cyrivia.nlcreader.models.opac;

/**
 * 图书（推荐、排行、搜索结果），也是本地收藏表的记录。userTypes 为可阅读的用户级别，逗号分隔，"00" 为所有人。
 */
public class BookManagerTop {
	public long id;
	public String title;
	public String description;
	public String thumbImage;
	public String coverImage;
	public String creator;
	public String publisher;
	public String isbn;
	/**
	 * Kept as a String, exactly as the server sends it.
	 */
	public String score;
	/**
	 * Parsing this list is up to the caller; e.g. "00" alone admits everyone.
	 */
	public String userTypes;

	public String getTitle() {
		return title;
	}

	public String getScore() {
		return score;
	}
}
