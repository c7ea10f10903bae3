/*
 * Stores and reads app data in a local SQLite database reached through DBHelper, across four
 * tables: offline reading items (user_mag_table), bookshelf folders (user_folder_table), search
 * history (history_search_table) and per-user stored entries (localstore_table). One shared
 * instance lives in a static field. getInstance reuses it, and getNewInstance closes the old
 * helper and builds a new one. Most methods open the database through dbHelper, run a raw query,
 * ContentValues update or delete, and map cursor columns by position or by name into bean objects.
 * Readers of user_mag_table fill in a missing file path from the file id and type. Folder id 0
 * stands for the default folder, which holds unfiled items; deleting a folder either moves its
 * items there or deletes them.
 */
package com.bratevel.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bratevel.phone.bean.FolderBean;
import com.bratevel.phone.bean.HistorySearchBean;
import com.bratevel.phone.bean.InfoEntrySubBean;
import com.bratevel.phone.bean.OfflineMagSubBean;
import com.bratevel.phone.bean.TempOfflineMagBean;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.Log;
import com.bratevel.phone.util.PinyinUtil;
import com.bratevel.phone.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DB(dao)
 */
public class DBHanlderDao {

    /**
     * Shared instance returned by getInstance. getNewInstance replaces it rather than reusing it.
     */
    private static DBHanlderDao dao = null;
    /**
     * Kept so getFolderBeans can read the default folder's rank from preferences.
     */
    private Context context = null;
    /**
     * Every query goes through this helper. closeDB sets it to null, so an instance that
     * getNewInstance has replaced can no longer run queries.
     */
    private DBHelper dbHelper = null;

    /**
     * Creates the instance on the first call only. Later calls ignore the context they pass and
     * return the object built with the first one.
     */
    public static DBHanlderDao getInstance(Context context) {
        if (dao == null) {
            dao = new DBHanlderDao(context);
        }
        return dao;
    }

    /**
     * Closes the current helper, if any, before building a fresh instance. Callers must drop older
     * references, because closeDB leaves the old object's dbHelper null and any later call on it
     * would fail with a NullPointerException.
     */
    public static DBHanlderDao getNewInstance(Context context) {
        if (dao != null) {
            dao.closeDB();
        }
        dao = new DBHanlderDao(context);
        return dao;
    }

    /**
     * Opening the writable database once at construction makes the helper open the database file
     * immediately. It is closed straight away, and later getReadableDatabase or
     * getWritableDatabase calls reopen it on demand.
     */
    private DBHanlderDao(Context context) {
        this.context = context;
        dbHelper = new DBHelper(context);
        dbHelper.getWritableDatabase();
        dbHelper.close();
    }

    /**
     * 关闭数据库，外所谓的异常捕获
     */
    private void closeDB() {
        // A failure while closing is printed and ignored, and dbHelper is cleared either way.
        try {
            if (dbHelper != null) {
                dbHelper.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dbHelper = null;
    }

    /**
     * 获得所有的杂志
     *
     * @param order 0 获取顺序；1 时间顺序获取；2 阅读顺序 3 名称排序
     */

    public List<OfflineMagSubBean> getAllOffmagzineLists(int order) {
        // Maps each row into a bean. Any order value other than 0, 1 or 2 falls through to the
        // first_letter sort, so order 5 behaves like order 3.
        List<OfflineMagSubBean> offLists = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = null;
        if (order == 0) {
            // All four variants select the same seventeen columns in the same order, and the
            // index-based reads below depend on that order. Index 7 (createDate) is selected but
            // not copied into the bean, which is why the reads jump from 6 to 8.
            sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress ,twRead ,issue, file_tuwen, filesize_tuwen, xtype_tuwen , state_tuwen,fileType,readProgress_tuwen from user_mag_table";
        } else if (order == 1) {
            sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress ,twRead,issue,  file_tuwen, filesize_tuwen, xtype_tuwen , state_tuwen,fileType,readProgress_tuwen from user_mag_table order by createDate DESC";
        } else if (order == 2) {
            sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress ,twRead,issue,  file_tuwen, filesize_tuwen, xtype_tuwen , state_tuwen,fileType,readProgress_tuwen from user_mag_table order by readtime DESC";
        } else {
            sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress ,twRead,issue,  file_tuwen, filesize_tuwen, xtype_tuwen , state_tuwen,fileType,readProgress_tuwen from user_mag_table order by first_letter ASC";
        }
        // No bind arguments are needed because none of the four statements has a placeholder.
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            OfflineMagSubBean osb = new OfflineMagSubBean();
            osb.setFileId(cursor.getString(0));
            osb.setThumbnailURL(cursor.getString(1));
            osb.setState(cursor.getInt(2));
            osb.setUrl(cursor.getString(3));
            // The stored path may be empty; the block below fills it in when it is.
            osb.setPath(cursor.getString(4));//保存路径在db
            osb.setTitle(cursor.getString(5));
            // fileSize is read as a long, so sizes beyond the int range survive.
            osb.setFileSize(cursor.getLong(6));
            osb.setReadProgress(cursor.getInt(8));
            osb.setTwRead(cursor.getInt(9));
            osb.setIssue(cursor.getString(10));
            osb.setFile_tuwen(cursor.getString(11));
            osb.setFileSize_tuwen(cursor.getLong(12));
            osb.setXtype_tuwen(cursor.getString(13));
            osb.setState_tuwen(cursor.getInt(14));
            osb.setFileType(cursor.getInt(15));
            osb.setReadProgress_tuwen(cursor.getInt(16));
            // When no path was stored, one is derived from fileId. fileType 1 uses the magazine
            // path helper, and any other value, including 0 for a row saved without a type, uses
            // the book path helper.
            if (TextUtils.isEmpty(osb.getPath())) {
                String path;
                if (osb.getFileType() == 1) {//杂志
                    path = ConstantUtil.getMagFileNamePath(osb.getFileId());
                } else {//电子书
                    path = ConstantUtil.getBookFileNamePath(osb.getFileId());
                }
                osb.setPath(path);
            }
            // Only items with twRead equal to 1 get a second path. It is built from the fileId
            // prefixed with "tw", so fileId "123" asks the article path helper for "tw123".
            if (osb.getTwRead() == 1) {
                String path_tuwen = ConstantUtil.getArtcleFileNamePath("tw" + osb.getFileId());
                osb.setPath_tuwen(path_tuwen);
            }
            offLists.add(osb);
        }
        // Errors while closing the cursor are printed and ignored, so the list built so far is
        // still returned.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return offLists;
    }

    /**
     * 获取一个默认文件目录下所有的刊物
     */
    public List<OfflineMagSubBean> getOffmagzineLists(int folderId, int order) {
        // Same mapping and sort choices as getAllOffmagzineLists, restricted to one folder. A
        // folderId of 0 selects the items in the default folder.
        List<OfflineMagSubBean> offLists = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = null;
        if (order == 0) {
            sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress ,twRead ,issue, file_tuwen, filesize_tuwen, xtype_tuwen , state_tuwen,fileType,readProgress_tuwen from user_mag_table where folderId=?";
        } else if (order == 1) {
            sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress ,twRead,issue,  file_tuwen, filesize_tuwen, xtype_tuwen , state_tuwen,fileType,readProgress_tuwen from user_mag_table where folderId=? order by createDate DESC";
        } else if (order == 2) {
            sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress ,twRead,issue,  file_tuwen, filesize_tuwen, xtype_tuwen , state_tuwen,fileType,readProgress_tuwen from user_mag_table where folderId=? order by readtime DESC";
        } else {
            sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress ,twRead,issue,  file_tuwen, filesize_tuwen, xtype_tuwen , state_tuwen,fileType,readProgress_tuwen from user_mag_table where folderId=? order by first_letter ASC";
        }
        // The int is bound as text, for example 7 becomes "7", to fill the folderId placeholder.
        Cursor cursor = db.rawQuery(sql, new String[]{folderId + ""});
        while (cursor.moveToNext()) {
            OfflineMagSubBean osb = new OfflineMagSubBean();
            osb.setFileId(cursor.getString(0));
            osb.setThumbnailURL(cursor.getString(1));
            osb.setState(cursor.getInt(2));
            osb.setUrl(cursor.getString(3));
            osb.setPath(cursor.getString(4));
            osb.setTitle(cursor.getString(5));
            osb.setFileSize(cursor.getLong(6));
            osb.setReadProgress(cursor.getInt(8));
            osb.setTwRead(cursor.getInt(9));
            osb.setIssue(cursor.getString(10));
            osb.setFile_tuwen(cursor.getString(11));
            osb.setFileSize_tuwen(cursor.getLong(12));
            osb.setXtype_tuwen(cursor.getString(13));
            osb.setState_tuwen(cursor.getInt(14));
            osb.setFileType(cursor.getInt(15));
            osb.setReadProgress_tuwen(cursor.getInt(16));
            // Same path fallback as in getAllOffmagzineLists: a magazine path for fileType 1,
            // otherwise a book path.
            if (TextUtils.isEmpty(osb.getPath())) {
                String path;
                if (osb.getFileType() == 1) {//杂志
                    path = ConstantUtil.getMagFileNamePath(osb.getFileId());
                } else {//电子书
                    path = ConstantUtil.getBookFileNamePath(osb.getFileId());
                }
                osb.setPath(path);
            }
            // twRead 1 adds the article path under the "tw"-prefixed id.
            if (osb.getTwRead() == 1) {
                String path_tuwen = ConstantUtil.getArtcleFileNamePath("tw" + osb.getFileId());
                osb.setPath_tuwen(path_tuwen);
            }

            offLists.add(osb);
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return offLists;
    }

    /**
     * The search text is wrapped for a substring match: "abc" becomes "%abc%". Any % or _ typed by
     * the user also acts as a wildcard. fileType is selected last, so readProgress_tuwen
     * sits at index 15.
     */
    public List<OfflineMagSubBean> getOffmagzineLists(String like) {
        // Results are always newest createDate first. An empty search string gives "%%", which
        // matches every row with a non-null title. A null string is concatenated by Java as
        // "null", so it searches for titles containing that word.
        List<OfflineMagSubBean> offLists = new ArrayList<OfflineMagSubBean>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress ,twRead,issue , file_tuwen, filesize_tuwen, xtype_tuwen ,state_tuwen, readProgress_tuwen,fileType from user_mag_table where title like ? order by createDate DESC";
        Cursor cursor = db.rawQuery(sql, new String[]{"%" + like + "%"});

        while (cursor.moveToNext()) {
            OfflineMagSubBean osb = new OfflineMagSubBean();
            osb.setFileId(cursor.getString(0));
            osb.setThumbnailURL(cursor.getString(1));
            osb.setState(cursor.getInt(2));
            osb.setUrl(cursor.getString(3));
            // Path fallback still works here because fileType is read at index 16 before the
            // empty-path check.
            osb.setPath(cursor.getString(4));
            osb.setTitle(cursor.getString(5));
            osb.setFileSize(cursor.getLong(6));
            osb.setReadProgress(cursor.getInt(8));
            osb.setTwRead(cursor.getInt(9));
            osb.setIssue(cursor.getString(10));
            osb.setFile_tuwen(cursor.getString(11));
            osb.setFileSize_tuwen(cursor.getLong(12));
            osb.setXtype_tuwen(cursor.getString(13));
            osb.setState_tuwen(cursor.getInt(14));
            osb.setReadProgress_tuwen(cursor.getInt(15));
            osb.setFileType(cursor.getInt(16));

            // Empty stored paths are derived from fileId and fileType, as in the other list
            // readers.
            if (TextUtils.isEmpty(osb.getPath())) {
                String path;
                if (osb.getFileType() == 1) {//杂志
                    path = ConstantUtil.getMagFileNamePath(osb.getFileId());
                } else {//电子书
                    path = ConstantUtil.getBookFileNamePath(osb.getFileId());
                }
                osb.setPath(path);
            }
            if (osb.getTwRead() == 1) {
                String path_tuwen = ConstantUtil.getArtcleFileNamePath("tw" + osb.getFileId());
                osb.setPath_tuwen(path_tuwen);
            }

            offLists.add(osb);
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return offLists;
    }

    public List<OfflineMagSubBean> getOffmagzineLists(int order, String superId) {
        // Returns the items sharing one superId. Order 0 sorts by latest readtime, and any other
        // value sorts by newest createDate.
        List<OfflineMagSubBean> offLists = new ArrayList<OfflineMagSubBean>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = null;
        if (order == 0) {
            // These queries select sixteen columns and leave out fileType. As a result, fileType
            // is never set on these beans, the stored path is kept as is with no derived fallback,
            // and path_tuwen is not filled.
            sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress ,twRead ,issue , file_tuwen, filesize_tuwen, xtype_tuwen, state_tuwen, readProgress_tuwen from user_mag_table where superId=?  order by readtime DESC";
        } else {
            sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress ,twRead,issue , file_tuwen, filesize_tuwen, xtype_tuwen , state_tuwen, readProgress_tuwen from user_mag_table where superId=?  order by createDate DESC";
        }
        // superId is bound exactly as given.
        Cursor cursor = db.rawQuery(sql, new String[]{superId});
        while (cursor.moveToNext()) {
            OfflineMagSubBean osb = new OfflineMagSubBean();
            osb.setFileId(cursor.getString(0));
            osb.setThumbnailURL(cursor.getString(1));
            osb.setState(cursor.getInt(2));
            osb.setUrl(cursor.getString(3));
            osb.setPath(cursor.getString(4));
            osb.setTitle(cursor.getString(5));
            osb.setFileSize(cursor.getLong(6));
            osb.setReadProgress(cursor.getInt(8));
            osb.setTwRead(cursor.getInt(9));
            osb.setIssue(cursor.getString(10));
            osb.setFile_tuwen(cursor.getString(11));
            osb.setFileSize_tuwen(cursor.getLong(12));
            osb.setXtype_tuwen(cursor.getString(13));
            osb.setState_tuwen(cursor.getInt(14));
            // Index 15 is readProgress_tuwen here, because fileType is not selected.
            osb.setReadProgress_tuwen(cursor.getInt(15));

            offLists.add(osb);
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return offLists;
    }

    /**
     * 获取正在下载的文件
     */
    public List<OfflineMagSubBean> getOffmagzineLists_download_ing() {
        // Returns rows that still have download work, newest first: any row whose state is not 2,
        // or a twRead 1 row whose state_tuwen is not 2. For example, state 2, twRead 1 and
        // state_tuwen 1 is included, while state 2, twRead 0 and state_tuwen 1 is excluded.
        List<OfflineMagSubBean> offLists = new ArrayList<OfflineMagSubBean>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The parentheses keep the twRead test tied only to the state_tuwen check. A row with a
        // NULL state makes state!=? unknown, so it can only match through the second branch.
        String sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress ,twRead,issue, file_tuwen, filesize_tuwen, xtype_tuwen, state_tuwen, readProgress_tuwen,fileType  from user_mag_table where state!=? or (state_tuwen!=? and twRead=?) order by createDate DESC";
        Cursor cursor = db.rawQuery(sql, new String[]{"2", "2", "1"});
        while (cursor.moveToNext()) {
            OfflineMagSubBean osb = new OfflineMagSubBean();
            osb.setFileId(cursor.getString(0));
            osb.setThumbnailURL(cursor.getString(1));
            osb.setState(cursor.getInt(2));
            osb.setUrl(cursor.getString(3));
            osb.setPath(cursor.getString(4));
            osb.setTitle(cursor.getString(5));
            osb.setFileSize(cursor.getLong(6));
            osb.setReadProgress(cursor.getInt(8));
            osb.setTwRead(cursor.getInt(9));
            osb.setIssue(cursor.getString(10));
            osb.setFile_tuwen(cursor.getString(11));
            osb.setFileSize_tuwen(cursor.getLong(12));
            osb.setXtype_tuwen(cursor.getString(13));
            osb.setState_tuwen(cursor.getInt(14));
            osb.setReadProgress_tuwen(cursor.getInt(15));
            // fileType sits at index 16 in this query, after readProgress_tuwen.
            osb.setFileType(cursor.getInt(16));

            if (TextUtils.isEmpty(osb.getPath())) {
                String path;
                if (osb.getFileType() == 1) {//杂志
                    path = ConstantUtil.getMagFileNamePath(osb.getFileId());
                } else {//电子书
                    path = ConstantUtil.getBookFileNamePath(osb.getFileId());
                }
                osb.setPath(path);
            }
            if (osb.getTwRead() == 1) {
                String path_tuwen = ConstantUtil.getArtcleFileNamePath("tw" + osb.getFileId());
                osb.setPath_tuwen(path_tuwen);
            }
            offLists.add(osb);
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return offLists;
    }

    public TempOfflineMagBean getOffmagzineLists() {
        // Returns every row, newest first, but collapses finished items by superId. Only the first
        // finished row of each superId goes into offLists. The map counts all finished rows per
        // superId. Unfinished rows are always listed.
        TempOfflineMagBean tosb = new TempOfflineMagBean();
        List<OfflineMagSubBean> offLists = new ArrayList<OfflineMagSubBean>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // This query adds superId at index 10, so every later index is one higher than in the
        // other list readers: eighteen columns, with fileType at 17.
        String sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress ,twRead , superId ,issue , file_tuwen, filesize_tuwen, xtype_tuwen,state_tuwen, readProgress_tuwen,fileType from user_mag_table order by createDate DESC";
        Cursor cursor = db.rawQuery(sql, null);
        // Key is superId, value is how many finished rows share it.
        Map<String, Integer> maps = new HashMap<String, Integer>();
        while (cursor.moveToNext()) {
            OfflineMagSubBean osb = new OfflineMagSubBean();
            osb.setFileId(cursor.getString(0));
            osb.setThumbnailURL(cursor.getString(1));
            osb.setState(cursor.getInt(2));
            osb.setUrl(cursor.getString(3));
            osb.setPath(cursor.getString(4));
            osb.setTitle(cursor.getString(5));
            osb.setFileSize(cursor.getLong(6));
            osb.setReadProgress(cursor.getInt(8));
            osb.setTwRead(cursor.getInt(9));
            osb.setSuperId(cursor.getString(10));
            osb.setIssue(cursor.getString(11));
            osb.setFile_tuwen(cursor.getString(12));
            osb.setFileSize_tuwen(cursor.getLong(13));
            osb.setXtype_tuwen(cursor.getString(14));
            osb.setState_tuwen(cursor.getInt(15));
            osb.setReadProgress_tuwen(cursor.getInt(16));

            osb.setFileType(cursor.getInt(17));
            if (TextUtils.isEmpty(osb.getPath())) {
                String path;
                if (osb.getFileType() == 1) {//杂志
                    path = ConstantUtil.getMagFileNamePath(osb.getFileId());
                } else {//电子书
                    path = ConstantUtil.getBookFileNamePath(osb.getFileId());
                }
                osb.setPath(path);
            }
            if (osb.getTwRead() == 1) {
                String path_tuwen = ConstantUtil.getArtcleFileNamePath("tw" + osb.getFileId());
                osb.setPath_tuwen(path_tuwen);
            }
            // In Java, && binds tighter than ||, so this reads as (state 2 and twRead 0) or (state
            // 2 and twRead 1 and state_tuwen 2). For example, state 2, twRead 1 and state_tuwen 3
            // counts as unfinished and is listed separately.
            if (osb.getState() == 2 && osb.getTwRead() == 0 || osb.getState() == 2 && osb.getTwRead() == 1 && osb.getState_tuwen() == 2) {
                //按superId统计已下载完成的数量
                Integer num = maps.get(osb.getSuperId());
                // Because rows arrive newest first, the listed row for each superId is its newest
                // finished one. Suppose three finished rows share superId "s" and one row is
                // unfinished: offLists gets the newest "s" row plus the unfinished row, and maps
                // holds "s" mapped to 3. A null superId is a valid HashMap key, so such rows group
                // together.
                if (num == null) {//没有相同的key
                    num = 0;
                    offLists.add(osb);
                } else {
                    Log.debug("same...data");
                }
                // The count includes the first row, so a superId seen once maps to 1.
                num = num + 1;
                maps.put(osb.getSuperId(), num);
            } else {
                offLists.add(osb);
            }
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Callers read both results from the returned holder: offLists for display and maps for
        // the per-superId counts.
        tosb.maps = maps;
        tosb.offLists = offLists;
        return tosb;
    }

    /***
     * 获得下载的list
     */
    public List<OfflineMagSubBean> getDownLoadOffmagLists() {
        // Returns rows with active downloads, newest first: main state neither 2 nor -1, or for
        // twRead 1 rows, state_tuwen neither 2 nor -1. For example, state -1, twRead 1 and
        // state_tuwen 3 is included, while state -1 with twRead 0 is not.
        List<OfflineMagSubBean> offLists = new ArrayList<OfflineMagSubBean>();
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // This query selects fifteen columns, without createDate or readProgress, so twRead
            // sits at index 7 here and readProgress stays unset on these beans.
            String sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize,twRead,issue , file_tuwen, filesize_tuwen, xtype_tuwen ,state_tuwen, readProgress_tuwen,fileType from user_mag_table where (state!=? and state!=?) or (state_tuwen!=? and state_tuwen!=? and twRead=?) order by createDate DESC";
            Cursor cursor = db.rawQuery(sql, new String[]{"2", "-1", "2", "-1", "1"});
            while (cursor.moveToNext()) {
                OfflineMagSubBean osb = new OfflineMagSubBean();
                osb.setFileId(cursor.getString(0));
                osb.setThumbnailURL(cursor.getString(1));
                osb.setState(cursor.getInt(2));
                osb.setUrl(cursor.getString(3));
                osb.setPath(cursor.getString(4));
                osb.setTitle(cursor.getString(5));
                osb.setFileSize(cursor.getLong(6));
                osb.setTwRead(cursor.getInt(7));
                osb.setIssue(cursor.getString(8));
                osb.setFile_tuwen(cursor.getString(9));
                osb.setFileSize_tuwen(cursor.getLong(10));
                osb.setXtype_tuwen(cursor.getString(11));
                osb.setState_tuwen(cursor.getInt(12));
                osb.setReadProgress_tuwen(cursor.getInt(13));
                osb.setFileType(cursor.getInt(14));
                if (TextUtils.isEmpty(osb.getPath())) {
                    String path;
                    if (osb.getFileType() == 1) {//杂志
                        path = ConstantUtil.getMagFileNamePath(osb.getFileId());
                    } else {//电子书
                        path = ConstantUtil.getBookFileNamePath(osb.getFileId());
                    }
                    osb.setPath(path);
                }
                if (osb.getTwRead() == 1) {
                    String path_tuwen = ConstantUtil.getArtcleFileNamePath("tw" + osb.getFileId());
                    osb.setPath_tuwen(path_tuwen);
                }

                offLists.add(osb);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // Any Exception is printed, and an Error is caught and ignored. In both cases the rows
            // gathered so far are returned.
            e.printStackTrace();
        } catch (Error e) {
        }
        return offLists;
    }

    /**
     * 查找下载的状态
     */
    public OfflineMagSubBean findOfflineMagSubBean(String fileId) {
        // Returns a bean holding only state and state_tuwen, or null when no row has this fileId.
        // If several rows share the fileId, the first one returned wins.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select state , state_tuwen from user_mag_table where fileId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{fileId});
        OfflineMagSubBean osb = null;
        try {
            // Other bean fields stay at their defaults, so callers should read only the two states
            // from this result.
            if (cursor.moveToNext()) {
                osb = new OfflineMagSubBean();
                osb.setState(cursor.getInt(0));
                osb.setState_tuwen(cursor.getInt(1));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return osb;
    }

    /**
     * 是否找到
     */
    public boolean findOfflineMagSubBeanById(String fileId) {
        // True when at least one row has this fileId. getCount runs the query, and no row data is
        // read.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select fileId from user_mag_table where fileId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{fileId});
        int count = cursor.getCount();
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count > 0;
    }

    /**
     * 获得下载的state
     */
    public int findOfflineMagDownStateById(String fileId) {
        // Returns the stored main state, or -1 when no row has this fileId. A row whose state is
        // itself -1 gives the same result as a missing row.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select state from user_mag_table where fileId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{fileId});

        int count, state = -1;
        if (cursor != null) {
            count = cursor.getCount();
            // An empty result closes the cursor before the early return.
            if (count == 0) {
                cursor.close();
                return -1;
            }
            if (cursor.moveToNext()) {
                state = cursor.getInt(0);
                cursor.close();
                return state;
            }
        }
        return -1;
    }

    public OfflineMagSubBean getOffmagzineById(String fileId) {
        // Loads one item by fileId with the usual path fallbacks, or returns null when none
        // exists.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // issue is not selected here, so index 10 is file_tuwen and fileType is at 15. Column 7
        // (createDate) is again skipped when mapping.
        String sql = "select fileId,thumbnailURL,state,url,path ,title,fileSize , createDate, readProgress ,twRead , file_tuwen, filesize_tuwen, xtype_tuwen ,state_tuwen, readProgress_tuwen,fileType  from user_mag_table where fileId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{fileId});
        OfflineMagSubBean osb = null;
        if (cursor.moveToNext()) {
            osb = new OfflineMagSubBean();
            osb.setFileId(cursor.getString(0));
            osb.setThumbnailURL(cursor.getString(1));
            osb.setState(cursor.getInt(2));
            osb.setUrl(cursor.getString(3));
            osb.setPath(cursor.getString(4));
            osb.setTitle(cursor.getString(5));
            osb.setFileSize(cursor.getLong(6));
            osb.setReadProgress(cursor.getInt(8));
            osb.setTwRead(cursor.getInt(9));
            osb.setFile_tuwen(cursor.getString(10));
            osb.setFileSize_tuwen(cursor.getLong(11));
            osb.setXtype_tuwen(cursor.getString(12));
            osb.setState_tuwen(cursor.getInt(13));
            osb.setReadProgress_tuwen(cursor.getInt(14));
            osb.setFileType(cursor.getInt(15));

            // Derives the path from fileId and fileType when none was stored, as in the list
            // readers.
            if (TextUtils.isEmpty(osb.getPath())) {
                String path;
                if (osb.getFileType() == 1) {//杂志
                    path = ConstantUtil.getMagFileNamePath(osb.getFileId());
                } else {//电子书
                    path = ConstantUtil.getBookFileNamePath(osb.getFileId());
                }
                osb.setPath(path);
            }
            if (osb.getTwRead() == 1) {
                String path_tuwen = ConstantUtil.getArtcleFileNamePath("tw" + osb.getFileId());
                osb.setPath_tuwen(path_tuwen);
            }
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return osb;
    }

    /**
     * 保存OfflineMagSubBean
     */
    public void saveOfflineMagSubBean(OfflineMagSubBean osb) {
        // Inserts one row with nineteen columns, and the argument array must follow the column
        // list exactly. first_letter is computed from the title by PinyinUtil and is what order 3
        // sorts on in the list readers.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into user_mag_table(fileId,thumbnailURL,url,path,title, " +
                " issue,createDate,fileSize,folderId,state, " +
                " fileType,twRead,superId, file_tuwen, filesize_tuwen, " +
                " xtype_tuwen, state_tuwen, readProgress_tuwen,first_letter)" +
                " values (?,?,?,?,?," +
                "?,?,?,?,?," +
                "?,?,?,?,?," +
                "?,?,?,?)";
        // Numeric fields are bound as Objects, so their boxed values are passed through to SQLite
        // unchanged.
        db.execSQL(sql, new Object[]{osb.getFileId(), osb.getThumbnailURL(), osb.getUrl(), osb.getPath(), osb.getTitle(),
                osb.getIssue(), osb.getCreateDate(), osb.getFileSize(), osb.getFolderId(), osb.getState(),
                osb.getFileType(), osb.getTwRead(), osb.getSuperId(), osb.getFile_tuwen(), osb.getFileSize_tuwen(),
                osb.getXtype_tuwen(), osb.getState_tuwen(), osb.getReadProgress_tuwen(), PinyinUtil.getFirstLetter(osb.getTitle())});
    }

    /**
     * 多条保存
     */
    public void saveOfflineMagSubBean(List<OfflineMagSubBean> osbs) {
        // Runs the same insert once per bean, with no surrounding transaction. Each row is written
        // on its own, and an exception partway through leaves the earlier rows in place. An empty
        // list writes nothing.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into user_mag_table(fileId,thumbnailURL,url,path,title, " +
                " issue,createDate,fileSize,folderId,state, " +
                " fileType,twRead,superId, file_tuwen, filesize_tuwen, " +
                " xtype_tuwen, state_tuwen, readProgress_tuwen,first_letter)" +
                " values (?,?,?,?,?," +
                "?,?,?,?,?," +
                "?,?,?,?,?," +
                "?,?,?,?)";
        for (OfflineMagSubBean osb : osbs) {
            db.execSQL(sql, new Object[]{osb.getFileId(), osb.getThumbnailURL(), osb.getUrl(), osb.getPath(), osb.getTitle(),
                    osb.getIssue(), osb.getCreateDate(), osb.getFileSize(), osb.getFolderId(), osb.getState(),
                    osb.getFileType(), osb.getTwRead(), osb.getSuperId(), osb.getFile_tuwen(), osb.getFileSize_tuwen(),
                    osb.getXtype_tuwen(), osb.getState_tuwen(), osb.getReadProgress_tuwen(), PinyinUtil.getFirstLetter(osb.getTitle())});
        }
    }

    /**
     * 根据fileId更新状态
     */
    public void updateOfflineMagSubeanById(String fileId, int state, boolean isTw) {
        // isTw chooses whether the state goes to state_tuwen or to the main state column. Only
        // that one column changes. The logged count is 0 when no row has this fileId.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (isTw) {
            values.put("state_tuwen", state);
        } else {
            values.put("state", state);
        }
        int flag = db.update("user_mag_table", values, "fileId=?", new String[]{fileId});
        Log.debug("updateOfflineMagSubeanById: " + flag);
    }

    /**
     * 根据fileId更新状态
     */
    @Deprecated
    public void updateOfflineMagSubeanById(String fileId, int state) {
        // Equivalent to the three-argument form with isTw false.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("state", state);
        int flag = db.update("user_mag_table", values, "fileId=?", new String[]{fileId});
        Log.debug("updateOfflineMagSubeanById: " + flag);
    }

    /**
     * 更新readtime
     */
    @Deprecated
    public void updateReadTime(String fileId, String readtime) {
        // readtime is the column order 2 sorts on, in descending order, so the form of the stored
        // string decides that sort.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("readtime", readtime);
        int flag = db.update("user_mag_table", values, "fileId=?", new String[]{fileId});
        Log.debug("updateReadTime: " + flag);
    }

    /**
     * 保存读取进度
     */
    @Deprecated
    public void updateReadProgress(String fileId, String readProgress) {
        // The progress is written exactly as given, with no comparison against the stored value.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("readProgress", readProgress);
        int flag = db.update("user_mag_table", values, "fileId=?", new String[]{fileId});
        Log.debug("readProgress: " + flag);
    }

    /**
     * 保存读取进度（仅当新进度更大时）
     */
    public void updateReadProgressTime(String fileId, int progress, boolean isTw) {
        // Reads before writing so progress never goes backwards. If 40 is stored, a progress of 30
        // writes nothing and 55 writes 55. With no matching row, originProgress stays 0 and the
        // update touches no rows.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql;
        if (isTw) {
            sql = "select  readProgress_tuwen  from user_mag_table where fileId=?";
        } else {
            sql = "select readProgress from user_mag_table where fileId=?";
        }
        Cursor cursor = db.rawQuery(sql, new String[]{fileId});
        int originProgress = 0;
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToNext()) {
                originProgress = cursor.getInt(0);
            }
        } else {
            originProgress = 0;
        }
        if (cursor != null) {
            cursor.close();
        }
        // The comparison is strict, so an equal progress is not rewritten.
        if (progress > originProgress) {
            ContentValues values = new ContentValues();
            if (isTw) {
                values.put("readProgress_tuwen", progress);
            } else {
                values.put("readProgress", progress);
            }
            int flag = db.update("user_mag_table", values, "fileId=?", new String[]{fileId});
            Log.debug("updateReadTime: " + flag);
        }
    }

    @Deprecated
    public void updateReadProgressTime(String fileId, int progress) {
        // Only updates the main readProgress column, with the same never-decrease rule.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "select readProgress from user_mag_table where fileId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{fileId});
        int originProgress = 0;
        if (cursor != null && cursor.getCount() != 0) {
            if (cursor.moveToNext()) {
                originProgress = cursor.getInt(0);
            }
        } else {
            originProgress = 0;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (progress > originProgress) {
            ContentValues values = new ContentValues();
            values.put("readProgress", progress);
            int flag = db.update("user_mag_table", values, "fileId=?", new String[]{fileId});
            Log.debug("updateReadTime: " + flag);
        }
    }


    /**
     * 将所有状态为1或3的记录更新为指定状态
     */
    public void updateAllOfflineMagSubean(int state, boolean isTw) {
        // Moves every row whose chosen state column holds 1 or 3 to the given state, leaving all
        // other states untouched. isTw chooses between state_tuwen and state.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (isTw) {
            values.put("state_tuwen", state);
            int flag = db.update("user_mag_table", values, "state_tuwen=? or state_tuwen=?", new String[]{"1", "3"});
            Log.debug("updateOfflineMagSubeanById: " + flag);
        } else {
            values.put("state", state);
            int flag = db.update("user_mag_table", values, "state=? or state=?", new String[]{"1", "3"});
            Log.debug("updateOfflineMagSubeanById: " + flag);
        }
    }

    /**
     * 根据fileid更新OfflineMagSubBean
     */
    public void updateOfflineMagSubBean(OfflineMagSubBean osb, boolean isTw) {
        // isTw true rewrites file_tuwen and filesize_tuwen; otherwise url and fileSize are
        // rewritten. twRead is written in both cases, so the bean must carry the intended twRead
        // value.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (isTw) {
            values.put("file_tuwen", osb.getFile_tuwen());
            values.put("filesize_tuwen", osb.getFileSize_tuwen());
        } else {
            values.put("url", osb.getUrl());
            values.put("fileSize", osb.getFileSize());
        }
        values.put("twRead", osb.getTwRead());
        db.update("user_mag_table", values, "fileId=?", new String[]{osb.getFileId()});
    }

    /**
     * 删除所有离线刊物
     */
    public void deleteAllOfflineMagSubBeans() {
        // Passing null as the where clause deletes every row. The logged value is the number of
        // rows removed.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int flag = db.delete("user_mag_table", null, null);
        Log.debug("deleteAllOfflineMagSubBeans:  " + flag);
    }


    /**
     * 批量删除
     */
    public void deleteMultipleOfflineMagSubBean(List<String> magIdLs) {
        // Runs all deletes in one transaction, which commits once setTransactionSuccessful has
        // been reached for the whole list. Each id removes every row carrying that fileId.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            for (String fileId : magIdLs) {
                int flag = db.delete("user_mag_table", "fileId=?", new String[]{fileId});
                Log.debug("deleteMultipleOfflineMagSubBean:  " + flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the number of rows removed, which is 0 for an unknown fileId.
     */
    public void deleteOfflineMagSubBeanById(String fileId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int flag = db.delete("user_mag_table", "fileId=?", new String[]{fileId});
        Log.debug("delete...flag:" + flag);
    }

    /**
     * 批量更新
     */
    public void updateMultipleOfflineMagSubBean(int folderId, List<String> magIdLs) {
        // Moves each listed item into folderId within one transaction. Ids not present in the
        // table simply update no rows.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            for (String fileId : magIdLs) {
                ContentValues values = new ContentValues();
                values.put("folderId", folderId);
                int flag = db.update("user_mag_table", values, "fileId=?", new String[]{fileId + ""});
                Log.debug("updateMultipleOfflineMagSubBean:  " + flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新文件目录
     */
    public void updateOfflineMagSubBeanById(int folderId, String fileId) {
        // Moves one item to another folder; folderId 0 returns it to the default folder.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("folderId", folderId);
        int flag = db.update("user_mag_table", values, "fileId=?", new String[]{fileId + ""});
        Log.debug("delete...flag:" + flag);
    }

    /**
     * 获取所有FolderBean
     */
    public List<FolderBean> getTFolderBeans() {
        // Lists stored folders, newest createDate first. Unlike getFolderBeans, it adds no default
        // folder entry and leaves rank, num and paths unset. createDate is selected but not copied
        // into the bean.
        List<FolderBean> fbLists = new ArrayList<FolderBean>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            String sql = "select _id,content,name,createDate,parentId from user_folder_table order by createDate DESC";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                FolderBean fb = new FolderBean();
                fb.set_id(cursor.getInt(0));
                fb.setContent(cursor.getString(1));
                fb.setName(cursor.getString(2));
                fb.setParentId(cursor.getInt(4));
                fbLists.add(fb);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fbLists;
    }

    /**
     * Inserts a folder row. The bean's own _id is not written, so the database assigns the row id.
     */
    public void saveFolderBean(FolderBean fb) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "insert into user_folder_table (content,name,createDate,parentId,rank) values (?,?,?,?,?)";
        db.execSQL(sql, new Object[]{fb.getContent(), fb.getName(), fb.getCreateDate(),
                fb.getParentId(), fb.getRank()});
    }


    /**
     * 更新rank
     */
    public void updateFolderRank(int _id, int rank) {
        // rank is changed by folder _id; the default folder's rank comes from preferences instead,
        // in getFolderBeans.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("rank", rank);
        int flag = db.update("user_folder_table", values, "_id=?", new String[]{_id + ""});
        Log.debug("updateFolder... " + flag);
    }

    public void updateFolderName(int _id, String name) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        int flag = db.update("user_folder_table", values, "_id=?", new String[]{_id + ""});
        Log.debug("updateFolder... " + flag);
    }

    /**
     * The order matters: items in the folder are moved to folder 0 first, and only then is the
     * folder row deleted, so none is left pointing at a removed folder id.
     */
    public void deleteFolderById(int _id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        //1. 将书设置为0(也就是未分类的图书)
        ContentValues values = new ContentValues();
        values.put("folderId", 0);
        int flag = db.update("user_mag_table", values, "folderId=?", new String[]{_id + ""});
        Log.debug("updateOfflineMagSubeanById: " + flag);
        //2. 删除文件夹
        flag = db.delete("user_folder_table", "_id=?", new String[]{_id + ""});
        Log.debug("delete: " + flag);
    }

    class TempData {
        public String date;
        public String fileId;
    }

    /**
     * Deletes several folders in one transaction. Items are moved to folder 0 only when the bean's
     * num is above 0, so num must be filled in, for example by getFolderBeans, which sets it to
     * the folder's item count. If a bean has num 0 but its folder still holds items, those items
     * keep the deleted id.
     */
    public void deleteMultipleFolder(List<FolderBean> folderMaps) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            for (FolderBean fb : folderMaps) {
                //设置为0
                if (fb.getNum() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("folderId", 0);
                    int flag = db.update("user_mag_table", values, "folderId=?", new String[]{fb.get_id() + ""});
                    Log.debug("updateOfflineMagSubeanById: " + flag);
                }
                Log.debug("fb:" + fb.get_id() + "==>" + fb.getName());
                int flag = db.delete("user_folder_table", "_id=?", new String[]{fb.get_id() + ""});
                Log.debug("updateMultipleOfflineMagSubBean:  " + flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除杂志同时删除文件夹
     */
    public void deleteMultipleFolderMag(List<FolderBean> folderMaps) {
        // Like deleteMultipleFolder, but a folder's items are deleted rather than moved, again
        // only when num is above 0. Each folder row is then removed, all within one transaction.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            for (FolderBean fb : folderMaps) {
                //删除该文件夹下的刊物
                if (fb.getNum() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("folderId", fb.get_id());
                    db.delete("user_mag_table", "folderId=?", new String[]{fb.get_id() + ""});
                }
                Log.debug("fb:" + fb.get_id() + "==>" + fb.getName());
                int flag = db.delete("user_folder_table", "_id=?", new String[]{fb.get_id() + ""});
                Log.debug("updateMultipleOfflineMagSubBean:  " + flag);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always starts with a built-in default folder (_id 0, its rank taken from preferences),
     * followed by the stored folders, newest first. For every entry, including the default one,
     * the thumbnail URLs of its items are loaded into paths and num is set to their count. For
     * example, three unfiled items give the default folder a num of 3.
     */
    public List<FolderBean> getFolderBeans() {
        List<FolderBean> fbLists = new ArrayList<FolderBean>();
        FolderBean morenBean = new FolderBean();
        morenBean.set_id(0);
        morenBean.setRank(PreferencesUtil.getBookselfMorenRank(context));
        morenBean.setName("默认");
        fbLists.add(morenBean);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            String sql = "select _id,content,name,createDate,parentId,rank from user_folder_table order by createDate DESC";
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                FolderBean fb = new FolderBean();
                fb.set_id(cursor.getInt(0));
                fb.setContent(cursor.getString(1));
                fb.setName(cursor.getString(2));
                fb.setParentId(cursor.getInt(4));
                fb.setRank(cursor.getInt(5));
                fbLists.add(fb);
            }
            // This runs one extra query per folder, so n stored folders cost n + 1 additional
            // queries.
            for (FolderBean tfb : fbLists){
                List<String> paths = getPaths(db, cursor, tfb.get_id());
                tfb.setPaths(paths);
                tfb.setNum(paths.size());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fbLists;
    }

    private List<String> getPaths(SQLiteDatabase db, Cursor cursor, int folderId) {
        // Collects each item's thumbnailURL, newest first, reading column 1. A folder with no
        // items yields an empty list, so num becomes 0.
        String sql = "select fileId,thumbnailURL from user_mag_table where folderId=? order by createDate DESC";
        Cursor pathCursor = db.rawQuery(sql, new String[]{folderId+""});
        List<String> paths = new ArrayList<>();
        while (pathCursor.moveToNext()){
            paths.add(pathCursor.getString(1));
        }
        pathCursor.close();
        return paths;
    }

    /**
     * Deletes any earlier entry with the same content, whatever its type, then inserts a fresh
     * row, so searching "abc" again moves it to the top. The trim for this type follows.
     */
    public void saveHistorySearchBean(HistorySearchBean bean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("history_search_table", "content=?", new String[]{bean.content});
        ContentValues values = new ContentValues();
        values.put("type", bean.type);
        values.put("content", bean.content);
        values.put("createDate", bean.createDate);
        db.insert("history_search_table", null, values);
        checkMaxDelete(bean.type);
    }

    /**
     * 检查最大值(此处是10个)，多与这个值就移除
     */
    private void checkMaxDelete(int type) {
        // Keeps at most ten entries per type. With createDate DESC, the last row is the oldest
        // one. Its content is deleted when the count exceeds ten, so eleven rows become ten. One
        // removal per call is enough because each save adds one row.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("history_search_table", null, "type=?", new String[]{type + ""}, null, null, "createDate DESC");
        if (cursor.getCount() > 10) {
            cursor.moveToLast();
            String content = cursor.getString(cursor.getColumnIndex("content"));
            db.delete("history_search_table", "content=?", new String[]{content});
        }
        cursor.close();
    }

    /**
     * Returns the history for one type, newest createDate first. Columns are looked up by name, so
     * their order in the table does not matter.
     */
    public List<HistorySearchBean> getHistorySearch(int type) {
        ArrayList<HistorySearchBean> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("history_search_table", null, "type=?", new String[]{type + ""}, null, null, "createDate DESC");
        while (cursor.moveToNext()) {
            HistorySearchBean bean = new HistorySearchBean();
            bean._id = cursor.getInt(cursor.getColumnIndex("_id"));
            bean.type = cursor.getInt(cursor.getColumnIndex("type"));
            bean.content = cursor.getString(cursor.getColumnIndex("content"));
            bean.createDate = cursor.getString(cursor.getColumnIndex("createDate"));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /**
     * 清除历史记录
     */
    public void clearHistorySearch(int type) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Clears history of the given type only.
        db.delete("history_search_table", "type=?", new String[]{type + ""});
    }


    /**
     * Returns the user's stored entries with the highest _id first. Fields are read by column
     * name.
     */
    public List<InfoEntrySubBean> getStoreBeans(String userId) {
        List<InfoEntrySubBean> beans = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cusor = db.query("localstore_table", null, "userId=?", new String[]{userId}, null, null, "_id DESC");
        InfoEntrySubBean bean;
        while (cusor.moveToNext()) {
            bean = new InfoEntrySubBean();
            bean.thumbnail_small = cusor.getString(cusor.getColumnIndex("thumbnail_small"));
            bean.title = cusor.getString(cusor.getColumnIndex("title"));
            bean.issueType = cusor.getString(cusor.getColumnIndex("issueType"));
            bean.pubDate = cusor.getString(cusor.getColumnIndex("pubDate"));
            bean.issue = cusor.getString(cusor.getColumnIndex("issue"));
            bean.magazineId = cusor.getString(cusor.getColumnIndex("magazineId"));
            bean.bookId = cusor.getString(cusor.getColumnIndex("bookId"));
            beans.add(bean);
        }
        cusor.close();
        return beans;
    }


    /**
     * isBook matches the id against bookId; otherwise it matches against magazineId. In both cases
     * the id is bound first and userId second, and every matching row for that user is removed.
     */
    public void cancelStore(String userId, String id, boolean isBook) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where;
        if (isBook) {
            where = "bookId=?and userId=?";
        } else {
            where = "magazineId=? and userId=?";
        }
        db.delete("localstore_table", where, new String[]{id, userId});
    }

    /**
     * Inserts without checking whether the entry already exists; hasStore reports presence. Both
     * bookId and magazineId are written, whichever the bean carries.
     */
    public void addLocalStore(String userId, InfoEntrySubBean bean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("thumbnail_small", bean.thumbnail_small);
        values.put("title", bean.title);
        values.put("issueType", bean.issueType);
        values.put("pubDate", bean.pubDate);
        values.put("issue", bean.issue);
        values.put("bookId", bean.bookId);
        values.put("magazineId", bean.magazineId);
        db.insert("localstore_table", null, values);
    }


    /**
     * Returns true when at least one row matches the id and user, with isBook choosing bookId or
     * magazineId as in cancelStore.
     */
    public boolean hasStore(String userId, String id, boolean isBook) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection;
        if (isBook) {
            selection = "bookId=? and userId=?";
        } else {
            selection = "magazineId=? and userId=?";
        }
        Cursor cusor = db.query("localstore_table", null, selection, new String[]{id, userId}, null, null, null);
        boolean result = cusor.getCount() <= 0 ? false : true;
        cusor.close();
        return result;
    }


}
