/*
 * Holder pairing a status and error text with one BookSubBean.
 */
package com.bratevel.phone.bean;

public class BookBean {
	public int status;
	public String error;
	public BookSubBean bsb;
}
