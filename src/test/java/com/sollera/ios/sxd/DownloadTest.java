/*
 * Slows each patch download by 3 s so the progress text can be seen, then waits for the
 * login-ready state. It checks that each patch is present, named by its MD5, has no .temp file
 * left and was fetched once. It also checks that version.json was saved, that the index came from
 * the APK with no request, and that no verify-failure report was sent. Last, it reads the progress
 * notification at 100%.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sollera.ios.sxd.tools.md5.PIMd5;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list is saved, each missing patch fetched and checked, the index taken from the APK. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends AppTest {
    @Test
    public void downloadsPatchesAndTakesIndexFromApk() throws Exception {
        device();
        for (String name : servers.patches) {
            // The delay is keyed by CDN path, so the progress line has time to show before the
            // patches finish.
            servers.slow.put("/sxdios/Android_Cdn_sxda/" + name, 3000L);
        }
        device.launch();
        // Matching only the label and colon accepts any progress figure.
        see(res(R.string.res) + ": ");
        see(res(R.string.res_ready_login));
        // The login-ready text can appear before every patch file exists, so this waits up to 10 s
        // for all of them.
        assertTrue(device.pumpUntil(10000, () -> servers.patches.stream().allMatch(name -> new File(Road2Immortal.resDir, name).exists())));

        assertTrue(new File(Road2Immortal.resDir, "version.json").exists());
        for (String name : servers.patches) {
            File patch = new File(Road2Immortal.resDir, name);
            assertEquals(name, PIMd5.generateMd5(patch.getPath(), false) + ".dat");
            assertFalse(new File(Road2Immortal.resDir, name + ".temp").exists());
            assertEquals(1, requests("/" + name));
        }
        String index = servers.index.get(0);
        assertTrue(new File(Road2Immortal.resDir, index).exists());
        // No request for the index shows that it was copied from the APK, not downloaded.
        assertEquals(0, requests("/" + index));
        // This is the host DownloadCheckTest reads verify-failure messages from, so none may be
        // sent when every check passes.
        assertEquals(0, servers.requests("/").stream().filter(r -> r.host.contains("8800")).count());

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        device.pump(6500);
        Notification notification = shadowOf(nm).getNotification(R.string.app_name);
        // The notification text is the ready label, ten spaces, and the percentage.
        assertEquals(res(R.string.res_ready_login) + "          100%", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
