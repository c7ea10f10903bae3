/*
 * Hands ReviewEntry.class to the GData feed so that its entries are ReviewEntry objects.
 */
package com.cyrivia.nlcreader.util;

import com.google.gdata.data.BaseFeed;

/**
 * 豆瓣书评列表（GData feed）。
 */
public class ReviewFeed extends BaseFeed<ReviewFeed, ReviewEntry> {
	public ReviewFeed() {
		super(ReviewEntry.class);
	}
}
