/*
 * Launches the app with the update-check endpoint answering something that is not JSON. It expects
 * the parse-error text and an exit button, and checks that no resource list request was made and
 * that exit finishes the launcher activity.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An update answer that is not JSON ends in the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateParseErrorTest extends AppTest {
    @Test
    public void notJsonShowsExitDialog() throws Exception {
        device();
        servers.notJson.add("/v1/account/check_update");
        Activity launcher = device.launch();
        see(res(R.string.parse_error), "[退出]");
        // A zero count shows the parse failure ends startup before the resource list is fetched.
        assertEquals(0, requests("/getResourceList"));
        tap("退出");
        assertTrue(launcher.isFinishing());
    }
}
