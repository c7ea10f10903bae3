/*
 * Title, cardtype, int type and double price as public fields.
 */
package com.bratevel.phone.bean;

public class PaymentBean {
	public String title;
	public String cardtype;
	public int type;
	public double price;
}
