/*
 * Holds one catalogue record as public fields with matching getters and setters, so code may use
 * either form.
 */
package com.cyrivia.nlcreader.util;

/**
 * 检索到的一条书目（当前查看的记录，也是本地“我的收藏”表的记录）。
 */
public class CollectMessage {
	/**
	 * id has a getter but no setter; it can be written only through the public field.
	 */
	public int id;
	public String book_name;
	public String book_author;
	public String book_publishHouse;
	public String book_isbn;
	public String book_description;
	/**
	 * base and docNum are plain strings kept as given; nothing here checks them or links them to
	 * each other.
	 */
	public String base;
	public String docNum;

	public int getId() {
		return id;
	}

	public String getBook_name() {
		return book_name;
	}

	public void setBook_name(String book_name) {
		this.book_name = book_name;
	}

	public String getBook_author() {
		return book_author;
	}

	public void setBook_author(String book_author) {
		this.book_author = book_author;
	}

	public String getBook_publishHouse() {
		return book_publishHouse;
	}

	public void setBook_publishHouse(String book_publishHouse) {
		this.book_publishHouse = book_publishHouse;
	}

	public String getBook_isbn() {
		return book_isbn;
	}

	public void setBook_isbn(String book_isbn) {
		this.book_isbn = book_isbn;
	}

	public String getBook_description() {
		return book_description;
	}

	public void setBook_description(String book_description) {
		this.book_description = book_description;
	}

	public String getBase() {
		return base;
	}

	public void setBase(String base) {
		this.base = base;
	}

	public String getDocNum() {
		return docNum;
	}

	public void setDocNum(String docNum) {
		this.docNum = docNum;
	}
}
