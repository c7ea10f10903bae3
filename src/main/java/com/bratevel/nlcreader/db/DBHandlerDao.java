/*
 * Stores and reads the reader's local data through one shared DBHelper: playback positions per
 * audio in progress_table, reading history per book in history_table, and downloaded or
 * downloading audio chapters in audio_table. Callers get the single instance from getInstance, and
 * each method then opens the database from the helper, runs one SQL statement and returns a count,
 * flag, bean or list. Query methods map cursor columns by position, so they depend on the column
 * order in DBHelper's CREATE TABLE strings. Exceptions raised while querying are caught and turn
 * into default results, while insert, update and delete errors reach the caller.
 */
package com.bratevel.nlcreader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratevel.nlcreader.bean.DownloadBean;
import com.bratevel.nlcreader.bean.HistoryBean;

import java.util.ArrayList;
import java.util.List;

public class DBHandlerDao {

	/**
	 * Every method gets its database from this helper, and none of them closes it afterwards.
	 */
	private DBHelper dbHelper;
	/**
	 * Created on the first getInstance call and then reused, so only the Context passed on that
	 * first call is used to build the helper.
	 */
	private static DBHandlerDao dao;

	public static DBHandlerDao getInstance(Context context) {
		if (dao == null) {
			dao = new DBHandlerDao(context);
		}
		return dao;
	}

	private DBHandlerDao(Context context) {
		dbHelper = new DBHelper(context);
		// Opening the database once at construction lets the helper create the tables before any
		// query runs; the connection is then closed and each method opens it again on demand.
		dbHelper.getWritableDatabase();
		dbHelper.close();
	}

	/**
	 * 插入音频播放进度表
	 * 
	 * @param id
	 * @param progress
	 */
	public void insertProgress(String id, int progress) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "insert into progress_table (audio_id, progress, last_time) values (?,?,?)";
		// last_time is set to the current epoch milliseconds rather than taken from the caller.
		// Because audio_id is the primary key, inserting an id that already has a row makes
		// execSQL throw an SQLException, so known ids go through updateProgress.
		db.execSQL(sql,
				new Object[] { id, progress, System.currentTimeMillis() });
	}

	/**
	 * 更新播放进度
	 * 
	 * @param id
	 * @param progress
	 * @return
	 */
	public int updateProgress(String id, int progress) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("progress", progress);
		// Only progress changes, and last_time keeps the value written at insert. The result is
		// the number of rows changed: 0 when the id has no row yet, otherwise 1, because audio_id
		// is unique.
		int flag = db
				.update("progress_table", values, "audio_id=?", new String[] { id });
		return flag;
	}
	

	/**
	 * 查询播放进度
	 * 
	 * @param audioId
	 * @return
	 */
	public int getProgressById(String audioId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select progress from progress_table where audio_id = ?";
		// This default is returned when there is no row or the query fails, so a missing record
		// and a saved position of 0 look the same to callers.
		int progress=0;
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { audioId });
			// audio_id is the primary key, so this loop reads at most one row.
			while (cursor.moveToNext()) {
				progress= cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return progress;
	}
	
	/**
	 * 查询是否已经记录进度
	 * 
	 * @param audioId
	 * @return
	 */
	public boolean isInProgressTable(String audioId) {
		boolean flag = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			String sql = "select progress from progress_table where audio_id =?";
			Cursor cursor = db.rawQuery(sql, new String[] { audioId });
			// moveToFirst is true only when at least one row matched, which serves as the
			// existence test; the progress value itself is never read.
			flag = cursor.moveToFirst();
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}


	/**
	 * 插入历史记录
	 * 
	 * @param bean
	 */
	public void insertHistory(HistoryBean bean) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "insert into history_table (book_id, book_name, chapter, progress, cover,last_time) values (?,?,?,?,?,?)";
		// Every column, including last_time, comes from the bean. book_id is the primary key, so
		// inserting a book already in history throws, and updateHistory handles existing entries.
		db.execSQL(sql, new Object[] { bean.book_id, bean.book_name,
				bean.chapter, bean.progress, bean.cover, bean.last_time });
	}

	/**
	 * 删除记录
	 * 
	 * @param bookId
	 * @return
	 */
	public int deleteHistory(String bookId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Returns the number of rows removed, which is 0 when the book has no entry.
		int flag = db.delete("history_table", "book_id=?",
				new String[] { bookId });
		return flag;
	}
	
	/**
	 * 更新阅读记录
	 * 
	 * @param bookId
	 * @param chapter
	 * @param progress
	 * @param lastTime
	 * @return
	 */
	public int updateHistory(String bookId,String chapter,int progress,long lastTime) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("chapter", chapter);
		values.put("progress", progress);
		values.put("last_time", lastTime);
		// book_name and cover stay as inserted. The returned count is 0 when the book has no
		// history row yet.
		return db
				.update("history_table", values, "book_id = ?", new String[] { bookId });
	}


	/**
	 * 查询历史记录
	 * 
	 * @return
	 */
	public List<HistoryBean> getHistorylist() {
		List<HistoryBean> histoyList = new ArrayList<HistoryBean>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Newest first: an entry with last_time 2000 is listed before one with 1000.
		String sql = "select * from history_table order by last_time desc";
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				HistoryBean bean = new HistoryBean();
				// Indices 0 to 5 follow the column order of history_table in DBHelper: book_id,
				// book_name, chapter, progress, cover, last_time.
				bean.book_id = cursor.getString(0);
				bean.book_name = cursor.getString(1);
				bean.chapter = cursor.getString(2);
				bean.progress = cursor.getInt(3);
				bean.cover = cursor.getString(4);
				bean.last_time = cursor.getLong(5);
				histoyList.add(bean);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return histoyList;
	}


	/**
	 * 查询是否已经记录
	 * 
	 * @param bookId
	 * @return
	 */
	public boolean isInHistoryTable(String bookId) {
		boolean flag = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			// Only whether a row exists matters here; book_name is selected just to have a column
			// to return.
			String sql = "select book_name from history_table where book_id =?";
			Cursor cursor = db.rawQuery(sql, new String[] { bookId });
			flag = cursor.moveToFirst();
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 插入数据库表
	 * 
	 * @param bean
	 */
	public void insertAudio(DownloadBean bean) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// status is not in the column list, so a new row starts with status NULL until
		// updateAudioStatusById sets it, and is_in_record receives bean.isInDownload. audio_id is
		// the primary key, so inserting a known chapter again throws an SQLException.
		String sql = "insert into audio_table (audio_id, book_cover, book_name, book_id, chapter, filesize, progress, total_time ,create_time,file_path,url,list_path, is_in_record, chapter_num) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(sql, new Object[] { bean.audioId, bean.bookPic,
				bean.bookName, bean.bookId, bean.chapter, bean.fileSize,
				bean.playProgress, bean.totalTime, bean.createTime, bean.path,
				bean.url, bean.listPath, bean.isInDownload, bean.chapterNum });
	}

	/**
	 * 删除数据库表中的数据
	 * 
	 * @param audioId
	 * @return
	 */
	public int deleteAudio(String audioId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int flag = db.delete("audio_table", "audio_id=?",
				new String[] { audioId });
		return flag;
	}

	/**
	 * 删除数据库表中的数据
	 * 
	 * @param bookId
	 * @return
	 */
	public int deleteBook(String bookId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes every chapter row of the book, not just one, and returns how many chapters were
		// deleted.
		int flag = db.delete("audio_table", "book_id=?",
				new String[] { bookId });
		return flag;
	}
	
	/**
	 * 更新记录标记
	 * 
	 * @param audioId
	 * @param isIn
	 * @return
	 */
	public int updateRecordById(String audioId, int isIn) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Stored as an int in the is_in_record column, which the list getters read back into
		// bean.isInDownload.
		values.put("is_in_record", isIn);
		int flag = db
				.update("audio_table", values, "audio_id=?", new String[] { audioId });
		return flag;
	}

	/**
	 * 更新音频状态
	 * 
	 * @param audioId
	 * @param state
	 * @return
	 */
	public int updateAudioStatusById(String audioId, int state) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Status codes in this class: stopAllAudio writes 0; startAllAudio writes 1, which
		// getDownloadingAudioList selects as downloading; both bulk updates leave 2 alone, and
		// getAudioListByBookId selects it as finished.
		values.put("status", state);
		int flag = db
				.update("audio_table", values, "audio_id=?", new String[] { audioId });
		return flag;
	}

	/**
	 * 暂停全部未完成的音频
	 * 
	 * @return
	 */
	public int stopAllAudio() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status", 0);
		// Every row whose status is not 2 becomes 0. A row with status NULL is not matched,
		// because comparing NULL with != yields no truth value in SQL. For rows with statuses 1, 2
		// and 0 the returned count is 2.
		int flag = db.update("audio_table", values, "status!=?",
				new String[] { "2" });
		return flag;
	}

	/**
	 * 开始全部未完成的音频
	 * 
	 * @return
	 */
	public int startAllAudio() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status", 1);
		// Works like stopAllAudio but writes 1, so finished rows (2) and rows whose status is
		// still NULL are not changed.
		int flag = db.update("audio_table", values, "status!=?",
				new String[] { "2" });
		return flag;
	}

	/**
	 * 查询
	 * 
	 * @param audioId
	 * @return
	 */
	public boolean isInAudioTable(String audioId) {
		boolean flag = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			String sql = "select book_name from audio_table where audio_id =?";
			Cursor cursor = db.rawQuery(sql, new String[] { audioId });
			flag = cursor.moveToFirst();
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 查询
	 * 
	 * @param audioId
	 * @return
	 */
	public DownloadBean getAudioById(String audioId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Stays null when no row matches or the query throws; the exception is swallowed without
		// logging, so null is the only signal.
		DownloadBean bean = null;
		String sql = "select * from audio_table where audio_id = ?";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { audioId });
			while (cursor.moveToNext()) {
				bean = new DownloadBean();
				// Indices follow audio_table's declared column order: 0 audio_id, 1 book_cover, 2
				// book_name, 3 book_id, 4 chapter, 5 filesize, 6 progress, 7 total_time, 8
				// create_time, 9 status, 10 file_path, 11 url, 12 list_path, 13 is_in_record,
				// while chapter_num at 14 is not read. Adding or reordering columns in DBHelper
				// shifts these indices in all five audio queries.
				bean.audioId = cursor.getString(0);
				bean.bookPic = cursor.getString(1);
				bean.bookName = cursor.getString(2);
				bean.bookId = cursor.getString(3);
				bean.chapter = cursor.getString(4);
				bean.fileSize = cursor.getString(5);
				bean.playProgress = cursor.getLong(6);
				bean.totalTime = cursor.getString(7);
				bean.createTime = cursor.getLong(8);
				bean.status = cursor.getInt(9);
				bean.path = cursor.getString(10);
				bean.url = cursor.getString(11);
				bean.listPath = cursor.getString(12);
				bean.isInDownload = cursor.getInt(13);
			}
			cursor.close();
		} catch (Exception e) {

		}
		return bean;
	}

	/**
	 * 查询某一本书籍已下载完成的列表
	 * 
	 * @param bookId
	 * @return
	 */
	public List<DownloadBean> getAudioListByBookId(String bookId) {
		List<DownloadBean> downloadList = new ArrayList<DownloadBean>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Returns the finished chapters (status 2) of one book, sorted by the integer chapter_num
		// so that chapter 3 comes before chapter 10.
		String sql = "select * from audio_table where book_id =?"
				+ " and status = 2 order by chapter_num";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { bookId });
			while (cursor.moveToNext()) {
				DownloadBean bean = new DownloadBean();
				bean.audioId = cursor.getString(0);
				bean.bookPic = cursor.getString(1);
				bean.bookName = cursor.getString(2);
				bean.bookId = cursor.getString(3);
				bean.chapter = cursor.getString(4);
				bean.fileSize = cursor.getString(5);
				bean.playProgress = cursor.getLong(6);
				bean.totalTime = cursor.getString(7);
				bean.createTime = cursor.getLong(8);
				bean.status = cursor.getInt(9);
				bean.path = cursor.getString(10);
				bean.url = cursor.getString(11);
				bean.listPath = cursor.getString(12);
				bean.isInDownload = cursor.getInt(13);
				downloadList.add(bean);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadList;
	}
	
	/**
	 * 查询某一本书籍未下载完成的列表
	 * 
	 * @param bookId
	 * @return
	 */
	public List<DownloadBean> getAudioListDowningByBookId(String bookId) {
		List<DownloadBean> downloadList = new ArrayList<DownloadBean>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// status != 2 also excludes rows whose status is NULL, so a chapter that was inserted but
		// never given a status does not appear here.
		String sql = "select * from audio_table where book_id =?"
				+ " and status != 2 order by chapter_num";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { bookId });
			while (cursor.moveToNext()) {
				DownloadBean bean = new DownloadBean();
				bean.audioId = cursor.getString(0);
				bean.bookPic = cursor.getString(1);
				bean.bookName = cursor.getString(2);
				bean.bookId = cursor.getString(3);
				bean.chapter = cursor.getString(4);
				bean.fileSize = cursor.getString(5);
				bean.playProgress = cursor.getLong(6);
				bean.totalTime = cursor.getString(7);
				bean.createTime = cursor.getLong(8);
				bean.status = cursor.getInt(9);
				bean.path = cursor.getString(10);
				bean.url = cursor.getString(11);
				bean.listPath = cursor.getString(12);
				bean.isInDownload = cursor.getInt(13);
				downloadList.add(bean);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadList;
	}
	
	/**
	 * 查询全部的下载列表
	 * 
	 * @return
	 */
	public List<DownloadBean> getAudioList() {
		List<DownloadBean> downloadList = new ArrayList<DownloadBean>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// No filter is applied: every chapter of every book is sorted only by chapter_num, so the
		// books interleave, with chapter 1 of each book first, then chapter 2 of each, and so on.
		String sql = "select * from audio_table order by chapter_num ";
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				DownloadBean bean = new DownloadBean();
				bean.audioId = cursor.getString(0);
				bean.bookPic = cursor.getString(1);
				bean.bookName = cursor.getString(2);
				bean.bookId = cursor.getString(3);
				bean.chapter = cursor.getString(4);
				bean.fileSize = cursor.getString(5);
				bean.playProgress = cursor.getLong(6);
				bean.totalTime = cursor.getString(7);
				bean.createTime = cursor.getLong(8);
				bean.status = cursor.getInt(9);
				bean.path = cursor.getString(10);
				bean.url = cursor.getString(11);
				bean.listPath = cursor.getString(12);
				bean.isInDownload = cursor.getInt(13);
				downloadList.add(bean);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadList;
	}
	
	/**
	 * 查询正在下载的列表
	 * 
	 * @return
	 */
	public List<DownloadBean> getDownloadingAudioList() {
		List<DownloadBean> downloadList = new ArrayList<DownloadBean>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// == is SQLite's equality operator, the same as =, and no ORDER BY is given, so the row
		// order is not defined.
		String sql = "select * from audio_table where status == 1";
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				DownloadBean bean = new DownloadBean();
				bean.audioId = cursor.getString(0);
				bean.bookPic = cursor.getString(1);
				bean.bookName = cursor.getString(2);
				bean.bookId = cursor.getString(3);
				bean.chapter = cursor.getString(4);
				bean.fileSize = cursor.getString(5);
				bean.playProgress = cursor.getLong(6);
				bean.totalTime = cursor.getString(7);
				bean.createTime = cursor.getLong(8);
				bean.status = cursor.getInt(9);
				bean.path = cursor.getString(10);
				bean.url = cursor.getString(11);
				bean.listPath = cursor.getString(12);
				bean.isInDownload = cursor.getInt(13);
				downloadList.add(bean);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadList;
	}

	/**
	 * 查询全部的书籍列表
	 * 
	 * @return
	 */
	public List<DownloadBean> getBookList() {
		List<DownloadBean> downloadList = new ArrayList<DownloadBean>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Returns one row per book_id. The other columns are neither grouped nor aggregated, so
		// SQLite takes them from one row of each group, and audioId, chapter and status describe
		// one chapter of the book rather than the whole book. Books are then sorted by that row's
		// create_time, newest first.
		String sql = "select * from audio_table group by book_id order by create_time desc";
		try {
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				DownloadBean bean = new DownloadBean();
				bean.audioId = cursor.getString(0);
				bean.bookPic = cursor.getString(1);
				bean.bookName = cursor.getString(2);
				bean.bookId = cursor.getString(3);
				bean.chapter = cursor.getString(4);
				bean.fileSize = cursor.getString(5);
				bean.playProgress = cursor.getLong(6);
				bean.totalTime = cursor.getString(7);
				bean.createTime = cursor.getLong(8);
				bean.status = cursor.getInt(9);
				bean.path = cursor.getString(10);
				bean.url = cursor.getString(11);
				bean.listPath = cursor.getString(12);
				bean.isInDownload = cursor.getInt(13);
				downloadList.add(bean);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadList;
	}


}
