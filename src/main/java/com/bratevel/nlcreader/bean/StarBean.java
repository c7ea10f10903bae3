/*
 * Plain data holder for a collected item: id, title, cover, total and type strings.
 */
package com.bratevel.nlcreader.bean;

/**
 * 收藏实体类
 * 
 * 
 */
public class StarBean {
	public String id;
	public String title_proper;
	public String front_cover;
	public String diversity_total;
	public String type;

}
