/*
 * Defines the local SQLite database "bratevel_db" at schema version 2. A fresh database gets seven
 * tables: magazine, bookmark, customtype, mac and three history tables. An upgrade from an older
 * version only adds the three history tables. MagazineDao reads the magazine table through this
 * helper.
 */
package com.bratevel.common.dbold;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBHelper extends SDSQLiteOpenHelper{

	
	public DBHelper(Context context) {
		super(context, "bratevel_db", null,2);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every magazine column is TEXT except isStart. The text id is the key, and MagazineDao
		// strips any "b_" from it when reading. The title column holds the title and the issue
		// joined by a space.
		String maga_table = "CREATE TABLE magazine (id TEXT PRIMARY KEY, sortId TEXT , sortName TEXT, title TEXT, magType TEXT, customType TEXT, fileName TEXT, picPath TEXT, magProgress TEXT, downDate TEXT, addDate TEXT, webFileUrl TEXT, webFileSize TEXT, webPicUrl TEXT, webPicSize TEXT, status TEXT, isStart BOOLEAN, twImageUrl TEXT, twImageSize TEXT, twFileUrl TEXT, twFileSize TEXT);";
		db.execSQL(maga_table);
		// Bookmark rows get an autoincrementing _id, and every other column is NOT NULL, so an
		// insert must supply all five.
		String book_mark ="CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, epubId TEXT NOT NULL , title TEXT NOT NULL, currentIndex TEXT NOT NULL, progress TEXT NOT NULL, time TEXT NOT NULL);";
		db.execSQL(book_mark);
		String custom_type = "CREATE TABLE customtype (name TEXT PRIMARY KEY);";
		db.execSQL(custom_type);
		String mac_search = "CREATE TABLE mac (name TEXT PRIMARY KEY);";
		db.execSQL(mac_search);
		
		//新添加几个表
  		String app_history = "CREATE TABLE apphistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, startTime TEXT, endTime TEXT, allTime TEXT, timeType TEXT);";
		db.execSQL(app_history);
  		// One row per magazine id, holding a read count; sorthistory below keeps read and download
  		// counts per sortId.
  		final String mag_history ="CREATE TABLE maghistory (magId TEXT PRIMARY KEY, readCount INTEGER);";
		db.execSQL(mag_history);
  		final String sort_history ="CREATE TABLE sorthistory (sortId TEXT PRIMARY KEY, readCount INTEGER, downCount INTEGER);";
		db.execSQL(sort_history);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//-- 只做添加表的操作 --// 
		String app_history = "CREATE TABLE apphistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, startTime TEXT, endTime TEXT, allTime TEXT, timeType TEXT);";
		// onUpgrade ignores oldVersion and newVersion and uses CREATE TABLE without IF NOT EXISTS.
		// It therefore assumes none of the three history tables exists yet; if one does, execSQL
		// throws.
		db.execSQL(app_history);
  		final String mag_history ="CREATE TABLE maghistory (magId TEXT PRIMARY KEY, readCount INTEGER);";
		db.execSQL(mag_history);
  		final String sort_history ="CREATE TABLE sorthistory (sortId TEXT PRIMARY KEY, readCount INTEGER, downCount INTEGER);";
		db.execSQL(sort_history);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

}
