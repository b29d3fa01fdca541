/*
 * Sets a latest version of 101 above build 100 and checks the sequence: the update dialog shows
 * before any resource-list request, and cancel stores a flag under key "100". The launcher then
 * goes on to ready with a new-version link that opens the download URL.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollera.ios.sxd.tools.DataRWUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An optional update; cancel remembers it, shows the new-version link and goes on. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends AppTest {
    @Test
    public void optionalUpdateCancelled() throws Exception {
        device();
        servers.latestVersion = 101;
        device.launch();
        see(res(R.string.has_new_version), "[更新]", "[取消]");
        // The resource list is not requested while the update dialog waits for an answer.
        assertEquals(0, requests("/getResourceList"));

        tap("取消");
        see(res(R.string.new_version), res(R.string.res_ready_login));
        // The flag key is the current build number, so a later build's prompt would use another
        // key.
        assertTrue(DataRWUtil.readBooleanFromSpf("100"));
        tap(res(R.string.new_version));
        assertEquals(servers.downloadUrl, started().getDataString());
    }
}
