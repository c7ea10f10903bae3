/*
 * Plain data holder pairing a file url with its size, both as strings.
 */
package com.bratevel.nlcreader.bean;

/**
 * 下载实体类
 * 
 * 
 */
public class URLBean {
	public String xfile_url;
	public String xfile_size;
}
