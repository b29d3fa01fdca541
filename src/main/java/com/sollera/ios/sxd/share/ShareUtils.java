/*
 * Routes an invite-code share to one platform helper by shareType: 0 goes to the Sina Weibo
 * helper, 1 to the Tencent Weibo helper and 2 to the WeChat helper. Any other value shows a toast
 * on the main activity.
 */
package com.sollera.ios.sxd.share;

import android.util.Log;

import com.sollera.ios.sxd.Road2Immortal;

public class ShareUtils {

    /**
     * share
     */
    public static void event_share(int shareType, String share_code) {
        Log.e(share_code ,"" + shareType);
        switch (shareType) {
            case 0: {
                SinaWeiboUtils.event_share(share_code);
                break;
            }
            case 1: {
                TXWeiboUtils.event_share(share_code);
                break;
            }
            case 2: {
                WeiXinUtils.event_share(share_code);
                break;
            }
            default: {
                ((Road2Immortal)Road2Immortal.context).show_toast("未知平台");
                break;
            }
        }

    }
}
