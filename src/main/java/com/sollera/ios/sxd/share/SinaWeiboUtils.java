package com.sollera.ios.sxd.share;

import android.os.Message;

import com.sollera.android.accountkit.Road2ImmortalActivity;

public class SinaWeiboUtils {
    public static boolean isAuth = false;
    public static String APP_KEY = "YOUR_SINA_APP_KEY";
    public static String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    public static String SCOPE = "all";
    /**
     * 分享
     */
    public static void event_share(String share_code) {
        // Hands the share to the activity's handler as SINA_SHARE with the code as obj, so the
        // share runs where that handler lives, not on the caller's thread.
        Message msg = Message.obtain();
        msg.what = Road2ImmortalActivity.SINA_SHARE;
        msg.obj = share_code;
        Road2ImmortalActivity.shareHandler.sendMessage(msg);
    }

}
