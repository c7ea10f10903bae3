/*
 * Status, error text, next URL and an InfoEntrySubBean list; public fields.
 */
package com.bratevel.phone.bean;

import java.util.List;

public class InfoEntryBean {
	public int status;
	public String error;
	public String nexturl;
	public List<InfoEntrySubBean> ibLists;
}
