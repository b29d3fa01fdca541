/*
 * Shares an invite-code message through the Tencent Weibo SDK, or starts authorization when the
 * stored token has expired. event_share first calls isAuthorizeExpired, which reads the saved
 * authorize time and token lifetime from the SDK's persistent storage. If the token is not
 * expired, it opens the SDK's ReAddActivity with the message filled in. Otherwise init registers
 * an auth listener and calls AuthHelper.auth. On success the listener saves the token fields and
 * the current time in seconds, and later expiry checks read those values. Both paths launch from
 * the static Road2Immortal.context.
 */
package com.sollera.ios.sxd.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sollera.ios.sxd.PIConfig;
import com.sollera.ios.sxd.Road2Immortal;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.ReAddActivity;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

public class TXWeiboUtils {
    /**
     * APP_ID
     */
    private static long APP_ID = 0L;
    /**
     * APP_SCT
     */
    private static String APP_SCT = "YOUR_APP_SECRET";
    /**
     * 授权是否已过期
     */
    private static boolean authorizeExpired = false;

    public static void event_share(String share_code) {

        // A stored token that has not expired opens the share page.
        authorizeExpired = isAuthorizeExpired(Road2Immortal.context);
        if (!authorizeExpired) {
            // 跳转至微博分享页面
            Intent i = new Intent(Road2Immortal.context, ReAddActivity.class);
            Bundle bundle = new Bundle();

            // The text is the fixed invite sentence with the code inserted, followed by the
            // download URL, passed under the key "content".
            bundle.putString("content", "我的邀请码是"+share_code+"一起来玩神仙道吧!" + PIConfig.apkDownloadUrl);
            i.putExtras(bundle);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an
            // Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Road2Immortal.context.startActivity(i);

        }else {
            // 授权跳转
            init(Road2Immortal.context);
            ((Road2Immortal)Road2Immortal.context).show_toast("请先授权再进行分享！");

        }
    }

    /**
     * 验证授权信息
     */

    public static boolean isAuthorizeExpired(Context context) {
        // Starts as false, so a token that was never saved (either stored value is null) counts as
        // not expired and event_share goes straight to the share page.
        boolean isAuthorizeStatus = false;
        // 获取存储的access token的时间、过期时间
        String authorizeTimeStr = Util.getSharePersistent(context,
                "AUTHORIZETIME");
        System.out.println("===== : " + authorizeTimeStr);
        String expiresTime = Util.getSharePersistent(context, "EXPIRES_IN");
        System.out.println("====== : " + expiresTime);

        // Seconds, to match AUTHORIZETIME, which onAuthPassed stores as milliseconds divided by
        // 1000.
        long currentTime = System.currentTimeMillis()/1000L;

        if (expiresTime != null && authorizeTimeStr != null) {
            // Empty strings become "0" so Long.valueOf does not throw on them. For example, an
            // empty authorize time with EXPIRES_IN "7200" sums to 7200, which is far below the
            // current seconds, so the token reads as expired. Non-numeric text would still throw
            // NumberFormatException.
            if (expiresTime.equals("")) {
                expiresTime = "0";
            }
            if (authorizeTimeStr.equals("")) {
                authorizeTimeStr = "0";
            }
            long expiresIn = Long.valueOf(authorizeTimeStr)
                    + Long.valueOf(expiresTime);

            // Example: authorized at 1000 with a lifetime of 3600 gives 4600; at current time 5000
            // the token is expired. When the sum equals the current time, it still counts as
            // valid.
            if (expiresIn < currentTime) {
                isAuthorizeStatus = true;
                return isAuthorizeStatus;
            }
        }
        return isAuthorizeStatus;
    }


    /**
     * 初始化授权信息
     */
    public static void init(final Context context) {
        // The listener must be registered before AuthHelper.auth is called below, and each
        // callback unregisters it when it finishes.
        AuthHelper.register(context, APP_ID, APP_SCT, new OnAuthListener() {

            @Override
            public void onWeiBoNotInstalled() {
                // When the Weibo app is missing or its version does not match, authorization falls
                // back to the SDK's Authorize activity.
                AuthHelper.unregister(context);
                Intent i = new Intent(context, Authorize.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }

            @Override
            public void onWeiboVersionMisMatch() {
                AuthHelper.unregister(context);
                Intent i = new Intent(context, Authorize.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }

            @Override
            public void onAuthFail(int result, String err) {

                // On failure the helper only unregisters; nothing is saved, so the next share
                // finds the same expiry state again.
                AuthHelper.unregister(context);
            }

            @Override
            public void onAuthPassed(String name, WeiboToken token) {

                Log.e("onAuthPassed", name);
                // AUTHORIZETIME and EXPIRES_IN are the two keys isAuthorizeExpired reads; the
                // other saved values are not read by this class.
                Util.saveSharePersistent(context, "ACCESS_TOKEN",
                        token.accessToken);
                Util.saveSharePersistent(context, "EXPIRES_IN",
                        String.valueOf(token.expiresIn));
                Util.saveSharePersistent(context, "OPEN_ID", token.openID);
                Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
                Util.saveSharePersistent(context, "CLIENT_ID", Util
                        .getConfig().getProperty("APP_KEY"));
                Util.saveSharePersistent(context, "AUTHORIZETIME",
                        String.valueOf(System.currentTimeMillis() / 1000L));
                AuthHelper.unregister(context);

            }
        });
        AuthHelper.auth(context, "");
    }
}
