/*
 * Starts on a 320×240 dp landscape screen with storage set to 100 and checks that both warnings
 * show and no update check is made. It then checks that OK kills the process, and that help opens
 * the phone list and also kills it.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** A too small screen and too little storage; OK ends the process, help opens the phone list. */
@RunWith(RobolectricTestRunner.class)
public class SmallDeviceTest extends AppTest {
    @Test
    public void tinyScreenAndNoStorage() throws Exception {
        // The qualifier string sets a 320×240 dp landscape mdpi screen; 100 is the storage amount,
        // against 4096 in the other tests.
        device("w320dp-h240dp-land-mdpi", true, 100, null);
        device.launch();
        see(res(R.string.warm_prompt_paraphrase1), "[帮助]", res(R.string.notfit_paraphrase));
        assertEquals(0, requests("/check_update"));

        tap("确定");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The kill from OK is cleared, so the later assertion proves that help kills the process
        // too.
        ShadowProcess.clearKilledProcesses();
        tap("帮助");
        // started() returns the intent the app last started, here the view intent for the
        // phone-list page.
        Intent help = started();
        assertEquals("http://shop.game-service.example/hotphone_sxda", help.getDataString());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
