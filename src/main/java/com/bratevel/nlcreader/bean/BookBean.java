/*
 * Plain data holder for a book summary: title, author, cover, voicer and totals as strings, plus
 * int play, like and collect counts.
 */
package com.bratevel.nlcreader.bean;

/**
 * 图书实体
 * 
 * 
 */
public class BookBean {
	public String nextUrl;
	public String title_proper;
	public String time_length;
	public String author;
	public String front_cover;
	public String diversity_total;
	public String id;
	public String have_total;
	public String studio;
	public String voicer;
	public int play_num;
	public int like_num;
	public int collect_num;

}
