/*
 * Seeds the app's preferences the way an earlier run would leave them, then launches with server
 * version 101 and a notice endpoint delayed by 8000 ms. It checks that the stored notice is
 * already on screen, that the has-new-version prompt never shows, and that the resource list is
 * fetched once.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Device;

/** On a later start: the cancelled version asks no more; the stored notice shows first. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRememberedTest extends AppTest {
    @Test
    public void rememberedChoiceAndStoredNotice() throws Exception {
        device();
        // The stored notice string is what must appear before the slow notice answer arrives.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.sollera.ios.sxd", Context.MODE_PRIVATE).edit()
                .putBoolean("100", true).putString("announcement_spf_key", "上次的公告").commit();
        servers.latestVersion = 101;
        // The delay keeps the fresh notice away long enough that only the stored one can explain
        // the first screen check.
        servers.slow.put("/v1/account/get_notice", 8000L);
        device.launch();
        assertTrue(Device.screenText().contains("上次的公告"));
        see(res(R.string.new_version), res(R.string.res_ready_login), servers.notice);
        assertFalse(Device.screenText().contains(res(R.string.has_new_version)));
        // The list is fetched exactly once even though the server reports a newer version.
        assertEquals(1, requests("/getResourceList"));
    }
}
