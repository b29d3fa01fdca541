/*
 * Starts the launcher, then sends one broadcast per check and reports whether the process was
 * killed. The checks are: the two kill actions end the process, a mount is only logged, and a
 * removal ends the process only when the game uses the SD card.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** The launcher's broadcast receiver. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverTest extends AppTest {
    /**
     * The kill record is cleared first, so each result reflects only this broadcast. The 200 ms
     * pump lets the receiver run before the record is read.
     */
    private boolean killedBy(String action) {
        ShadowProcess.clearKilledProcesses();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action, Uri.parse("file://sdacrd/")));
        device.pump(200);
        return ShadowProcess.wasKilled(Process.myPid());
    }

    @Test
    public void broadcastsEndProcessesOrAreLogged() throws Exception {
        device();
        device.launch();
        see(res(R.string.res_ready_login));
        assertTrue(killedBy(PIBroadcastReceiver.ACTION_KILL_YOURSELF));
        assertTrue(killedBy(PIBroadcastReceiver.ACTION_KILL_SERVICE));
        assertFalse(killedBy(Intent.ACTION_MEDIA_MOUNTED));
        // A mount is logged as "PIBroadcastReceiver:" followed by the action.
        assertTrue(said("PIBroadcastReceiver:" + Intent.ACTION_MEDIA_MOUNTED));
        // With the default usingSDCard value, removal leaves the process alive; with usingSDCard
        // set to 1 it kills it.
        assertFalse(killedBy(Intent.ACTION_MEDIA_REMOVED));
        Road2Immortal.usingSDCard = 1;
        assertTrue(killedBy(Intent.ACTION_MEDIA_REMOVED));
    }
}
