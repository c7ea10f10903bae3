/*
 * Response wrapper: a page of AppDownload items plus total count.
 */
package com.cyrivia.nlcreader.models;

import java.util.List;

public class AppDownloadListResult {
	public List<AppDownload> items;
	public long totalResult;
}
