/*
 * Provides one shared store that wraps a SharedPreferences file for string settings and a SQLite
 * database whose tables are named after model classes. delete and both saveOrUpdate methods hold a
 * static lock and run inside a transaction, which is committed only if every step succeeds;
 * failures are rethrown. Reads build each row through the type's Cursor constructor. On a read
 * failure they log the error, close the helper and replace it with a new one, then return the rows
 * built so far or 0. The instance is created on the first getLocaleStoreInstance call, using the
 * context held by AQUtility.
 */
package com.cyrivia.nlcreader.util;

import com.cyrivia.nlcreader.models.MovieNoticeNotification;
import com.google.zxing.client.android.history.History;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.androidquery.util.AQUtility;
import com.cyrivia.nlcreader.models.Model;

import java.util.ArrayList;
import java.util.List;

public class LocalStore {

	private static final String PREFS_CONF = "PREFS_CONF";
	/**
	 * Static, but assigned only in the constructor, so it is usable only after the first
	 * getLocaleStoreInstance call.
	 */
	private static SharedPreferences settings;
	private static LocalStore store;
	private DatabaseHelper mOpenHelper;
	/**
	 * An empty array used only as a monitor, so delete and both saveOrUpdate methods run their
	 * transactions one at a time.
	 */
	private static final byte[] _writeLock = new byte[] {};

	public void clear() {
		// only opens and commits an empty transaction
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			Log.e("clear error:", ex.getMessage(), ex);
		} finally {
			db.endTransaction();
		}

	}

	private LocalStore(Context ctx) {
		mOpenHelper = new DatabaseHelper(ctx);
		settings = ctx.getSharedPreferences(PREFS_CONF, 0);
	}

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public synchronized static LocalStore getLocaleStoreInstance() {
		if (store == null) {
			store = new LocalStore(AQUtility.getContext());
		}
		return store;
	}

	public void update(String name, String value) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(name, value);
		// commit writes synchronously, and its success result is ignored.
		editor.commit();
	}

	public void delete(String name) {
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(name);
		editor.commit();
	}

	public String get(String name, String defValue) {
		return settings.getString(name, defValue);
	}

	public int delete(String table, String where, String... whereValue)
			throws Exception {
		int result = 0;
		synchronized (_writeLock) {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			db.beginTransaction();
			// failures roll back the transaction and are passed to the caller
			try {
				// When the delete throws, the transaction is rolled back and the error is rethrown.
				result += db.delete(table, where, whereValue);
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				throw ex;
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	public void saveOrUpdate(Model model) throws Exception {
		Log.d("KAOSHI", "save or update:"
				+ (model == null ? "null" : model.id + ":" + model.toString()));
		synchronized (_writeLock) {

			// The table is the model's simple class name, so an instance of a class named Foo goes
			// to table "Foo". A null model is logged as "null" and then fails here with a
			// NullPointerException.
			String table = model.getClass().getSimpleName();

			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			db.beginTransaction();
			try {

				ContentValues values = model.getContentValues();

				// Example: for id 5 the row with id 5 is updated, and if at least one row changed
				// the method commits and returns. If no row changed, the delete and insert below
				// run. A null or non-positive id goes straight to the insert.
				if (model.id != null && model.id > 0) {
					int rowCount = db.update(table, values, "id = ?",
							new String[] { String.valueOf(model.id) });

					if (rowCount > 0) {
						db.setTransactionSuccessful();
						// The finally block still runs and ends the transaction, which commits
						// because it was marked successful.
						return;
					}

					db.delete(table, "id = ?",
							new String[] { String.valueOf(model.id) });
				}

				db.insertOrThrow(table, null, values);
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				throw ex;
			} finally {
				db.endTransaction();
			}

		}
	}

	public <T extends Model> void saveOrUpdate(List<T> models) throws Exception {
		synchronized (_writeLock) {
			if (models == null || models.size() == 0)
				return;
			// Every model is written to the table named after the first element's class.
			String table = models.get(0).getClass().getSimpleName();
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			db.beginTransaction();

			try {
				// One transaction covers the whole list, so if any insert throws, none of the
				// list's changes are kept.
				for (T model : models) {

					ContentValues values = model.getContentValues();

					if (model.id != null && model.id > 0) {
						int rowCount = db.update(table, values, "id = ?",
								new String[] { String.valueOf(model.id) });

						if (rowCount > 0) {
							continue;
						}

						db.delete(table, "id = ?",
								new String[] { String.valueOf(model.id) });
					}

					db.insertOrThrow(table, null, values);
				}

				db.setTransactionSuccessful();
			} catch (Exception ex) {
				throw ex;
			} finally {
				db.endTransaction();
			}
		}
	}

	public <T> List<T> getItems(Class<T> type, String where, String[] args,
			String order, int pageIndex, int pageSize) {
		String table = type.getSimpleName();
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = null;

		try {
			// where and order are pasted in as text. The ? placeholders in where are filled from
			// args in order, followed by the two placeholders of "limit offset,count".
			String sql = "select * from " + table;
			if (where != null && !where.trim().equals(""))
				sql += " where " + where;
			if (order != null && !order.trim().equals(""))
				sql += " order by " + order;
			sql += " limit ?,? ";
			String[] params = null;
			if (args != null && args.length > 0) {
				params = new String[args.length + 2];
				for (int i = 0; i < args.length; i++) {
					params[i] = args[i];
				}
			} else {
				params = new String[2];
			}
			// The offset is (pageIndex - 1) * pageSize rows. With pageIndex 3 and
			// pageSize 10 the query is "limit 20,10".
			params[params.length - 2] = String.valueOf((pageIndex - 1) * pageSize);
			params[params.length - 1] = String.valueOf(pageSize);

			cursor = db.rawQuery(sql, params);

			if (!cursor.moveToFirst())
				return list;

			for (int i = 0; i < cursor.getCount(); i++) {

				// Each type needs a public constructor taking a Cursor positioned on the row.
				// Without it, getConstructor throws and the catch block runs.
				Model item = (Model) type.getConstructor(Cursor.class)
						.newInstance(cursor);
				list.add((T) item);
				cursor.moveToNext();
			}

		} catch (Exception ex) {
			Log.e("LocalItem error:", ex.getMessage(), ex);
			try {
				mOpenHelper.close();
			} catch (Exception exception) {
			}
			// The fresh helper opens a new connection on the next call, and the list returned
			// keeps the rows built before the failure.
			mOpenHelper = new DatabaseHelper(AQUtility.getContext());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	public int getCount(Class<?> type, String where, String[] args) {
		String table = type.getSimpleName();
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = null;

		try {
			// All matching rows are fetched and counted through the cursor; no match gives 0.
			cursor = db.query(table, null, where, args, null, null, null);

			if (!cursor.moveToFirst())
				return 0;

			return cursor.getCount();

		} catch (Exception ex) {
			Log.e("LocalItem error:", ex.getMessage(), ex);
			try {
				mOpenHelper.close();
			} catch (Exception exception) {
			}
			mOpenHelper = new DatabaseHelper(AQUtility.getContext());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return 0;
	}

	public List getItems(Class<?> type, String where, String[] values,
			String order) {
		String table = type.getSimpleName();
		List list = new ArrayList();
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = null;

		try {
			// Same row building as the paged getItems, but with bound where values, no limit, and
			// an untyped list.
			cursor = db.query(table, null, where, values, null, null, order);

			if (!cursor.moveToFirst())
				return list;
			for (int i = 0; i < cursor.getCount(); i++) {

				Model item = (Model) type.getConstructor(Cursor.class)
						.newInstance(cursor);
				list.add(item);
				cursor.moveToNext();
			}

		} catch (Exception ex) {
			Log.e("LocalItem error:", ex.getMessage(), ex);
			try {
				mOpenHelper.close();
			} catch (Exception exception) {
			}
			mOpenHelper = new DatabaseHelper(AQUtility.getContext());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return list;
	}

	public void close() {
		try {
			// SQLiteOpenHelper reopens the database on the next getReadableDatabase or
			// getWritableDatabase call, so the store stays usable after close.
			mOpenHelper.close();
		} catch (Exception ex) {
			Log.e("LocalItem  close error:", ex.getMessage(), ex);
		}
	}

	private static final String DATABASE_NAME = "tongbao.db";
	/**
	 * Raising the version runs onUpgrade, which calls onCreate, which creates the models' tables.
	 */
	private static final int DATABASE_VERSION = 6;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		private Context context;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(new MovieNoticeNotification().getCreateSql());
			db.execSQL(new History().getCreateSql());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// No table is dropped, so the create statements run again against the existing tables.
			onCreate(db);
		}
	}
}
