package com.sollera.ios.sxd;

public final class R {
    public static final class anim {
        public static final int fadein = 2130968576;
        public static final int fadeout = 2130968577;
    }

    public static final class attr {
    }

    public static final class bool {
        public static final int ga_autoActivityTracking = 2131296256;
        public static final int ga_reportUncaughtExceptions = 2131296257;
    }

    public static final class color {
        public static final int game_detail = 2131230722;
        public static final int game_name = 2131230721;
        public static final int game_text_white = 2131230723;
        public static final int layout_bg = 2131230720;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }

    public static final class drawable {
        public static final int background_1 = 2130837504;
        public static final int btn_guest_dis = 2130837505;
        public static final int btn_guest_nor = 2130837506;
        public static final int btn_guest_sel = 2130837507;
        public static final int btn_guest_tw_dis = 2130837508;
        public static final int btn_guest_tw_nor = 2130837509;
        public static final int btn_guest_tw_sel = 2130837510;
        public static final int btn_login = 2130837511;
        public static final int btn_login_1 = 2130837512;
        public static final int btn_login_1_tw = 2130837513;
        public static final int btn_login_2 = 2130837514;
        public static final int btn_login_2_tw = 2130837515;
        public static final int btn_login_3 = 2130837516;
        public static final int btn_login_3_tw = 2130837517;
        public static final int btn_login_tw = 2130837518;
        public static final int btn_start = 2130837519;
        public static final int btn_start_1 = 2130837520;
        public static final int btn_start_1_tw = 2130837521;
        public static final int btn_start_2 = 2130837522;
        public static final int btn_start_2_tw = 2130837523;
        public static final int btn_start_3 = 2130837524;
        public static final int btn_start_3_tw = 2130837525;
        public static final int btn_start_tw = 2130837526;
        public static final int guest_btn_start = 2130837527;
        public static final int guest_btn_start_tw = 2130837528;
        public static final int ic_action_search = 2130837529;
        public static final int ic_launcher = 2130837530;
        public static final int icon = 2130837531;
        public static final int icon_setting = 2130837532;
        public static final int k7_logo = 2130837533;
        public static final int loading_main = 2130837534;
        public static final int logo = 2130837535;
        public static final int progress_back = 2130837536;
        public static final int progress_back_l = 2130837537;
        public static final int progress_back_r = 2130837538;
        public static final int progress_c = 2130837539;
        public static final int progress_l = 2130837540;
        public static final int progress_r = 2130837541;
        public static final int sxd_notice_bg = 2130837542;
        public static final int sxd_notice_btnnor = 2130837543;
        public static final int sxd_notice_btnsel = 2130837544;
        public static final int sxd_notice_btnselector = 2130837545;
        public static final int sxd_notice_windowbg = 2130837546;
        public static final int tips_back = 2130837547;
        public static final int translucent_background = 2130837549;
        public static final int update_status_bg = 2130837548;
    }

    public static final class id {
        public static final int add = 2131361807;
        public static final int authorize = 2131361806;
        public static final int bg = 2131361798;
        public static final int btn_iknow = 2131361797;
        public static final int btn_start = 2131361792;
        public static final int checkBox1 = 2131361814;
        public static final int commoninterface = 2131361809;
        public static final int diabg = 2131361796;
        public static final int exit = 2131361810;
        public static final int game_gl_surfaceview = 2131361795;
        public static final int gonggao_tv = 2131361803;
        public static final int layout = 2131361793;
        public static final int linearLayout = 2131361802;
        public static final int listView1 = 2131361811;
        public static final int loadingLayout = 2131361804;
        public static final int notice_progressbar = 2131361800;
        public static final int readd = 2131361808;
        public static final int scrollView1 = 2131361801;
        public static final int textField = 2131361794;
        public static final int textView1 = 2131361812;
        public static final int textView2 = 2131361813;
        public static final int webview = 2131361799;
        public static final int wrap_layout = 2131361805;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int btn_login = 2130903041;
        public static final int btn_login_tw = 2130903042;
        public static final int btn_start = 2130903043;
        public static final int btn_start_tw = 2130903044;
        public static final int game_demo = 2130903045;
        public static final int gonggao = 2130903046;
        public static final int gonggao_dialog = 2130903047;
        public static final int gonggaotext = 2130903048;
        public static final int loading = 2130903049;
        public static final int main_layout = 2130903050;
        public static final int setting = 2130903051;
        public static final int setting_item = 2130903052;
        public static final int timedialog = 2130903053;
        public static final int web_layout = 2130903054;
    }

    public static final class string {
        public static final int account_logintogeme = 2131034213;
        public static final int account_logout = 2131034216;
        public static final int account_manager = 2131034215;
        public static final int account_tip = 2131034214;
        public static final int accountcenterclassname = 2131034127;
        public static final int action_settings = 2131034118;
        public static final int add = 2131034114;
        public static final int app_name = 2131034112;
        public static final int app_setting = 2131034268;
        public static final int apk_downloaded = 2131034206;
        public static final int approximate = 2131034159;
        public static final int authorize = 2131034113;
        public static final int bad_request = 2131034260;
        public static final int base_version_warning = 2131034189;
        public static final int button_send = 2131034258;
        public static final int cancel = 2131034120;
        public static final int check_sys_time = 2131034266;
        public static final int common = 2131034116;
        public static final int delauthorize = 2131034117;
        public static final int deleting = 2131034171;
        public static final int dongloadTip = 2131034186;
        public static final int downloading = 2131034172;
        public static final int error = 2131034150;
        public static final int error_occurred = 2131034151;
        public static final int error_retry = 2131034149;
        public static final int extend_1 = 2131034129;
        public static final int extend_10 = 2131034138;
        public static final int extend_11 = 2131034139;
        public static final int extend_12 = 2131034140;
        public static final int extend_13 = 2131034141;
        public static final int extend_14 = 2131034142;
        public static final int extend_15 = 2131034143;
        public static final int extend_16 = 2131034144;
        public static final int extend_17 = 2131034145;
        public static final int extend_18 = 2131034146;
        public static final int extend_19 = 2131034147;
        public static final int extend_2 = 2131034130;
        public static final int extend_20 = 2131034148;
        public static final int extend_3 = 2131034131;
        public static final int extend_4 = 2131034132;
        public static final int extend_5 = 2131034133;
        public static final int extend_6 = 2131034134;
        public static final int extend_7 = 2131034135;
        public static final int extend_8 = 2131034136;
        public static final int extend_9 = 2131034137;
        public static final int file_check_error = 2131034264;
        public static final int file_not_find = 2131034259;
        public static final int finish = 2131034167;
        public static final int force_go_on = 2131034170;
        public static final int force_update_msg = 2131034161;
        public static final int force_update_title = 2131034160;
        public static final int ga_trackingId = 2131034125;
        public static final int get_res_list = 2131034179;
        public static final int go_on = 2131034168;
        public static final int has_new_version = 2131034185;
        public static final int hello_world = 2131034119;
        public static final int help = 2131034166;
        public static final int iknown = 2131034176;
        public static final int loading = 2131034173;
        public static final int lose_file = 2131034217;
        public static final int memory_emergency = 2131034156;
        public static final int minute = 2131034157;
        public static final int nameofplatform = 2131034126;
        public static final int net_error = 2131034152;
        public static final int new_version = 2131034267;
        public static final int no_more_disk = 2131034212;
        public static final int no_wifi = 2131034209;
        public static final int no_wifi_paraphrase = 2131034210;
        public static final int notfit = 2131034201;
        public static final int notfit_paraphrase = 2131034202;
        public static final int notice_defualt = 2131034188;
        public static final int ok = 2131034164;
        public static final int packagepath = 2131034128;
        public static final int parse_error = 2131034163;
        public static final int preparing = 2131034190;
        public static final int prepare_basic_patch_ing = 2131034182;
        public static final int prepare_basic_res_ing = 2131034180;
        public static final int prepare_basic_res_ok = 2131034181;
        public static final int prepare_res = 2131034191;
        public static final int prepare_world_res_ing = 2131034183;
        public static final int prepare_world_res_ok = 2131034184;
        public static final int prepare_zip = 2131034192;
        public static final int promt_message = 2131034257;
        public static final int promt_title = 2131034256;
        public static final int quit = 2131034121;
        public static final int quit_save = 2131034124;
        public static final int quit_sxd = 2131034122;
        public static final int readd = 2131034115;
        public static final int res = 2131034194;
        public static final int res_ready_game = 2131034196;
        public static final int res_ready_login = 2131034195;
        public static final int retry = 2131034162;
        public static final int runable = 2131034197;
        public static final int running = 2131034211;
        public static final int second = 2131034158;
        public static final int sending_crash_report = 2131034255;
        public static final int server_error_string = 2131034153;
        public static final int setting_delete_res = 2131034222;
        public static final int setting_delete_res_paraphrase = 2131034223;
        public static final int setting_recheck_res = 2131034220;
        public static final int setting_recheck_res_paraphrase = 2131034221;
        public static final int setting_reset_account = 2131034218;
        public static final int setting_reset_account_paraphrase = 2131034219;
        public static final int start_practice = 2131034123;
        public static final int surface_error = 2131034154;
        public static final int surface_error_paraphrase = 2131034155;
        public static final int time_out = 2131034261;
        public static final int tips_0 = 2131034224;
        public static final int tips_1 = 2131034225;
        public static final int tips_10 = 2131034234;
        public static final int tips_11 = 2131034235;
        public static final int tips_12 = 2131034236;
        public static final int tips_13 = 2131034237;
        public static final int tips_14 = 2131034238;
        public static final int tips_15 = 2131034239;
        public static final int tips_16 = 2131034240;
        public static final int tips_17 = 2131034241;
        public static final int tips_18 = 2131034242;
        public static final int tips_19 = 2131034243;
        public static final int tips_2 = 2131034226;
        public static final int tips_20 = 2131034244;
        public static final int tips_21 = 2131034245;
        public static final int tips_22 = 2131034246;
        public static final int tips_23 = 2131034247;
        public static final int tips_24 = 2131034248;
        public static final int tips_25 = 2131034249;
        public static final int tips_26 = 2131034250;
        public static final int tips_27 = 2131034251;
        public static final int tips_28 = 2131034252;
        public static final int tips_29 = 2131034253;
        public static final int tips_3 = 2131034227;
        public static final int tips_30 = 2131034254;
        public static final int tips_4 = 2131034228;
        public static final int tips_5 = 2131034229;
        public static final int tips_6 = 2131034230;
        public static final int tips_7 = 2131034231;
        public static final int tips_8 = 2131034232;
        public static final int tips_9 = 2131034233;
        public static final int unknow_exception = 2131034263;
        public static final int unknow_response = 2131034262;
        public static final int update = 2131034169;
        public static final int use_3g = 2131034207;
        public static final int use_3g_paraphrase = 2131034208;
        public static final int verify_file = 2131034265;
        public static final int version_num = 2131034177;
        public static final int version_suggest = 2131034187;
        public static final int wait = 2131034174;
        public static final int warm_prompt = 2131034203;
        public static final int warm_prompt_paraphrase1 = 2131034204;
        public static final int warm_prompt_paraphrase2 = 2131034205;
        public static final int welcome = 2131034175;
        public static final int yes = 2131034165;
        public static final int zip_ing = 2131034193;
        public static final int zip_res = 2131034198;
        public static final int zip_res_ing = 2131034200;
        public static final int zip_res_ok = 2131034199;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099649;
        public static final int AppTheme = 2131099648;
        public static final int FloatingWindowStyle = 2131099652;
        public static final int Theme_Translucent = 2131099651;
        public static final int dialog = 2131099650;
    }
}
