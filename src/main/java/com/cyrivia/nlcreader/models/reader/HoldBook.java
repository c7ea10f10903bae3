package com.cyrivia.nlcreader.models.reader;

import java.util.Date;

/**
 * 预约或者预约到货的图书
 * 
 */
public class HoldBook {

	public String z37_doc_number;
	public String z37_sequence;
	public Date z37_request_date;
	public String xxx_tag;
	// 预约到货 ("R", "Ready for pickup")
	// 预约"W", "Wait in turn")
	// "SU", "Suspended")
	public String z37_status;
	public String z37_status_sequence;
	public Date z37_end_request_date;
	public String z37_item_sequence;
	public String title;
	public String author;
	public String year;
	public String z30_call_no;
	public String sub_library;
	public String pick_up_loc;
	public String sub_library_desc;

}
