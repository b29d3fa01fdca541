package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The list fails four times and nothing is stored: a toast, then the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class ListFailureTest extends AppTest {
    @Test
    public void noStoredDataEndsInExitDialog() throws Exception {
        device();
        servers.failing.add("/patch/getResourceList");
        device.launch();
        see(res(R.string.error), res(R.string.unknow_response), "[退出]");
        // There are four requests before giving up, and the toast carries the same text as the
        // dialog.
        assertEquals(4, requests("/getResourceList"));
        assertEquals(res(R.string.unknow_response), ShadowToast.getTextOfLatestToast());
    }
}
