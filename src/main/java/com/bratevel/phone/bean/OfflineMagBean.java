/*
 * Holder pairing a status and error text with one OfflineMagSubBean.
 */
package com.bratevel.phone.bean;

public class OfflineMagBean {
	public int status;
	public String error;
	public OfflineMagSubBean omsbean;
}
