/*
 * Adds one string field, with its getter and setter, to the GData base entry.
 */
package com.cyrivia.nlcreader.util;

import com.google.gdata.data.BaseEntry;

/**
 * 豆瓣书评（GData 条目）。nullMessage 不为空时，这一行只是“没有书评”的提示。
 */
public class ReviewEntry extends BaseEntry<ReviewEntry> {
	private String nullMessage;

	public String getNullMessage() {
		return nullMessage;
	}

	public void setNullMessage(String nullMessage) {
		this.nullMessage = nullMessage;
	}
}
