/*
 * Holder pairing a status and error text with a CategorySubBean list.
 */
package com.bratevel.phone.bean;

import java.util.List;

public class CategoryBean {
	public int status;
	public String error;
	public List<CategorySubBean> cgLists;
}
