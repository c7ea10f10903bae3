/*
 * Creates the bookshelf SQLite database on first open, with four tables for offline magazines and
 * books, folders, search history and local favourites. The schema is written once in onCreate at
 * version 1.
 */
package com.bratevel.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 书架数据库:离线期刊/书籍、文件夹、搜索历史、本地收藏
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "bratevel_bookself.db";
	/**
	 * Raising this number makes existing databases go through onUpgrade, not onCreate.
	 */
	private static final int VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// state and state_tuwen default to -1, and folderId, twRead and both readProgress columns
		// to 0, so inserts that leave them out start from these values; the _tuwen columns sit
		// beside file, fileSize, state and readProgress.
		db.execSQL("CREATE TABLE user_mag_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, fileId TEXT, thumbnailURL TEXT, url TEXT, "
				+ "path TEXT, title TEXT, issue TEXT, createDate INTEGER, fileSize INTEGER, folderId INTEGER DEFAULT 0, "
				+ "state INTEGER DEFAULT -1, fileType INTEGER, twRead INTEGER DEFAULT 0, superId TEXT, file_tuwen TEXT, "
				+ "filesize_tuwen INTEGER, xtype_tuwen TEXT, state_tuwen INTEGER DEFAULT -1, readProgress INTEGER DEFAULT 0, "
				+ "readProgress_tuwen INTEGER DEFAULT 0, readtime INTEGER, first_letter TEXT)");
		db.execSQL("CREATE TABLE user_folder_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, name TEXT, "
				+ "createDate TEXT, parentId INTEGER DEFAULT 0, rank INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE history_search_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, content TEXT, createDate TEXT)");
		db.execSQL("CREATE TABLE localstore_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, thumbnail_small TEXT, "
				+ "title TEXT, issueType TEXT, pubDate TEXT, issue TEXT, bookId TEXT, magazineId TEXT)");
	}

	/**
	 * Empty, so a version change keeps the existing tables and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
