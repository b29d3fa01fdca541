/*
 * Places account files, saves and resources on phone and SD storage. It then opens the settings
 * screen, which first broadcasts the two kill actions, and taps each entry. Each deletion is
 * checked file by file. The test also checks that repeated taps produce no further toast, that a
 * failed reset can be retried, and that the next launch consumes the logout marker.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.sollera.android.sxd.PlatformAccountCenter;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;

/**
 * The settings screen ends the game, resets the account (resources kept), rechecks and
 * deletes resources, each once a visit; a failure allows another try. On the next start the
 * channel's account center logs out once.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest extends AppTest {
    /**
     * Creates the parent directories first, so nested paths such as save/slot1 can be created in
     * an empty directory.
     */
    private static File file(File dir, String path) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void resetRecheckAndDelete() throws Exception {
        // The sxda_uc channel provides the platform account center whose logout the final launch
        // checks.
        device(Device.LANDSCAPE_TABLET, true, 4096, "sxda_uc");
        // External storage must report mounted so getExternalFilesDir gives the SD-side directory
        // used below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        File phone = app.getFilesDir();
        File sdcard = app.getExternalFilesDir(null);
        // The parent of the files directory is the app data root, where PIUserDefault2.dat,
        // shared_prefs and the to_logout.dat marker live.
        File data = phone.getParentFile();
        File user = file(data, "PIUserDefault2.dat");
        File prefs = file(data, "shared_prefs/com.sollera.ios.sxd.xml");
        File saved = file(phone, "save/slot1");
        File sdSaved = file(sdcard, "save/slot1");
        File md5 = file(phone, ".Resources_1.0.0/.md5s/a.md5");
        File patch = file(phone, ".Resources_1.0.0/abc.dat");
        File sdPatch = file(sdcard, ".Resources_1.0.0/abc.dat");

        device.start(new Intent().setClassName(app, Road2ImmortalSetting.class.getName()));
        // Opening settings broadcasts kill-yourself first and kill-service second; the order is
        // asserted.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(PIBroadcastReceiver.ACTION_KILL_YOURSELF, sent.get(0).getAction());
        assertEquals(PIBroadcastReceiver.ACTION_KILL_SERVICE, sent.get(1).getAction());
        ListView list = Road2ImmortalSetting.listview;
        assertEquals(4, list.getCount());
        see(res(R.string.setting_reset_account), res(R.string.setting_recheck_res), res(R.string.setting_delete_res), "V1.0.0 (Build 100)");
        // The fourth row is the version line, and its checkbox is hidden.
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.checkBox1).getVisibility());

        File phoneDir = Road2ImmortalSetting.phoneDir;
        // Setting phoneDir to null makes the first reset fail with the error toast; restoring it
        // before the second tap shows that a failure does not use up the visit's one reset.
        Road2ImmortalSetting.phoneDir = null;
        tap(res(R.string.setting_reset_account));
        device.pump(500);
        assertEquals(res(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
        Road2ImmortalSetting.phoneDir = phoneDir;
        tap(res(R.string.setting_reset_account));
        device.pump(500);
        assertEquals(res(R.string.finish), ShadowToast.getTextOfLatestToast());
        // Reset removes the user-default file, the app preferences and the saves on both storages.
        assertFalse(user.exists() || prefs.exists() || saved.exists() || sdSaved.exists());
        // Reset keeps the resources and md5 files, and writes to_logout.dat for the next start.
        assertTrue(new File(data, "to_logout.dat").exists() && patch.exists() && sdPatch.exists() && md5.exists());
        tap(res(R.string.setting_reset_account));
        // After a successful reset, two more taps show nothing: the count stays at 2, the error
        // toast plus the finish toast.
        tap(res(R.string.setting_reset_account));
        device.pump(500);
        assertEquals(2, ShadowToast.shownToastCount());

        tap(res(R.string.setting_recheck_res));
        // Recheck runs without pumping and deletes only the md5 files. Their .md5s directory and
        // the patches stay.
        assertFalse(md5.exists());
        assertTrue(md5.getParentFile().exists() && patch.exists());

        tap(res(R.string.setting_delete_res));
        device.pump(500);
        // Delete removes the patch on both storages and the .Resources_1.0.0 directory itself.
        assertFalse(patch.exists() || sdPatch.exists() || patch.getParentFile().exists());

        device.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The launch consumes to_logout.dat and makes the channel center log a "logout" message
        // under the PlatformAccountCenter tag.
        assertFalse(new File(data, "to_logout.dat").exists());
        assertTrue(ShadowLog.getLogsForTag("PlatformAccountCenter").stream().anyMatch(l -> l.msg.startsWith("logout")));
    }
}
