/*
 * Plain data holder for the full detail of one book, with catalog fields such as ISBN, CLC and
 * ISRC, authorization start and end, and a summary. Every field is a string except the play, like
 * and collect counts and the collect_status and like_status values, which are ints.
 */
package com.bratevel.nlcreader.bean;

public class BookDetailSubBean {

	public String gt_bookid;
	public String ISBN;
	public String id;
	public String jurisdiction;
	public String source;
	public String keyword;
	public String title_proper;
	public String publisher;
	public String author;
	public String series_title;
	public String time_length;
	public String space_range;
	public String addtime;
	public String sort_order;
	public String is_recommend;
	public String summary;
	public String front_cover;
	public String filesize;
	public String CLC;
	public String languages;
	public String time_range;
	public String ISRC;
	public String director;
	public String broadcast;
	public String screenwriter;
	public String studio;
	public String authorize_start;
	public String authorize_end;
	public String sort_id;
	public String have_total;
	public String diversity_total;
	public int play_num;
	public int like_num;
	public int collect_num;
	public String nextUrl;
	public int collect_status;
	public int like_status;

}
