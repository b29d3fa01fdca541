/*
 * On the sxda_uc channel, checks the launch state: the union delegate loaded
 * PlatformAccountCenter, sent AC_RESUME, and added one system-panel button. It then logs in and
 * sends a purchase. It also opens the center from that button, closes it, and checks that the
 * engine's logout shows the account dialog and ends the process.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.sollera.android.sxd.AccountCenter;
import com.sollera.android.sxd.PlatformAccountCenter;

import org.cocos2dx.lib.PIJniCommon;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import stubs.Device;

/** On a channel build: the platform's center is loaded, signs in, sells, shows itself and logs out. */
@RunWith(RobolectricTestRunner.class)
public class UnionAccountTest extends AppTest {
    @Test
    public void platformCenterFromLoginToLogout() throws Exception {
        device(Device.LANDSCAPE_TABLET, true, 4096, "sxda_uc");
        device.launch();
        // Class names are compared, so the check does not rely on a class reference being the
        // same.
        assertEquals(PlatformAccountCenter.class.getName(), PIAccountKitDelegateUnion.instance().getAccountCenter().getClass().getName());
        assertEquals(AccountCenter.AC_RESUME, PlatformAccountCenter.lastOrder);
        // showAccountCenter is published as the string "true" in the in-memory store.
        assertEquals("true", PIJniCommon.getPropertyOfKey("inMemOnly.showAccountCenter"));
        assertEquals(1, PIJniCommon.getSystemPanelExtButtonCount());
        assertEquals("平台中心", PIJniCommon.getSystemPanelExtButtonText(0));
        assertEquals("platform_center.png", PIJniCommon.getSystemPanelExtButtonImgFileName(0));
        assertEquals("platform_center.plist", PIJniCommon.getSystemPanelExtButtonImgPlist(0));

        see(res(R.string.res_ready_login));
        Device.tap("登录游戏"); // or the channel's own login 5 s after start
        see("[开始游戏]");
        String userId = PIJniCommon.getPropertyOfKey("inMemOnly.user_id");
        // Channel user ids are expected to begin with "p"; the same id is shown later in the
        // center as the account.
        assertTrue(userId, userId.startsWith("p"));
        assertTrue(device.pumpUntil(3000, () -> said("android:finishlogin2")));

        PIJniCommon.setPropertyOfKey("inMemOnly.character_name", "韩立");
        // The purchase detail has the form gid;gid_ followed by 13 digits;character name. For
        // example, gid7 with the name set above gives "gid7;gid7_" followed by 13 digits, then
        // ";韩立".
        PIJniCommon.showPurchaseUI("gid7", "12");
        device.pump(200);
        assertTrue(PlatformAccountCenter.lastPurchase, PlatformAccountCenter.lastPurchase.matches("gid7;gid7_\\d{13};韩立"));
        // The order is recorded but not paid.
        assertEquals(false, PlatformAccountCenter.purchasePaid);

        // Button index 0 is the single extra button counted at launch; its callback opens the
        // center and sets inAccountCenter.
        PIJniCommon.systemPanelExtButtonCallback(0);
        assertTrue(Road2Immortal.inAccountCenter);
        see("平台中心", "账号: " + userId);
        tap("关闭");

        PIJniCommon.accountLogout();
        see(res(R.string.account_manager), res(R.string.account_logout));
        // Logout shows the account dialog, then the process is expected to be killed within 10 s.
        assertTrue(device.pumpUntil(10000, () -> ShadowProcess.wasKilled(Process.myPid())));
    }
}
