package com.bratevel.nlcreader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bratevel.nlcreader.constant.ConstantUtil;

import java.io.File;

/**
 * 与 SQLiteOpenHelper 相同的建表/升级流程，但数据库文件放在SD卡 NLCReader/database 目录下
 */
public abstract class SDSQLiteOpenHelper {

	private final String mName;
	private final SQLiteDatabase.CursorFactory mFactory;
	private final int mNewVersion;
	private SQLiteDatabase mDatabase;

	public SDSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		File file = new File(ConstantUtil.getBasePath() + File.separator + "database", mName);
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, mFactory);
		int version = db.getVersion();
		if (version != mNewVersion) {
			db.beginTransaction();
			try {
				if (version == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, version, mNewVersion);
				}
				db.setVersion(mNewVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		onOpen(db);
		mDatabase = db;
		return db;
	}

	public SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	public synchronized void close() {
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
		mDatabase = null;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public void onOpen(SQLiteDatabase db) {
	}
}
