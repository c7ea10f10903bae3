/*
 * Holder pairing a status, error text and next URL with OrderSubBean items.
 */
package com.bratevel.phone.bean;

import java.util.List;

public class OrderBean {
	public int status;
	public String error;
	public String nexturl;
	public List<OrderSubBean> obLists;
}
