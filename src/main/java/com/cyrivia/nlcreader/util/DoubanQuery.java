package com.cyrivia.nlcreader.util;

import com.google.gdata.client.Query;

import java.net.URL;

/**
 * 豆瓣接口的查询：在 GData 查询参数（start-index、max-results 等）之外按名称读写自定义参数。
 */
public class DoubanQuery extends Query {
	public DoubanQuery(URL feedUrl) {
		super(feedUrl);
	}

	/** 以 value 取代名为 name 的参数；value 为 null 时删除。 */
	void overwriteCustomParameter(String name, String value) {
		setStringCustomParameter(name, value);
	}

	/** 名为 name 的参数值，没有时为 null。 */
	String getCustomParameterValue(String name) {
		return getStringCustomParameter(name);
	}
}
