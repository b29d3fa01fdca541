/*
 * Logs in, keeps the issued token, then follows the page's sxda:account:exit link. The test checks
 * the local logout: no login flag, empty stored token, login page shown again. It also checks that
 * one deleteToken request carrying the old token reaches the server.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** The page's sxda:account:exit logs out (the token is dropped) and the login page shows again. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends AppTest {
    @Test
    public void exitLogsOutAndLogsInAgain() throws Exception {
        openLoginPage();
        Device.login("alice", "secret");
        see("[开始游戏]");
        // The token is captured before logout because the store is emptied by it, and the server
        // request must carry this value.
        String token = PIAccountKitDef.PIUserDefault.getStringOfKey("xd_token");

        PIWebDialog.loadUrl("https://login.platform.example/m/index");
        // webGo returns whether the link was handled; the exit link must be.
        assertTrue(Device.webGo("sxda:account:exit"));
        assertFalse(PIAccountKitDelegateXD.instance().is_login());
        assertEquals("", PIAccountKitDef.PIUserDefault.getStringOfKey("xd_token"));
        see(LOGIN_PAGE);
        // deleteToken is sent after the local logout completes, so the test polls up to 3 s for
        // exactly one request.
        assertTrue(device.pumpUntil(3000, () -> servers.requests("/deleteToken").size() == 1));
        assertEquals(token, servers.requests("/deleteToken").get(0).form.get("token"));
    }
}
