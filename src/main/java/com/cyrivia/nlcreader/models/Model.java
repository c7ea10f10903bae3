/*
 * Base class for records kept in SQLite through the LocalStore singleton. Subclasses supply their
 * table's create statement and a ContentValues image of the record. The static helpers pass a
 * class, a where clause and string arguments to LocalStore. delete keys the table by the class's
 * simple name. The instance methods delete and saveOrUpdate route back through those same helpers
 * for the record's own class and id.
 */
package com.cyrivia.nlcreader.models;

import android.content.ContentValues;

import com.cyrivia.nlcreader.util.ActivityUtil;
import com.cyrivia.nlcreader.util.LocalStore;

import java.util.List;
import java.util.UUID;

/**
 * 通过LocalStore操作SQLITE的模型基类
 * 
 * */
public abstract class Model {

    public static final int INIT = 0;
    public static final int CREATED = 1;
    public static final int UPDATED = 3;
    public static final int CANCELD = 2;
    /**
     * ORA, COMMITED and NOT_COMMITED share numbers with INIT, CREATED and CANCELD, so a stored
     * number alone doesn't tell which set it came from.
     */
    public static final int ORA=0;//远程信息
    public static final int COMMITED = 1;//刚下载回来还没有操作过的数据
    public static final int NOT_COMMITED = 2;// 已保存至本地但未提交的数据
    public Long id;
    public String uuid;
    public int status;
    public int updateStatus;

    public void initUUID() {
        // A uuid is generated only when none is present, so calling this again keeps the existing
        // value.
        if (ActivityUtil.isEmpty(uuid))
            uuid = UUID.randomUUID().toString();
    }

    public void delete() throws Exception {

        // id is a Long unboxed to long here, so calling delete on a record with a null id throws
        // NullPointerException.
        Model.deleteById(getClass(), id);
    }

    public void saveOrUpdate() throws Exception {
        LocalStore.getLocaleStoreInstance().saveOrUpdate(this);
    }

    public abstract String getCreateSql();

    public abstract ContentValues getContentValues();

    public static <T> int count(Class<T> cls, String where, String... args) {
        return LocalStore.getLocaleStoreInstance().getCount(cls, where, args);
    }

    public static <T> List<T> find(Class<T> cls, String where, String order,
                                   String... args) {
        return LocalStore.getLocaleStoreInstance().getItems(cls, where, args,
                order);

    }

    public static <T> List<T> all(Class<T> cls, String order) {
        return LocalStore.getLocaleStoreInstance().getItems(cls, null, null,
                order);
    }

    public static void deleteAll(Class<?> cls) throws Exception {
        delete(cls, null);
    }

    public static <T> T getLastest(Class<T> cls) {
        // Orders by descending id so the newest row comes first; an empty or null result gives
        // null.
        List<T> items = LocalStore.getLocaleStoreInstance().getItems(cls, null, null, "id desc", 1, 1);
        if (items == null || items.size() == 0)
            return null;
        return items.get(0);
    }

    public static <T> T findFirst(Class<T> cls, String where, String order,
                                  String... args) {
        // Loads the whole matching list and keeps only its first element, or null when nothing
        // matches.
        List<T> list = find(cls, where, order, args);
        if (list == null || list.size() == 0)
            return null;
        return list.get(0);
    }

    public static <T> T findById(Class<T> cls, long id) {
        // The id is turned into text because the where arguments are strings; no order is given.
        return findFirst(cls, "id = ?", null, id + "");
    }

    public static void deleteById(Class<?> cls, long id) throws Exception {
        delete(cls, "id = ?", id + "");
    }

    public static int delete(Class<?> cls, String where, String... args) throws Exception {
        return LocalStore.getLocaleStoreInstance().delete(cls.getSimpleName(),
                where, args);

    }

}
