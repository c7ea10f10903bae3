/*
 * Article data holder: scalar fields plus a media list and two ListItemBean groups.
 */
package com.bratevel.phone.bean;

import java.util.List;

public class ArticleBean {
	public int status;
	public String error;
	public String aid;
	public String articleId;
	public String content;
	public String date;
	public String des;
	public String magazineId;
	public String magIssue;
	public String magThumbnail;
	public String magTitle;
	public String pubDate;
	public String rawUrl;
	public String source;
	public String sourceUrl;
	public String summary;
	public String title;
	public String strat;
	public String end;
	public int forbitComment;
	public int forbitShare;
	public int type;
	/**
	 * The three nested holders stay null until the caller assigns them, since nothing here creates
	 * them.
	 */
	public List<ListItemSubMediaBean> itemmedias;
	public ListItemBean aboutitem;
	public ListItemBean recommtitem;
}
