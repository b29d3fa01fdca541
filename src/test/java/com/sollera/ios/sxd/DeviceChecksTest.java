/*
 * Uses a small landscape screen to trigger the warning dialog and continues past it to the
 * login-ready state. It then turns Wi-Fi off and checks that quitting from the no-Wi-Fi dialog
 * finishes the launcher.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Device;

/** A small screen is warned about; losing Wi-Fi asks again; quit ends the launcher. */
@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest extends AppTest {
    @Test
    public void smallScreenThenWifiLost() throws Exception {
        device("w480dp-h320dp-land-mdpi", true, 4096, null);
        Activity launcher = device.launch();
        see(res(R.string.warm_prompt_paraphrase2), "[确定]", "[继续]");
        tap("继续");
        // The warning text must be gone right after the tap, before any pumping that could hide a
        // dialog that failed to close.
        assertFalse(Device.screenText().contains(res(R.string.warm_prompt_paraphrase2)));
        see(res(R.string.res_ready_login));
        // The update check ran exactly once, after continuing past the warning.
        assertEquals(1, requests("/check_update"));

        device.setWifi(false);
        // The connectivity broadcast is sent after switching Wi-Fi off, so the app hears of the
        // change.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        see(res(R.string.no_wifi_paraphrase), "[继续]", "[退出]");
        tap("退出");
        assertTrue(launcher.isFinishing());
    }
}
