/*
 * Status and error text with separate AdBean and RecommendSubBean lists.
 */
package com.bratevel.phone.bean;

import java.util.List;

public class RecommendBean {
	public int status;
	public String error;
	public List<AdBean> adbs;
	public List<RecommendSubBean> rebs;
}
