/*
 * Plain data holder for one downloaded chapter: source url, local path, file size, status,
 * playback progress and creation time as a long.
 */
package com.bratevel.nlcreader.bean;

/**
 * 下载实体类
 * 
 * 
 */
public class DownloadBean {
	public String bookId;
	public String audioId;
	public String chapter;
	public String bookName;
	public String bookPic;
	public long playProgress;
	public String url;
	public int status;
	public long createTime;
	public int chapterNum;
	public String fileSize;
	public String path;
	public String listPath;
	public String totalTime;
	public int isInDownload;
}
