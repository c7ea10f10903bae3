/*
 * Five public String fields and no behaviour; unset ones stay null.
 */
package com.bratevel.phone.bean;

public class CategorySubBean {
	public String categoryId;
	public String thumbnail;
	public String title;
	public String des1;
	public String titleEn;
}
