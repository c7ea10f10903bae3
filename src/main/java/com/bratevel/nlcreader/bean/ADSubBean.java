/*
 * Plain data holder for one advertisement entry, with separate phone and pad pictures and a link.
 */
package com.bratevel.nlcreader.bean;

/**
 * 广告实体类
 * 
 * 
 */
public class ADSubBean {
	public String id;
	public String sort_order;
	public String name;
	public String phone_pic;
	public String pad_pic;
	public String link;
}
