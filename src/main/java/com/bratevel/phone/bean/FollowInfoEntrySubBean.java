/*
 * Holds one followed brand's name, id, thumbnail and new-content flag together with that brand's
 * list of entries, exposed through plain getters and setters that do no checks.
 */
package com.bratevel.phone.bean;

import java.util.List;

public class FollowInfoEntrySubBean {
	
	private String brandName;
	private String brandId;
	private String brandThumbnail;
	/**
	 * Kept as an int rather than a boolean; nothing in this class gives its values a meaning.
	 */
	private int hasNew;
	
	private List<InfoEntrySubBean> mDataLs;

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getBrandThumbnail() {
		return brandThumbnail;
	}

	public void setBrandThumbnail(String brandThumbnail) {
		this.brandThumbnail = brandThumbnail;
	}

	public int getHasNew() {
		return hasNew;
	}

	public void setHasNew(int hasNew) {
		this.hasNew = hasNew;
	}

	public List<InfoEntrySubBean> getmDataLs() {
		return mDataLs;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getmDataLs.
	 */
	public void setmDataLs(List<InfoEntrySubBean> mDataLs) {
		this.mDataLs = mDataLs;
	}

}
