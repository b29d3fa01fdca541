/*
 * Marks the engine as loading and makes the track endpoint answer with something that is not JSON.
 * It checks that userExit sends a loadingexit track and leaves the activity open, then that it
 * finishes once the answer is JSON. A second, debuggable launch that is not loading checks that
 * onLowMemory shows its toast and reaches the engine, and that userExit finishes at once.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** While the game loads, userExit waits for the server's acknowledgement; otherwise it finishes at once. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest extends AppTest {
    @Test
    public void userExitAndLowMemory() throws Exception {
        device();
        Road2Immortal launcher = (Road2Immortal) device.launch();
        see(res(R.string.res_ready_login));
        System.setProperty("engine.loading", "true");
        servers.notJson.add("/v1/misc/track");
        launcher.userExit();
        assertTrue(device.pumpUntil(5000, () -> servers.requests("/misc/track").stream().anyMatch(r -> "android:loadingexit".equals(r.form.get("action")))));
        // The extra 500 ms gives a late finish time to happen before the activity is checked to
        // still be open.
        device.pump(500);
        assertFalse(launcher.isFinishing());
        // With the track answer valid JSON again, the next userExit gets an acknowledgement it can
        // parse.
        servers.notJson.clear();
        launcher.userExit();
        assertTrue(device.pumpUntil(5000, launcher::isFinishing));

        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        System.setProperty("engine.loading", "false");
        Activity second = device.start(new Intent(RuntimeEnvironment.getApplication(), Road2Immortal.class));
        second.onLowMemory();
        assertTrue(ShadowToast.showedToast(res(R.string.memory_emergency)));
        assertTrue(said("engine: low memory"));
        ((Road2Immortal) second).userExit();
        // No pumping happens before this check, so outside loading the finish must be synchronous.
        assertTrue(second.isFinishing());
    }
}
