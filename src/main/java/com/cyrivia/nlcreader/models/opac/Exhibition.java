/*
 * Holds one exhibition entry as public fields with a getter and setter for each. Each String
 * getter returns "" in place of its field whenever ActivityUtil.isEmpty reports that field empty,
 * and returns the stored value otherwise. The setters store values unchanged, so code that reads
 * the public fields directly can still see values that the getters would replace with "".
 * itemCount and id are plain longs that the getters and setters pass through untouched.
 */
package com.cyrivia.nlcreader.models.opac;

import com.cyrivia.nlcreader.util.ActivityUtil;

/**
 *  图集展览的对象
 */
public class Exhibition {

	public long itemCount;
	public long id;
	public String title;
	public String description;//描述
	public String beginDate;//开始时间
	public String coverImage;//封面图
	public String endDate;//结束时间
	public String address;


	public long getItemCount() {
		return itemCount;
	}
	public void setItemCount(long itemCount) {
		this.itemCount = itemCount;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getAddress() {
		return ActivityUtil.isEmpty(address)?"":address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBeginDate() {
		return ActivityUtil.isEmpty(beginDate)?"":beginDate;
	}
	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}
	public String getCoverImage() {
		return ActivityUtil.isEmpty(coverImage)?"":coverImage;
	}
	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}
	public String getEndDate() {
		return ActivityUtil.isEmpty(endDate)?"":endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getDescription() {
		return ActivityUtil.isEmpty(description)?"":description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTitle() {
		return ActivityUtil.isEmpty(title)?"":title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
