/*
 * Declares the SQLite file name, the schema version and the three tables DBHandlerDao works on,
 * and runs their CREATE statements when the database is first built.
 */
package com.bratevel.nlcreader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBHelper extends SDSQLiteOpenHelper {

	private static final String DATABASE_NAME = "nlc_db_0504";
	private static final int DATABASE_VERSION = 1;

	/**
	 * IF NOT EXISTS turns each statement into a no-op when the table already exists.
	 */
	private static final String history_sql = "CREATE TABLE IF NOT EXISTS history_table(book_id text PRIMARY KEY, book_name text, chapter text, progress integer, cover text, last_time long)";

	/**
	 * This column order fixes the cursor indices DBHandlerDao uses for audio_table; is_in_record
	 * is declared boolean but is written and read as an integer.
	 */
	private static final String audio_sql = "CREATE TABLE IF NOT EXISTS audio_table(audio_id text PRIMARY KEY, book_cover text, book_name text, book_id text, chapter text, filesize text,  progress long, total_time text, create_time long, status integer, file_path text, url text, list_path text, is_in_record boolean,chapter_num integer)";
	
	/**
	 * Holds one row per audio_id with the last saved playback position.
	 */
	private static final String audio_play_sql = "CREATE TABLE IF NOT EXISTS progress_table(audio_id text PRIMARY KEY,  progress integer,  last_time long)";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(audio_sql);
		db.execSQL(history_sql);
		db.execSQL(audio_play_sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

}
