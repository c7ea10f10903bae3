/*
 * Same shape as ListItemMediaBean, but with des in place of id.
 */
package com.bratevel.phone.bean;

public class Media {
	public int w;
	public int h;
	public int action;
	public int type;
	public String des;
	public String mUrl;
	public String target;
	public String url;
}
