/*
 * Holds status and error text with a next URL and a ListItemSubBean list.
 */
package com.bratevel.phone.bean;

import java.util.List;

public class ArticleItemBean {
	public int status;
	public String error;
	public String nexturl;
	public List<ListItemSubBean> mArticleList;
}
