/*
 * Plain data holder with public fields and no behaviour; unset fields default to null or zero.
 */
package com.bratevel.phone.bean;

public class AdBean {
	public int type;
	public int action;
	public String url;
	public String target;
}
