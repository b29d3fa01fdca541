package com.sollera.ios.sxd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import stubs.Device;

/**
 * A guest starts the game; back and menu are swallowed; a surface that did not
 * draw after resume is reported; coming back stops the idle count, 60 s away ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest extends AppTest {
    @Test
    public void guestGameLifecycle() throws Exception {
        device();
        Activity game = device.launch();
        ActivityController<? extends Activity> controller = device.activities.get(0);
        see("游客试玩 >>");
        tap("游客试玩 >>");
        assertTrue(Road2Immortal.isInGame);

        // Both keys are swallowed in game, so the activity must not start finishing.
        Device.key(KeyEvent.KEYCODE_BACK);
        Device.key(KeyEvent.KEYCODE_MENU);
        assertFalse(game.isFinishing());

        controller.pause();
        // A 2 s absence is far under the 60 s limit. After resume, 9 s pass with no surface error
        // and no kill, so resume stopped the idle count.
        device.pump(2000);
        controller.resume();
        device.pump(9000);
        assertFalse(Device.screenText().contains(res(R.string.surface_error)));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // With the engine not drawing, the next resume must report the surface error.
        System.setProperty("engine.drawing", "false");
        controller.pause().resume();
        see(res(R.string.surface_error), res(R.string.surface_error_paraphrase));
        tap("确定");

        controller.pause();
        // This allows up to 65 s: the 60 s idle limit after this pause, plus slack.
        assertTrue(device.pumpUntil(65000, () -> ShadowProcess.wasKilled(Process.myPid())));
    }
}
