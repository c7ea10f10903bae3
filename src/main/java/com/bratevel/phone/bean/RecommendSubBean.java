/*
 * Name, moreUrl and issueType Strings plus an ArrayList of InfoEntrySubBean.
 */
package com.bratevel.phone.bean;

import java.util.ArrayList;

public class RecommendSubBean {
	public String name;
	public String moreUrl;
	public String issueType;
	public ArrayList<InfoEntrySubBean> infoSbs;
}
