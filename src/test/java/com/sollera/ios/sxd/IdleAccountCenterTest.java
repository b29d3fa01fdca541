/*
 * Drives a guest into the game, then opens an external page through the engine's web-view entry
 * point and pauses the activity. After 63 s of pumped time, the process must still be alive.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.cocos2dx.lib.PIJniCommon;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** A game left for an outside page of the account center is not ended after 60 s. */
@RunWith(RobolectricTestRunner.class)
public class IdleAccountCenterTest extends AppTest {
    @Test
    public void accountCenterKeepsGame() throws Exception {
        device();
        device.launch();
        see("游客试玩 >>");
        tap("游客试玩 >>");
        assertTrue(Road2Immortal.isInGame);
        PIJniCommon.WebViewOpenExtUrl("http://mobile.publisher.example/m/");
        device.activities.get(0).pause();
        // 63000 ms runs 3 s past the 60 s idle limit, so a shutdown timer started by the pause
        // would already have fired.
        device.pump(63000);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
