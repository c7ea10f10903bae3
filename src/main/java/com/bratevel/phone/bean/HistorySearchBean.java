/*
 * Row holder: int id and type plus content and creation-date Strings.
 */
package com.bratevel.phone.bean;

public class HistorySearchBean {
	public int _id;
	public int type;
	public String content;
	public String createDate;
}
