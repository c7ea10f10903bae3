/*
 * Holds a borId together with the per-page book count setting.
 */
package com.cyrivia.nlcreader.models.reader;

/**
 * 读者配置
 * 
 */
public class ReaderConfig {

	public String borId;
	/**
	 * 单页显示图书数量
	 */
	public int numbers_per_page;
}
