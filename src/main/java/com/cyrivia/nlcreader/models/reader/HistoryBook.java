/*
 * Public-field data holder for a past loan, with z13_ bibliographic fields, call number,
 * sub-library, and return and due dates each paired with an hour string.
 */
package com.cyrivia.nlcreader.models.reader;

import java.util.Date;

/**
 * 历史借阅的图书
 */
public class HistoryBook {

	public String z13_author;
	public String z13_title;
	public String z13_isbn_issn;
	public String z13_publisher;
	public int z13_year;
	public String call_no;
	public String sub_library;
	public Date returned_date;
	public String returned_hour;
	public String doc_number;
	public Date due_date;
	public String due_hour;

}
