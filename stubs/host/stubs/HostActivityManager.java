/*
 * The host's process memory figures, which Robolectric's ActivityManager does not give:
 * getProcessMemoryInfo reads this JVM's /proc/self/status (resident, anonymous and file-backed
 * memory) for each pid asked about.
 */
package stubs;

import android.app.ActivityManager;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class HostActivityManager extends ShadowActivityManager {
    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws IOException {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        try (BufferedReader in = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.split("\\s+");
                if (parts[0].equals("VmRSS:")) {
                    info.otherPss = Integer.parseInt(parts[1]);
                } else if (parts[0].equals("RssAnon:")) {
                    info.otherPrivateDirty = Integer.parseInt(parts[1]);
                } else if (parts[0].equals("RssFile:")) {
                    info.otherSharedDirty = Integer.parseInt(parts[1]);
                }
            }
        }
        Debug.MemoryInfo[] all = new Debug.MemoryInfo[pids.length];
        // Unlike Android, which reports each pid's own memory, this stub puts one object with this
        // JVM's figures at every index, whatever the pids.
        java.util.Arrays.fill(all, info);
        return all;
    }
}
