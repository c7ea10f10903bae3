/*
 * Models one history record stored as a SQLite row in a table named after the class. getCreateSql
 * defines the columns, getContentValues writes them, and the Cursor constructor reads them back by
 * position. All three must keep the same column order: id, type, content, createDate, params,
 * title.
 */
package com.google.zxing.client.android.history;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyrivia.nlcreader.models.Model;
import com.cyrivia.nlcreader.util.ActivityUtil;

public class History extends Model {
	public static final String HISTORY_TYPE_QR_MOVIENOTICE = "HISTORY_TYPE_QR_MOVIENOTICE";
	public static final String HISTORY_TYPE_ALLWORD = "WRD";// 全字段；
	public static final String HISTORY_TYPE_ISBN = "ISB";
	public static final String HISTORY_TYPE_BOOKNAME = "WTP";
	public static final String HISTORY_TYPE_AUTHOR = "WAU";
	public static final String HISTORY_TYPE_QR_OTHER = "OTHER";
	public String type;
	/**
	 * 条形码或者二维码
	 */
	public String content;
	public long createDate;
	public String params;
	public String title;

	/**
	 * Matches the code without regard to case and returns the canonical constant; any unknown or
	 * null code maps to OTHER. For example, isb yields ISB.
	 */
	public static String getHistoryTypeFromFindCode(String find_code) {
		if (HISTORY_TYPE_ALLWORD.equalsIgnoreCase(find_code)) {
			return HISTORY_TYPE_ALLWORD;
		} else if (HISTORY_TYPE_ISBN.equalsIgnoreCase(find_code)) {
			return HISTORY_TYPE_ISBN;
		} else if (HISTORY_TYPE_BOOKNAME.equalsIgnoreCase(find_code)) {
			return HISTORY_TYPE_BOOKNAME;
		} else if (HISTORY_TYPE_AUTHOR.equalsIgnoreCase(find_code)) {
			return HISTORY_TYPE_AUTHOR;
		}
		return HISTORY_TYPE_QR_OTHER;
	}

	public History() {
	}

	/**
	 * Reads columns by index, so the query behind the cursor must select them in table order.
	 */
	public History(Cursor c) {
		this.id = c.getLong(0);
		this.type = c.getString(1);
		this.content = c.getString(2);
		this.createDate = c.getLong(3);
		this.params = c.getString(4);
		this.title = c.getString(5);
	}

	public String[] getSplitInfos() {
		return new String[] { title };
	}

	@Override
	public String getCreateSql() {
		// The table name comes from the runtime class name, so a subclass would get its own table.
		return "CREATE TABLE IF NOT EXISTS " + this.getClass().getSimpleName() + "(" + //
				"id integer primary key autoincrement," + //
				"type TEXT," + //
				"content TEXT," + //
				"createDate integer," + //
				"params TEXT," + //
				"title TEXT" + //
				");";
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("id", this.id);
		values.put("type", this.type);
		values.put("content", this.content);
		values.put("createDate", this.createDate);
		values.put("params", this.params);
		values.put("title", this.title);
		return values;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof History) {
			History that = (History) obj;
			return ActivityUtil.stringEqual(this.type, that.type)
					&& ActivityUtil.stringEqual(this.content, that.content)
					&& ActivityUtil.stringEqual(this.params, that.params);
		}
		return false;
	}
}
