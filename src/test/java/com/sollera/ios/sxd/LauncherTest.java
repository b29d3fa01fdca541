/*
 * Launches with a slowed notice request, so the first screen can be checked before the server's
 * notice arrives. It then waits for the ready state, checks that the served notice replaced the
 * default and was persisted, and draws a progress bar once.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.sollera.ios.sxd.tools.DataRWUtil;
import com.sollera.ios.sxd.view.PIProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** The loading screen from the start, then ready against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends AppTest {
    @Test
    public void loadingScreenThenReady() throws Exception {
        device();
        // The 3 s delay on get_notice guarantees the first snapshot still carries the default
        // notice rather than the served one.
        servers.slow.put("/v1/account/get_notice", 3000L);
        device.launch();
        // screenText shows buttons in brackets, so "[登录游戏]" matches the login button; "1.0.0(100)"
        // is the version name with its build number.
        String first = Device.screenText();
        assertTrue(first, first.contains(res(R.string.notice_defualt)));
        assertTrue(first, first.contains("[登录游戏]"));
        assertTrue(first, first.contains("1.0.0(100)"));
        assertTrue(first, first.contains(Road2Immortal.text_tips.getText()));

        see(res(R.string.res_ready_login), servers.notice, "游客试玩 >>");
        // The notice is stored in shared preferences under announcement_spf_key, so it matches the
        // served text once ready.
        assertEquals(servers.notice, DataRWUtil.readStrFromSpf("announcement_spf_key"));

        // Nothing is asserted after drawing: the bar at 50 of its range on a 200×20 bitmap only
        // has to draw without throwing.
        PIProgressBar bar = new PIProgressBar(Road2Immortal.context); // as a layout would make it
        bar.layout(0, 0, 200, 20);
        bar.setProgress(50);
        bar.draw(new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888)));
    }
}
