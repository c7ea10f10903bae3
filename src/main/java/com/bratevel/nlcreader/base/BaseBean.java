/*
 * Parsed reply holding status, error text, list or single data.
 */
package com.bratevel.nlcreader.base;

import java.util.List;

public class BaseBean<T> {

	public int status;
	public String error;
	public List<T> dataLs;
	public T data;
}
