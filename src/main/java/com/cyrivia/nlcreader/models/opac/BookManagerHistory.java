/*
 * Local history record that inherits every BookManagerTop field. Conversion goes through a Gson
 * round trip, so the result is a separate BookManagerTop object.
 */
package com.cyrivia.nlcreader.models.opac;

import android.content.Context;

import com.google.gson.Gson;

/**
 * 阅读记录（本地表）：读过的图书，id 与图书 id 相同。
 */
public class BookManagerHistory extends BookManagerTop {

	public BookManagerTop toBookManagerTop(Context context) {
		// 同名字段逐一复制（含 id），得到收藏表用的图书对象
		Gson gson = new Gson();
		return gson.fromJson(gson.toJson(this), BookManagerTop.class);
	}
}
