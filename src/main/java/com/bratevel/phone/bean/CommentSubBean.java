/*
 * Holder of five public Strings; it has no methods, so nothing validates them.
 */
package com.bratevel.phone.bean;

public class CommentSubBean {
	public String commentId;
	public String content;
	public String commentDate;
	public String user;
	public String userIcon;
}
