/*
 * Shared static fields through which pages pass article and comment lists, the image bean and a
 * magazine id. Each value stays until something overwrites it.
 */
package com.bratevel.phone.util;

import com.bratevel.phone.bean.CommentSubBean;
import com.bratevel.phone.bean.ImageListBean;
import com.bratevel.phone.bean.ListItemSubBean;

import java.util.List;

/** 页面之间传递的数据 */
public class ProvideData {
	/** 滑动阅读的文章列表 */
	public static List<ListItemSubBean> ibLists;
	public static List<CommentSubBean> combeans;
	/** 看图页面的图片 */
	public static ImageListBean imgbean;
	public static String magId;
}
