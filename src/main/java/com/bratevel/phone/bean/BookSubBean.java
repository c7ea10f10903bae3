/*
 * Plain data holder for one book's listing and detail fields: title, thumbnails, price, state
 * flags, payment options, publisher and author details, all read and written through public
 * fields.
 */
package com.bratevel.phone.bean;

import java.util.List;

public class BookSubBean {
	public	String	title;
	public	String	thumbnail_small;
	public	String	thumbnail;
	public	double	price;
	public	int		online;
	public	int		isFavorite;
	public	int		page;
	public	String	purchased;
	public	List<PaymentBean>	pbs;
	public	String	bookId;
	public	String	catalog;
	public	String	press_name;
	public	String	pubDate;
	public	String	bookDes;
	public	String	ISBN;
	public	String	pressId;
	public	String	author;
	public	String	pressThumbnail;
	public	String	pressDes;
	public	String	authorDes;

}
