/*
 * Plain data holder for one play history entry, with its last time and progress.
 */
package com.bratevel.nlcreader.bean;

/**
 * 播放历史记录
 * 
 * 
 */
public class HistoryBean {
	public String cover;
	public String book_id;
	public String book_name;
	public String chapter;
	public long last_time;
	public int progress;
}
