/*
 * Data holder for one magazine issue: title, ids, thumbnails, price, favorite and follow flags,
 * brand, descriptions, issue and publication data, payment options and art flags.
 */
package com.bratevel.phone.bean;

import java.util.List;

public class MagzineSubBean {

	public String title;
	public String magazineId;
	public String thumbnail_small;
	public String thumbnail;
	/**
	 * A boxed Double, unlike the primitive price in BookSubBean, so it starts as null and unboxing
	 * it while unset throws NullPointerException.
	 */
	public Double price;
	public int online;
	public int isFavorite;
	public int isFollow;
	public String	brandThumbnail;
	public String brandId;
	//期刊描述
	public String magdes;
	//简介
	public String des;
	public String pubDate;
	public String period;
	public String issue;
	public String press;
	public String purchased;
	public List<PaymentBean> pbs;
	public String nextIssuePubDate;
	public int hasArt;
	public int hasArtFile;

}
