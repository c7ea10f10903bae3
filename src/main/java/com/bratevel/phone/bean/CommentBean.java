/*
 * Holder pairing a status and error text with CommentSubBean items.
 */
package com.bratevel.phone.bean;

import java.util.List;

public class CommentBean {
	public int status;
	public String error;
	public List<CommentSubBean> sbs;
}
