/*
 * Public-field data holder for a borrowed book, with bibliographic text, sub-library, due date and
 * hour, current fine, an int item status and loan date.
 */
package com.cyrivia.nlcreader.models.reader;

import java.util.Date;

/**
 * 借阅的图书
 * 
 */
public class BorrowBook {

	public String barcode;
	public String title;
	public String author;
	public String pubhouse;
	public String year;
	public String z30_call_no;
	public String sub_library;
	public String sub_library_desc;
	public Date due_date;
	public String due_hour;

	public String xxx_tag;
	public String cuihuan;// Y可以催还
	public String current_fine;
	public int z36_item_status;

	public Date loan_date;

}
