/*
 * Holds thirteen public String fields and no behaviour; even price and the date fields are text,
 * not numbers.
 */
package com.bratevel.phone.bean;

public class InfoEntrySubBean {
	public String issueType;
	public String bookId;
	public String brandId;
	public String magazineId;
	public String title;
	public String issue;
	public String thumbnail_small;
	public String thumbnail;
	public String pubDate;
	public String price;
	public String press_id;
	public String favDate;
	public String orderContent;
}
