package com.bratevel.rqcode_library;

public final class R {
	public static final class color {
		public static final int rq_possible_result_points = 2131165202;
		public static final int rq_result_view = 2131165200;
		public static final int rq_viewfinder_mask = 2131165201;
	}
	
	public static final class drawable {
		public static final int mo_scanner_back_img = 2130837888;
		public static final int mo_scanner_light = 2130837889;
	}
	
	
	public static final class layout {
		public static final int activity_rq_scan_yyd_company_card = 2130903120;
		public static final int activity_rq_scan = 2130903119;
	}
	
	public static final class raw {
		public static final int mo_scanner_beep = 2131099649;
	}
	
	public static final class id {

		public static final int mo_scanner_viewfinder_view = 2131427633;
		public static final int mo_scanner_view_bottom = 2131427636;
		public static final int mo_scanner_tv_commit = 2131427637;
		public static final int mo_scanner_preview_view = 2131427632;
		public static final int mo_scanner_light = 2131427635;
		public static final int mo_scanner_edit_company_number = 2131427638;
		public static final int mo_scanner_back = 2131427634;

		public static final int auto_focus = 2131427328;
		public static final int decode_succeeded = 2131427331;
		public static final int decode_failed = 2131427330;
		public static final int decode = 2131427329;
		public static final int restart_preview = 2131427336;
		public static final int return_scan_result = 2131427337;
		public static final int launch_product_query = 2131427334;
		public static final int quit = 2131427335;
		public static final int search_book_contents_succeeded = 2131427339;
		public static final int search_book_contents_failed = 2131427338;
		public static final int encode_succeeded = 2131427333;
        public static final int encode_failed = 2131427332;
	}

}
