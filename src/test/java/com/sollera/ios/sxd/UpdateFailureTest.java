/*
 * Fails every check_update request so the launcher gives up after four attempts with retry and
 * exit offered. It then clears the failure and checks that retry makes exactly one more request
 * and reaches ready.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An unreachable update server is tried four times, then retry asks again. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFailureTest extends AppTest {
    @Test
    public void retriesThenRetryDialog() throws Exception {
        device();
        servers.failing.add("/v1/account/check_update");
        device.launch();
        see(res(R.string.error), res(R.string.unknow_response), "[重试]", "[退出]");
        assertEquals(4, requests("/check_update"));

        servers.failing.clear();
        tap("重试");
        see(res(R.string.res_ready_login));
        // Four failed attempts plus the one retry give 5 requests.
        assertEquals(5, requests("/check_update"));
    }
}
