/*
 * Calls the PIJniCommon queries the engine makes and compares each answer with what Android, the
 * app's preferences or Road2Immortal report. Most answers come back as UTF-8 bytes, which text()
 * decodes. One test covers identifiers, build and channel values, paths and the network state
 * codes. The other covers memory figures and needs a host with more than 2 GiB.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.Formatter;

import com.sollera.ios.sxd.AppTest;
import com.sollera.ios.sxd.Road2Immortal;
import com.sollera.ios.sxd.tools.DataRWUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the engine asks the app about the device, the build and the network. */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest extends AppTest {
    /**
     * The bridge returns byte arrays; decoding them as UTF-8 lets them compare as strings.
     */
    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void idsBuildAndDeviceFacts() throws Exception {
        device();
        device.launch();
        Context app = RuntimeEnvironment.getApplication();
        // The UUID must have 36 characters and be stored under app_uuid, and a second call must
        // return the same value rather than a new one.
        String uuid = text(PIJniCommon.getUniqueAppUUID());
        assertEquals(36, uuid.length());
        assertEquals(uuid, DataRWUtil.readStrFromSpf("app_uuid"));
        assertEquals(uuid, text(PIJniCommon.getUniqueAppUUID()));
        String mac = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        // Both the MAC query and the unique-ID query answer the Wi-Fi MAC address.
        assertEquals(mac, text(PIJniCommon.getUniqueMacAddress()));
        assertEquals(mac, text(PIJniCommon.getUniqueID()));
        assertEquals(Road2Immortal.getUniqueAndroidId(), text(PIJniCommon.getUniqueAndroidUUID()));
        assertTrue(PIJniCommon.getUniqueDeviceUUID().length > 0);
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, text(PIJniCommon.getDeviceModel()));
        assertEquals("official", text(PIJniCommon.getPromSource()));
        assertEquals("default", text(PIJniCommon.getAdpath()));
        assertEquals("sxda", text(PIJniCommon.getLianyun()));
        assertEquals("sxda", PIJniCommon.getJniAppName());
        assertEquals("http://static.publisher-cdn.example/sxdios/1.0_Android/", text(PIJniCommon.getResourceURI()));
        // The test waits for the resource-ready text before comparing the cache folder with resDir
        // plus a slash.
        see("资源已就绪");
        assertEquals(Road2Immortal.resDir.getAbsolutePath() + "/", text(PIJniCommon.getCacheDir()));

        // State codes as the test sets them: 2 on Wi-Fi, 3 once Wi-Fi is off, and 1 once the
        // mobile network is disconnected too.
        assertEquals(2, PIJniCommon.getNetState());
        device.setWifi(false);
        assertEquals(3, PIJniCommon.getNetState());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(1, PIJniCommon.getNetState());
    }

    @Test
    public void memoryFiguresAboveTwoGigabytes() throws Exception {
        device();
        device.launch();
        long total;
        try (BufferedReader in = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // The first meminfo line is MemTotal in kB; multiplying by 1024 gives bytes, e.g.
            // 16000000 kB becomes 16384000000.
            total = Long.parseLong(in.readLine().split("\\s+")[1]) * 1024;
        }
        // A total above Integer.MAX_VALUE shows the figures survive as longs; on a smaller host
        // the test stops here rather than proving nothing.
        assertTrue("this test needs more than 2 GiB", total > Integer.MAX_VALUE);
        assertEquals(total, PIJniCommon.getTotalMem_Long());
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(Formatter.formatFileSize(app, total), PIJniCommon.getTotalMem_Str(device.activities.get(0).get()));
        assertEquals(Formatter.formatFileSize(app, total), PIJniCommon.getMemoryInfo(app).get("MemTotal"));
        String summary = text(PIJniCommon.getPrintMemoryInfo());
        // The summary is checked only by its PSS prefix, its available field and its total suffix.
        assertTrue(summary, summary.startsWith("PSS: ") && summary.contains("KB/Available: ") && summary.endsWith("Total: " + Formatter.formatFileSize(app, total)));
    }
}
