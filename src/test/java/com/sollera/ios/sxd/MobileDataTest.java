package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** On mobile data the launcher asks first; continue lets the update check go on. */
@RunWith(RobolectricTestRunner.class)
public class MobileDataTest extends AppTest {
    @Test
    public void continueOnMobileData() throws Exception {
        // false puts the device on mobile data, not Wi-Fi.
        device(Device.LANDSCAPE_TABLET, false, 4096, null);
        device.launch();
        see(res(R.string.no_wifi), res(R.string.no_wifi_paraphrase));
        // No update check is sent until the user chooses to continue.
        assertEquals(0, requests("/check_update"));
        tap("继续");
        see(res(R.string.res_ready_login));
        assertEquals(1, requests("/check_update"));
    }
}
