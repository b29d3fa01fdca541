package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.baidu.mobile.appmon.ActiveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Baidu monitor's active event once per sk (again after a failure), and the first run once. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest extends AppTest {
    /**
     * Counts only requests whose query begins with type=350, so first-run events (type=351) are
     * not included.
     */
    private int verifies() {
        return (int) servers.requests("/dz.zb").stream().filter(r -> r.query.startsWith("type=350")).count();
    }

    /**
     * The monitor activity must finish itself at once. After the count reaches the expected value,
     * 300 ms more of pumping lets any extra request arrive, so the final equality also catches
     * duplicates.
     */
    private void open(String link, int expected) {
        Activity monitor = device.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertTrue(monitor.isFinishing());
        device.pumpUntil(3000, () -> verifies() == expected);
        device.pump(300);
        assertEquals(expected, verifies());
    }

    @Test
    public void activeEventsAreSentOnce() throws Exception {
        device();
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("__appmon_sdk", Context.MODE_PRIVATE);
        // A link without sk sends nothing.
        open("appmon://com.sollera.ios.sxd", 0);
        open("appmon://com.sollera.ios.sxd?sk=s1", 1);
        assertTrue(pref.getBoolean("is", false));
        // Repeating sk=s1 leaves the count at 1: an sk already sent is not sent again.
        open("appmon://com.sollera.ios.sxd?sk=s1", 1);
        open("appmon://com.sollera.ios.sxd?sk=s2", 2);
        servers.failing.add("/dz.zb");
        // The failing send still counts as a request, 3 in all, but s3 is not recorded as done.
        open("appmon://com.sollera.ios.sxd?sk=s3", 3);
        servers.failing.clear();
        // With failures cleared, the same s3 is sent again, making 4, and only now is "s3" kept
        // under sk.
        open("appmon://com.sollera.ios.sxd?sk=s3", 4);
        assertEquals("s3", pref.getString("sk", ""));

        ActiveManager.sendActive(RuntimeEnvironment.getApplication());
        // The ac preference turns true once the first-run event has been sent.
        assertTrue(device.pumpUntil(3000, () -> pref.getBoolean("ac", false)));
        // A second sendActive after ac is set must not send another type=351 request; the 1 s pump
        // gives it time to show up if it did.
        ActiveManager.sendActive(RuntimeEnvironment.getApplication());
        device.pump(1000);
        assertEquals(1, servers.requests("/dz.zb").stream().filter(r -> r.query.startsWith("type=351")).count());
        assertTrue(servers.requests("/dz.zb").stream().allMatch(r -> r.secure));
    }
}
