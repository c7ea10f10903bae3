/*
 * Works like SQLiteOpenHelper but keeps the file under ConstantUtil.rootPath. getWritableDatabase
 * opens or creates the file, runs onCreate or onUpgrade in one transaction when the stored version
 * differs, then calls onOpen and keeps the handle until close.
 */
package com.bratevel.common.dbold;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import com.bratevel.phone.util.ConstantUtil;

import java.io.File;

/**
 * 与 SQLiteOpenHelper 用法相同,数据库文件放在存储卡的 BASE/database 目录下
 */
public abstract class SDSQLiteOpenHelper {
	private final String name;
	private final CursorFactory factory;
	private final int version;
	/**
	 * Handle reused while it is open; close clears it so the next call reopens the file.
	 */
	private SQLiteDatabase database;

	public SDSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
		this.name = name;
		this.factory = factory;
		this.version = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public void onOpen(SQLiteDatabase db) {
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (database != null && database.isOpen()) {
			return database;
		}
		File f = new File(ConstantUtil.rootPath + File.separator + ConstantUtil.getBASE() + File.separator + "database", name);
		f.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, factory);
		int old = db.getVersion();
		// Version 0 means a new file, so onCreate builds it, and any other mismatch, a downgrade
		// included, goes to onUpgrade. The new version is stored only if the callback returns
		// normally, because an exception skips setTransactionSuccessful and rolls back.
		if (old != version) {
			db.beginTransaction();
			try {
				if (old == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, old, version);
				}
				db.setVersion(version);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		onOpen(db);
		database = db;
		return db;
	}

	public synchronized SQLiteDatabase getReadableDatabase() {
		// Returns the same handle as the writable path.
		return getWritableDatabase();
	}

	public synchronized void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
	}
}
