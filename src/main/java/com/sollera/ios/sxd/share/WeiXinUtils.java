/*
 * Sends the invite-code text to the WeChat timeline through the WeChat SDK. init must run first,
 * because it creates the static api and registers APP_ID, and event_share uses api with no null
 * check. The request is sent only when WeChat is installed and supports the API; otherwise a toast
 * is shown.
 */
package com.sollera.ios.sxd.share;

import android.content.Context;

import com.sollera.ios.sxd.PIConfig;
import com.sollera.ios.sxd.Road2Immortal;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

public class WeiXinUtils {

    /**
     * 微信Api实例
     */
    public static IWXAPI api;
    /**
     * APP_ID
     */
    private static String APP_ID = "YOUR_WEIXIN_APP_ID";

    public static void init(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        // 将该app注册到微信
        api.registerApp(APP_ID);
    }

    public static void event_share(String share_code) {
        if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
            // init text
            WXTextObject textObj = new WXTextObject();
            textObj.text = "我的邀请码是"+share_code+"一起来玩神仙道吧!" + PIConfig.apkDownloadUrl;

            // init msg
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = "邀请码分享";

            // init req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is the type plus the millisecond clock, for example "text"
            // followed by the current millis, so sends made in different milliseconds get
            // different ids.
            req.transaction = buildTransaction("text");
            req.message = msg;
            // WXSceneTimeline posts to the user's timeline, not to a single chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline;

            // 调用api接口发送数据到微信
            api.sendReq(req);
        } else {
            ((Road2Immortal)Road2Immortal.context).show_toast("未安装微信或您的微信不支持分享！");
        }

    }

    private static String buildTransaction(final String type) {
        // A null type yields only the millisecond digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

}
