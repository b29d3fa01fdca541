package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Device;

/** Job 4: the list fails four times but data from an earlier run is stored: ready anyway. */
@RunWith(RobolectricTestRunner.class)
public class ListFailureStoredTest extends AppTest {
    @Test
    public void storedDataIsEnough() throws Exception {
        device();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.sollera.ios.sxd", Context.MODE_PRIVATE).edit().putString("versioncode", "100").commit();
        File resDir = new File(app.getFilesDir(), ".Resources_1.0.0");
        resDir.mkdirs();
        new File(resDir, servers.patches.get(0)).createNewFile();
        servers.failing.add("/patch/getResourceList");
        device.launch();
        see(res(R.string.res_ready_login));
        assertEquals(4, requests("/getResourceList"));
        assertFalse(Device.screenText().contains("[退出]"));
    }
}
