/*
 * Public-field holder for reader account data: name, card id and two dates.
 */
package com.cyrivia.nlcreader.models.reader;

import java.util.Date;

/**
 * 读者账号信息
 */
public class ReaderInfo {

	public String z303_id;
	public String name;
	public Date z305_expiry_date;
	public String cardid;
	public Date updateDate;

}
