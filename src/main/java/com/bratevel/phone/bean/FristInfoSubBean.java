/*
 * Holder pairing a status and error text with ListItemSubBean entries.
 */
package com.bratevel.phone.bean;

import java.util.List;

public class FristInfoSubBean {
	public int status;
	public String error;
	public List<ListItemSubBean> ibLists;
}
