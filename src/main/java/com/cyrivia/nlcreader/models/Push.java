/*
 * Push item: update date, content text and code.
 */
package com.cyrivia.nlcreader.models;

/**
 * 推送对象
 */

public class Push {
	public String updDate;
	public String contenText;
	public String code;
}
