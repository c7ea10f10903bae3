package com.bratevel.decodelib;

public final class R {
	public static final class string {
		public static final int app_name = 2131296316;
	}
	public static final class style {

		public static final int AppBaseTheme = 2131230734;

		public static final int AppTheme = 2131230735;
	}
	
}
