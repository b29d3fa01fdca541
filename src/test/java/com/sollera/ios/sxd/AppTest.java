package com.sollera.ios.sxd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import stubs.Device;
import stubs.StubServers;

/** What the app's tests share: a device with the stand-in servers, and waiting for the screen. */
public abstract class AppTest {
    protected Device device;
    protected StubServers servers;

    /** What the app and the engine stand-in print. */
    protected final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Tees System.out: text still reaches the console and is also kept in out for said().
     */
    @Before
    public void captureOutput() throws Exception {
        PrintStream console = System.out;
        // Encoded as UTF-8 so that said(), which decodes out as UTF-8, matches Chinese text.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                out.write(b);
            }
        }, true, "UTF-8"));
    }

    protected void device(String screen, boolean wifi, int freeMegabytes, String channel) throws Exception {
        device = new Device(screen, wifi, freeMegabytes, channel);
        servers = device.servers;
    }

    protected void device() throws Exception {
        // Landscape tablet, Wi-Fi on, 4096 MB free, no channel.
        device(Device.LANDSCAPE_TABLET, true, 4096, null);
    }

    /** Pumps until the screen shows every text; fails with the screen when it does not. */
    protected void see(String... texts) {
        // Waits up to 20000 ms for all texts to be on screen at once.
        boolean all = device.pumpUntil(20000, () -> {
            String screen = Device.screenText();
            for (String text : texts) {
                if (!screen.contains(text)) {
                    return false;
                }
            }
            return true;
        });
        assertTrue(Device.screenText(), all);
    }

    protected boolean said(String text) {
        return out.toString(java.nio.charset.StandardCharsets.UTF_8).contains(text);
    }

    /** From the start of the official build to the login page in the web dialog. */
    protected void openLoginPage() throws Exception {
        device();
        device.launch();
        see(res(R.string.res_ready_login));
        tap("登录游戏");
        see(LOGIN_PAGE);
    }

    protected static final String LOGIN_PAGE = "<web https://login.platform.example/m/login>";

    protected void tap(String text) {
        // Fails with the current screen when the text is absent, then pumps 300 ms so the app
        // handles the tap.
        assertTrue(text + " not on\n" + Device.screenText(), Device.tap(text));
        device.pump(300);
    }

    protected static String res(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The next activity the app asked Android to start, leaving out the watchdog's restarts of the game. */
    protected static Intent started() {
        Intent next;
        // Skips Road2Immortal starts carrying FLAG_ACTIVITY_NEW_TASK. Returns null once nothing is
        // left.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(Road2Immortal.class.getName())
                && (next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return next;
    }

    /** The resource folder as an earlier run of this version left it. */
    protected static File earlierResources() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is stored before any launch reads it.
        app.getSharedPreferences("com.sollera.ios.sxd", Context.MODE_PRIVATE).edit().putString("versioncode", "100").commit();
        File resDir = new File(app.getFilesDir(), ".Resources_1.0.0");
        // Created so a test can put files in it before launch.
        resDir.mkdirs();
        return resDir;
    }

    protected int requests(String path) {
        return servers.requests(path).size();
    }
}
