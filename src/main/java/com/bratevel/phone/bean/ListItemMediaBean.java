/*
 * Holds int h, w, type and action plus four String fields.
 */
package com.bratevel.phone.bean;

public class ListItemMediaBean {
	public int h;
	public int w;
	public int type;
	public int action;
	public String id;
	public String url;
	public String mUrl;
	public String target;
}
