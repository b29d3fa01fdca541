package com.example.cocos2d_javalib;

public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7F050001;
        public static final int AppTheme=0x7F050000;
    }
    public static final class string {
        public static final int action_settings=0x7F040006;
        public static final int app_name=0x7F040000;
        public static final int cancel=0x7F040008;
        public static final int hello_world=0x7F040007;
        public static final int quit=0x7F040009;
        public static final int quit_save=0x7F04000C;
        public static final int quit_sxd=0x7F04000A;
        public static final int start_practice=0x7F04000B;
    }
    public static final class layout {
        public static final int activity_main=0x7F030000;
        public static final int timedialog=0x7F03000D;
    }
    public static final class id {
        public static final int textView1=0x7F090014;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7F02001A;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7F060000;
        public static final int activity_vertical_margin=0x7F060001;
    }
}
