package com.cyrivia.nlcreader.models.opac;

/**
 * 分类下的图书：字段同 BookManagerTop，服务器不给 userTypes。
 */
public class BookByTag extends BookManagerTop {
}
