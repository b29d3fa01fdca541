/*
 * Calls ShareUtils.event_share with invite code XD42 for platform codes 0, 1, 2 and the unknown 3,
 * then reads the latest toast after a 200 ms pump. Each platform is taken from unauthorised or not
 * installed through to a finished share. The SDK stubs keep the last request, so the shared text
 * can be compared with TEXT.
 */
package com.sollera.ios.sxd.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sollera.ios.sxd.AppTest;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.ReAddActivity;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Sharing the invite code to Sina Weibo, Tencent Weibo and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTest {
    /**
     * The sentence every platform must share: the invite code inside a fixed text ending with the
     * publisher link.
     */
    private static final String TEXT = "我的邀请码是XD42一起来玩神仙道吧!http://mobile.publisher.example/m/";

    /**
     * The returned toast can be one left over from an earlier call when this call shows none.
     */
    private String share(int type) {
        ShareUtils.event_share(type, "XD42");
        device.pump(200);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void shareToEachPlatform() throws Exception {
        device();
        device.launch();
        Context app = RuntimeEnvironment.getApplication();

        assertEquals("登陆授权后进行分享！", share(0));
        // reply answers the last activity started for a result with a non-negative request code; a
        // cancelled SSO leaves no Weibo request.
        assertEquals(SsoHandler.ACTION_SSO, device.reply(Activity.RESULT_CANCELED, null).getAction());
        assertNull(WeiboShareSDK.lastRequest);
        share(0);
        Bundle token = new Bundle();
        token.putString("access_token", "weibo-token");
        token.putString("expires_in", "3600");
        // A token with an expiry answers the second SSO request, so the next share builds a Weibo
        // request carrying TEXT.
        device.reply(Activity.RESULT_OK, token);
        share(0);
        assertEquals(TEXT, WeiboShareSDK.lastRequest.multiMessage.textObject.text);
        // A new intent with error code 0 reaches the SDK's response, which logs its message under
        // the onResponse tag.
        device.activities.get(0).newIntent(new Intent().putExtra(WeiboShareSDK.EXTRA_ERR_CODE, 0).putExtra(WeiboShareSDK.EXTRA_ERR_MSG, "shared"));
        assertEquals("shared", ShadowLog.getLogsForTag("onResponse").get(0).msg);

        started();
        share(1);
        assertEquals(ReAddActivity.class.getName(), started().getComponent().getClassName());
        // With the stored authorise time and expiry blanked, Tencent Weibo first asks for
        // authorisation through the Authorize page, then through the client's auth action once
        // that package is installed.
        Util.saveSharePersistent(app, "AUTHORIZETIME", "");
        Util.saveSharePersistent(app, "EXPIRES_IN", "");
        assertEquals("请先授权再进行分享！", share(1));
        assertEquals(Authorize.class.getName(), started().getComponent().getClassName());
        device.install(AuthHelper.CLIENT_PACKAGE, 50);
        share(1);
        assertEquals(AuthHelper.ACTION_AUTH, started().getAction());
        // The auth-result broadcast stores the token, and the next share opens ReAddActivity with
        // TEXT as content.
        app.sendBroadcast(new Intent(AuthHelper.ACTION_AUTH_RESULT).putExtra("result", 0).putExtra("name", "qq")
                .putExtra("access_token", "tx-token").putExtra("expires_in", 7200L).putExtra("openid", "o1"));
        device.pump(200);
        assertEquals("tx-token", Util.getSharePersistent(app, "ACCESS_TOKEN"));
        share(1);
        Intent page = started();
        assertEquals(ReAddActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(TEXT, page.getStringExtra("content"));

        // WeChat without its package only toasts; once installed, it shares TEXT to the timeline
        // scene.
        assertEquals("未安装微信或您的微信不支持分享！", share(2));
        device.install(WXAPIFactory.WECHAT_PACKAGE, 30);
        share(2);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, WXAPIFactory.lastReq.scene);
        assertEquals(TEXT, WXAPIFactory.lastReq.message.mediaObject.text);

        assertEquals("未知平台", share(3));
        // After the whole flow, no receiver for the auth result is left registered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().noneMatch(r -> r.intentFilter.hasAction(AuthHelper.ACTION_AUTH_RESULT)));
    }
}
