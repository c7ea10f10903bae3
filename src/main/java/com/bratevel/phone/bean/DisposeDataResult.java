/*
 * Status with the errer text, an ArticleBean, raw strings and a String map.
 */
package com.bratevel.phone.bean;

import java.util.Map;

public class DisposeDataResult {
	public int status;
	public String errer;
	public ArticleBean abean;
	public String data;
	public String sourceUrl;
	public Map<String, String> map;
}
