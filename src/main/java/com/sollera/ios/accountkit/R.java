package com.sollera.ios.accountkit;

public final class R {
	public static final class drawable {
	    public static final int ic_action_search = 2130837529;
	    public static final int ic_launcher = 2130837530;
    }
	
    public static final class string {
        public static final int app_name = 0x7f050000;
    }
    public static final class style {
        public static final int AppTheme = 0x7f060000;
    }
}
