/*
 * Response wrapper: a list of AppHomeConfig entries plus total count.
 */
package com.cyrivia.nlcreader.models;

import java.util.List;

public class AppHomeConfigListResult {
	public List<AppHomeConfig> items;
	public long totalResult;
}
