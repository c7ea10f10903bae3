/*
 * Plain data holder for a category, with picture names and an int drawable id.
 */
package com.bratevel.nlcreader.bean;

/**
 * 分类实体类
 * 
 * 
 */
public class SortSubBean {
	public String id;
	public String sortName;
	public String sortPic;
	public String sortOrder;
	public String coverPic;
	public int drawableId;
}
