/*
 * Replaces the index with content that differs from the APK's asset.dat and serves wrong bytes for
 * one patch. It checks for the error dialog, that the bad patch is deleted, that the index is
 * fetched once, and that both verify-failure messages are reported. It then restores the patch and
 * checks that retry fetches the list again and completes.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An index the APK's asset.dat does not match is fetched; a patch whose MD5 is not its
 * name is deleted and reported, and retry asks for the list again.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadCheckTest extends AppTest {
    @Test
    public void mismatchesAreReportedAndRetried() throws Exception {
        device();
        servers.index.clear();
        String index = servers.addIndex("另一个索引".getBytes("UTF-8"));
        String patch = servers.patches.get(1);
        // put returns the bytes it replaced. They are kept so the correct patch can be restored
        // before the retry.
        byte[] good = servers.cdn.put(patch, new byte[] {1, 2, 3});
        device.launch();
        see(res(R.string.file_check_error), "[重试]");
        assertFalse(new File(Road2Immortal.resDir, patch).exists());
        assertTrue(new File(Road2Immortal.resDir, index).exists());
        assertEquals(1, requests("/" + index));
        // The messages of all reports sent to that port are joined, so a failed assertion shows
        // every one of them.
        String reports = servers.requests("/").stream().filter(r -> r.host.endsWith(":8800")).map(r -> r.form.get("msg")).collect(Collectors.joining(","));
        assertTrue(reports, reports.contains("copying File verifyed fail") && reports.contains("downloading File verifyed fail"));

        servers.cdn.put(patch, good);
        tap("重试");
        see(res(R.string.res_ready_login));
        // Two list requests: the first launch and the retry.
        assertEquals(2, requests("/getResourceList"));
        assertTrue(new File(Road2Immortal.resDir, patch).exists());
    }
}
