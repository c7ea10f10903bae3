/*
 * Plain model for one upcoming lecture, with read-only accessors.
 */
package com.cyrivia.nlcreader.models.opac;

/**
 * 讲座预告。beginTime 格式 yyyyMMddHHmmss。
 */
public class HeraldLectureList {
	public String categoryText;
	public String title;
	/**
	 * Kept as an unparsed 14-character string.
	 */
	public String beginTime;
	public String duration;
	public String speaker;
	public String address;

	public String getCategoryText() {
		return categoryText;
	}

	public String getTitle() {
		return title;
	}

	public String getDuration() {
		return duration;
	}

	public String getSpeaker() {
		return speaker;
	}

	public String getAddress() {
		return address;
	}
}
