/*
 * Bookmark record: book id, page count, current page and progress value.
 */
package com.cyrivia.nlcreader.models;

public class BookMark {

    public int id;
    public String title;
    public String url;
    public int pagecount;
    public int bookid;
    public int currentpage;
    public int progressvalue;
}
