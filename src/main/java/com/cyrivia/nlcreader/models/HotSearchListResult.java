/*
 * Response wrapper: a list of HotSearch entries plus total count.
 */
package com.cyrivia.nlcreader.models;

import java.util.List;

public class HotSearchListResult {
	public List<HotSearch> items;
	public long totalResult;

}
