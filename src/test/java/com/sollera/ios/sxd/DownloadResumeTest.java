/*
 * Leaves the first 1000 bytes of a patch in a .temp file inside the earlier resource folder and
 * launches. It checks that the download resumes with a Range header from byte 1000 and ends with a
 * file whose MD5 matches its name.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollera.ios.sxd.tools.md5.PIMd5;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A patch left half fetched by an earlier run goes on from where it stopped. */
@RunWith(RobolectricTestRunner.class)
public class DownloadResumeTest extends AppTest {
    @Test
    public void resumesTempFile() throws Exception {
        device();
        String name = servers.patches.get(0);
        // earlierResources stores the version code, so the app treats the folder as its own and
        // keeps the temp file.
        File resDir = earlierResources();
        try (FileOutputStream out = new FileOutputStream(new File(resDir, name + ".temp"))) {
            out.write(servers.cdn.get(name), 0, 1000);
        }
        device.launch();
        see(res(R.string.res_ready_login));
        assertTrue(device.pumpUntil(10000, () -> new File(resDir, name).exists()));
        assertEquals("bytes=1000-", servers.requests("/" + name).get(0).range);
        // Patch names are their lowercase MD5 hex followed by ".dat", so a match proves the joined
        // file is complete.
        assertEquals(name, PIMd5.generateMd5(new File(resDir, name).getPath(), false) + ".dat");
    }
}
