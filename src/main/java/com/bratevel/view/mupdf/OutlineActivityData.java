package com.bratevel.view.mupdf;

/** 文档目录数据，打开新文档时以 set(null) 清掉上一个文档的。 */
public class OutlineActivityData {

	private static OutlineActivityData singleton;

	public static void set(OutlineActivityData d) {
		singleton = d;
	}
}
