/*
 * Sets the minimum version to 101, above build 100, and checks that cancelling the update dialog
 * finishes the launcher. The resource list must not be requested even after another second.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Below the minimum version the only ways on are update or quit. */
@RunWith(RobolectricTestRunner.class)
public class UpdateForcedTest extends AppTest {
    @Test
    public void forcedUpdateCancelQuits() throws Exception {
        device();
        servers.minVersion = 101;
        servers.latestVersion = 101;
        Activity launcher = device.launch();
        see(res(R.string.has_new_version), "[更新]", "[取消]");
        tap("取消");
        assertTrue(launcher.isFinishing());
        // The extra second of pumping lets any delayed resource-list request show up before the
        // count is checked.
        device.pump(1000);
        assertEquals(0, requests("/getResourceList"));
    }
}
