/*
 * Prepares resources from an earlier run, makes every resource-list request fail, and checks that
 * the launcher still reaches ready without the exit dialog.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** The list fails four times but data from an earlier run is stored: ready anyway. */
@RunWith(RobolectricTestRunner.class)
public class ListFailureStoredTest extends AppTest {
    @Test
    public void storedDataIsEnough() throws Exception {
        device();
        File resDir = earlierResources();
        // An empty file named after the first patch in the earlier resource directory is enough
        // for the launcher to treat the stored data as usable.
        new File(resDir, servers.patches.get(0)).createNewFile();
        servers.failing.add("/patch/getResourceList");
        device.launch();
        see(res(R.string.res_ready_login));
        // Four requests means the list was attempted four times before the launcher fell back to
        // stored data.
        assertEquals(4, requests("/getResourceList"));
        assertFalse(Device.screenText().contains("[退出]"));
    }
}
