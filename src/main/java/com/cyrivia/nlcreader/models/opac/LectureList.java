/*
 * Plain Gson model for one lecture.
 */
package com.cyrivia.nlcreader.models.opac;

/**
 * 讲座（视频），也是本地收藏、预约表的记录。date 格式 yyyyMMddHHmmss，jiangzuoshichang 为时长（分钟）。
 */
public class LectureList {
	public long id;
	public String title;
	public String coverImage;
	public String date;
	/**
	 * A String holding minutes; it is not parsed here.
	 */
	public String jiangzuoshichang;
	public String creator;
	public String description;
	public String videoUrl;

	public long getId() {
		return id;
	}
}
