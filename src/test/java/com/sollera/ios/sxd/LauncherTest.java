package com.sollera.ios.sxd;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Device;

/** Jobs 1 and 4 from the start: the loading screen, then ready against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void loadingScreenThenReady() throws Exception {
        Device device = new Device();
        device.servers.slow.put("/v1/account/get_notice", 3000L);
        device.launch();
        String first = Device.screenText();
        assertTrue(first, first.contains(Road2Immortal.getResString(R.string.notice_defualt)));
        assertTrue(first, first.contains("[登录游戏]"));
        assertTrue(first, first.contains("1.0.0(100)"));
        assertTrue(first, first.contains(Road2Immortal.text_tips.getText()));

        assertTrue(device.pumpUntil(20000, () -> Device.screenText().contains("资源已就绪，请登录")));
        assertTrue(Device.screenText().contains(device.servers.notice));
    }
}
