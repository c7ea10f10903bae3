/*
 * Serializable data holder for one list item, which its type code marks as an article, topic or
 * short video, with its links, dates, comment and share flags, parent topic data, colors and
 * attached media.
 */
package com.bratevel.phone.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this class also writes the media list elements, which ListItemSubMediaBean
 * supports by implementing Serializable as well.
 */
public class ListItemSubBean implements Serializable{
	public String articleId; // 文章id
	public String thumbnail;
	public String thumbnail_small;
	public String url;
	public String rawUrl;
	public String date;
	public String cDate;
	public String title;
	public String source;
	public String summary;
	public String aid;
	public String magazineId;
	public String magTitle;
	public int type;// 1文章 2专题 3 微视频
	//所属专题id，即父类id
	public String	special;
	
	public int forbitComment;// 是否允许评论（0允许1禁止）
	public int forbitShare;// 是否允许转发（0允许1禁止）
	 //所在专题名字
	public String	topSpecial;
	public String des;
	/**
	 *0：图文文章，1：仅有图（1-4张），2：仅有标题（文字），3：仅有文字 4:组图（4张图）
	 * 5：视频
	 */
	public ListItemEnumType m_type; 
	//所属专题的背景颜色
	public int	topSpecialBgColor;
	//条目子视频的封面或者图片的数据
	public List<ListItemSubMediaBean> itemmedias;
	//所在专题背景颜色
	public int	specialBgColor;
	//用于跳转到appstore的地址
	public String	appUrl;
	//评论数量
	public int	commentCount;
	public String	pubDate;
	//用于跳转到appstore的地址的关键字appId
	public String	appId;


}
