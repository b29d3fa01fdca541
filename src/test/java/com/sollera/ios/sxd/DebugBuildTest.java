/*
 * Marks the app debuggable before launch, then checks that the index is fetched exactly once from
 * the debug path on a separate host and that the first patch is never requested.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On a debug build: every index file is fetched again from the debug address. */
@RunWith(RobolectricTestRunner.class)
public class DebugBuildTest extends AppTest {
    @Test
    public void debugFetchesIndexFromDebugAddress() throws Exception {
        device();
        // The flag is set before launch so that the launch already sees a debug build.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        device.launch();
        see(res(R.string.res_ready_login));
        assertEquals(1, servers.requests("/sxda/debug/asset.dat").size());
        assertEquals("asset.gamestudio-us.example", servers.requests("/sxda/debug/asset.dat").get(0).host);
        // A count of zero shows that the debug path leaves out the normal patch downloads.
        assertEquals(0, requests("/" + servers.patches.get(0)));
    }
}
