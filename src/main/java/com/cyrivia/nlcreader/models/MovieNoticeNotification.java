/*
 * Stores a notice keyed by its content text together with a time in milliseconds.
 * hasMovieNoticeNotification treats a stored notice as active only while that time is still in the
 * future, and deletes the row once it has passed. deleteMovieNoticeNotification removes every row
 * with the given content and reports how many went.
 */
package com.cyrivia.nlcreader.models;

import android.content.ContentValues;
import android.database.Cursor;

public class MovieNoticeNotification extends Model {
    public String content;
    public long notification_time;


    public MovieNoticeNotification() {

    }

    /**
     * The column indexes 0, 1 and 2 assume the cursor's columns come in the create statement's
     * order: id, content, notification_time.
     */
    public MovieNoticeNotification(Cursor c) {
        this.id = c.getLong(0);
        this.content = c.getString(1);
        this.notification_time = c.getLong(2);
    }

    @Override
    public String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS "
                + getClass().getSimpleName()
                + "(id integer primary key autoincrement,content TEXT,notification_time intege);";
    }

    public static boolean hasMovieNoticeNotification(String content) {
        MovieNoticeNotification notification = MovieNoticeNotification.findFirst(
                MovieNoticeNotification.class, "content = ?", null, content);
        boolean r = false;
        if (notification != null) {
            long now = System.currentTimeMillis();
            // Example: a time of now plus 60000 gives -60000, which is below zero, so the result
            // is true; at or after that time the result is false.
            r = now - notification.notification_time < 0;
            // Expired notifications are removed
            if (!r) {
                try {
                    notification.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return r;
    }

    /**
     * Returns the number of rows deleted, or 0 when the delete throws.
     */
    public static int deleteMovieNoticeNotification(String content) {
        try {
            return MovieNoticeNotification.delete(MovieNoticeNotification.class, "content = ?", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues value = new ContentValues();
        value.put("id", id);
        value.put("content", content);
        value.put("notification_time", notification_time);
        return value;
    }
}
