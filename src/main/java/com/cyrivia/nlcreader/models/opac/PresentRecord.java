/*
 * Holds one brief record from a result list. Its String fields start as "", except ora_title and
 * ora_isbn, which start null; collectLocList starts as an empty list.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.ArrayList;
import java.util.List;

public class PresentRecord {

	// 分类属性

	public String base = "";
	public String doc_number = "";

	// 题名
	public String title = "";
	// 作者
	public String author = "";
	// 图文类型
	public String type = "";
	// 出版社
	public String publishHouse = "";
	// 出版年
	public String publishYear = "";
    public String ora_title;
	// 馆藏地
	public List<String> collectLocList = new ArrayList<String>();
	public String ora_isbn;

	/**
	 * Joins doc_number, base, author, title, type and publishYear, leaving a trailing ", " after
	 * the last field.
	 */
	@Override
	public String toString() {
		return doc_number + ", " + base + ", " + author + ", " + title + ", "
				+ type + ", " + publishYear + ", ";
	}

}
