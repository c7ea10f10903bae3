/*
 * Builds a URL from a base string and named query parameters, which are held in a map until get()
 * joins them.
 */
package com.cyrivia.nlcreader.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UrlBuilder {
	private String baseUrl;
	private Map<String, Object> params;

	public static UrlBuilder make(String baseUrl) {
		UrlBuilder builder = new UrlBuilder(baseUrl);
		return builder;
	}

	private UrlBuilder(String url) {
		params = new HashMap<String, Object>();
		this.baseUrl = url;
	}

	/**
	 * A repeated name replaces the earlier value because parameters live in a HashMap, which also
	 * means get() emits them in no fixed order.
	 */
	public UrlBuilder param(String name, Object value) {
		this.params.put(name, value);
		return this;
	}

	/**
	 * Uses "&" when baseUrl already has "?". Values are appended with toString, URL-encoded as
	 * UTF-8, e.g. make("a?x=1").param("y", 2) gives "a?x=1&y=2". A null value appends "null".
	 */
	public String get() {
		StringBuffer result = new StringBuffer();
		result.append(baseUrl);
		boolean hasAsk = false;
		if (baseUrl.indexOf("?") > -1) {
			hasAsk = true;
		}
		// With no parameters the base string is returned unchanged.
		if (params.size() == 0) {
			return baseUrl;
		}
		for (String name : params.keySet()) {
			if (!hasAsk) {
				result.append("?");
				hasAsk = true;
			} else {
				result.append("&");
			}
			// Only the value is URL-encoded; the name is appended as given.
			result.append(name);
			result.append("=");
			try {
				result.append(URLEncoder.encode(String.valueOf(params.get(name)), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return result.toString();
	}
}
