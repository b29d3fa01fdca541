/*
 * Builds a landscape tablet device on the sxda_91 channel and logs in through the channel's
 * button. It checks that back reaches the platform as its exit order. It also checks that a paused
 * game outlives the idle limit.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.KeyEvent;

import com.sollera.android.sxd.AccountCenter;
import com.sollera.android.sxd.PlatformAccountCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import stubs.Device;

/** On the 91 channel: back sends the platform's exit order, and 60 s away does not end the game. */
@RunWith(RobolectricTestRunner.class)
public class IdleChannelTest extends AppTest {
    @Test
    public void channel91KeepsGame() throws Exception {
        // The second argument is the flag MobileDataTest sets to false to reach the mobile-data
        // prompt. The third is the storage amount SmallDeviceTest lowers to 100 to trigger the
        // storage warning.
        device(Device.LANDSCAPE_TABLET, true, 4096, "sxda_91");
        device.launch();
        see(res(R.string.res_ready_login));
        tap("登录游戏");
        // Channel login completes asynchronously, so the test polls for up to 15 s instead of
        // asserting at once.
        assertTrue(device.pumpUntil(15000, () -> Road2Immortal.isInGame));
        Device.key(KeyEvent.KEYCODE_BACK);
        // Back is expected to be handed to the platform center as AC_ndExit, and not to finish the
        // activity.
        assertEquals(AccountCenter.AC_ndExit, PlatformAccountCenter.lastOrder);
        device.activities.get(0).pause();
        device.pump(63000);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
