/*
 * Paged result holder whose public fields can be set directly or through setters; setIbLists
 * accepts only an ArrayList, though the field is a List.
 */
package com.bratevel.phone.bean;

import java.util.ArrayList;
import java.util.List;

public class FollowInfoEntryBean {
	public int status;
	public String error;
	public String nexturl;
	public List<FollowInfoEntrySubBean> ibLists;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setNexturl(String nexturl) {
		this.nexturl = nexturl;
	}

	public void setIbLists(ArrayList<FollowInfoEntrySubBean> ibLists) {
		this.ibLists = ibLists;
	}
}
