/*
 * Logs in on the official channel and checks that the success link the page produced was verified
 * exactly once. The token in that link must be the one stored. The game must then start without a
 * further tap.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** Login on the official channel, from the button to the game starting by itself. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {
    @Test
    public void loginVerifiesKeepsTokenAndStarts() throws Exception {
        openLoginPage();

        String location = Device.login("alice", "secret");
        // Device.login returns the link the login page navigated to; on success it names user
        // 10000 and carries the token.
        assertTrue(location, location.startsWith("sxda:account:login:success:userid=10000;token="));
        see("[开始游戏]");
        assertFalse(PIWebDialog.isWebDialogShow);
        assertEquals(1, requests("/account/verify_signature"));
        // The token is taken from the link between "token=" and the next ";". For example,
        // "…token=abc;time=1…" gives "abc".
        assertEquals(location.split("token=")[1].split(";")[0], PIAccountKitDef.PIUserDefault.getStringOfKey("xd_token"));

        // No tap on the start button: the game is expected to start by itself within 8 s and
        // report android:startgame.
        assertTrue(device.pumpUntil(8000, () -> Road2Immortal.isInGame));
        assertTrue(said("android:startgame"));
    }
}
