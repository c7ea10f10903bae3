package com.cyrivia.nlcreader.models.opac;

import android.content.Context;

import com.google.gson.Gson;

/**
 * 阅读记录（本地表），id 与图书 id 相同。
 */
public class BookManagerHistory {
	public long id;
	public String title;
	public String description;
	public String thumbImage;
	public String coverImage;
	public String creator;
	public String publisher;
	public String isbn;
	public String score;
	public String userTypes;

	public BookManagerTop toBookManagerTop(Context context) {
		// 同名字段逐一复制（含 id）
		Gson gson = new Gson();
		return gson.fromJson(gson.toJson(this), BookManagerTop.class);
	}
}
