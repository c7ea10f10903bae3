/*
 * Plain Gson model for one copy; the field names follow the server's JSON keys.
 */
package com.cyrivia.nlcreader.models.opac;

/**
 * 一册馆藏（单本）的状态。
 */
public class Item {
	public String item_status_desc;
	public String call_no_1;
	public String sub_library_desc;
	public String call_no_2;
	public String barcode;
	public boolean hold_allowed;
}
