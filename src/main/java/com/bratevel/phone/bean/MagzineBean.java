/*
 * Holder pairing a status and error text with one MagzineSubBean.
 */
package com.bratevel.phone.bean;

public class MagzineBean {
	public int status;
	public String error;
	public MagzineSubBean msb;
}
