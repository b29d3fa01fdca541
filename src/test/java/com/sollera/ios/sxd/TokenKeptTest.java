/*
 * Stores a token before launch and checks the first screen: a disabled start button and no login
 * button. The button must then become enabled, and android:alreadylogin must be reported.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Device;

/** On a later start: a kept token shows the start button at once. */
@RunWith(RobolectricTestRunner.class)
public class TokenKeptTest extends AppTest {
    @Test
    public void keptTokenShowsStartAtOnce() throws Exception {
        device();
        // The user-default store needs a context before setStringOfKey, and the token must exist
        // before launch for the kept-token path to run.
        Road2Immortal.context = RuntimeEnvironment.getApplication();
        PIAccountKitDef.PIUserDefault.setStringOfKey("xd_token", "kept-token");
        device.launch();
        String screen = Device.screenText();
        // On the first snapshot the start button is already present but disabled; the wait that
        // follows shows it becoming enabled.
        assertTrue(screen, screen.contains("[开始游戏 (disabled)]"));
        assertFalse(screen, screen.contains("登录游戏"));
        see("[开始游戏]");
        assertTrue(said("android:alreadylogin"));
    }
}
