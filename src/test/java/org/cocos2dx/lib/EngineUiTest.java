/*
 * Plays the engine's side against a launched app. It calls PIJniCommon and PIWebControler as the
 * engine would, then checks the screen, toasts, clipboard, started intents, the tracking endpoint
 * and the process. The steps run in order from the login screen into the game, then through
 * toasts, copying, the network dialog, web pages, external links, payments and tracking. The run
 * ends with exit, which kills the process.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;

import com.sollera.ios.sxd.AppTest;
import com.sollera.ios.sxd.PIWebDialog;
import com.sollera.ios.sxd.R;
import com.sollera.ios.sxd.Road2Immortal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;

/** What the engine asks the app to show or do. */
@RunWith(RobolectricTestRunner.class)
public class EngineUiTest extends AppTest {
    @Test
    public void dialogsToastsLinksAndPayments() throws Exception {
        device();
        device.launch();
        see("游客试玩 >>");
        // doLogin opens the login page in the web dialog; closing it and loading a page through
        // PIWebControler hides it and shows it again.
        PIJniCommon.doLogin();
        see("<web https://login.platform.example/m/login>");
        PIWebControler.closeWebView();
        device.pump(200);
        assertFalse(PIWebDialog.isWebDialogShow);
        PIWebControler.loadUrl("https://login.platform.example/m/index");
        see("<web https://login.platform.example/m/index>");
        PIWebControler.closeWebView();
        device.pump(200);
        tap("游客试玩 >>");
        assertTrue(Road2Immortal.isInGame);

        // Two calls together show one toast; a third call, 2400 ms after the first, shows a second
        // toast.
        PIJniCommon.show_toast();
        PIJniCommon.show_toast();
        device.pump(200);
        assertEquals(1, ShadowToast.shownToastCount());
        device.pump(2200);
        PIJniCommon.show_toast();
        device.pump(200);
        assertEquals(2, ShadowToast.shownToastCount());

        // Spaces around the code are trimmed before it reaches the clipboard.
        PIJniCommon.copy("  INVITE42 ");
        device.pump(200);
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("INVITE42", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());

        // In the network dialog, continue tells the engine to go on; exit, used at the end, kills
        // the process.
        PIJniCommon.stopAndShowDialog();
        see(res(R.string.use_3g_paraphrase), "[继续]", "[退出]");
        tap("继续");
        assertTrue(said("engine: continue game"));

        // A sized web page comes with a dismiss button that removes it from the screen.
        PIJniCommon.openWebView("https://login.platform.example/m/notice", 600, 400, 0);
        see("<web https://login.platform.example/m/notice>", "[我知道了]");
        tap("我知道了");
        assertFalse(Device.screenText().contains("我知道了"));

        // The external URL goes out as an intent carrying the URL as its data, and the account
        // centre flag is set.
        PIJniCommon.WebViewOpenExtUrl("http://mobile.publisher.example/m/");
        assertEquals("http://mobile.publisher.example/m/", started().getDataString());
        assertTrue(Road2Immortal.inAccountCenter);

        // A known channel starts the pay action with the six values as extras; an unknown channel
        // starts nothing.
        PIJniCommon.startLianyunPay("sxda_hw", "u1", "s2", "t3", "100", "name", "server");
        Intent pay = started();
        assertEquals("sxdshowhuaweipayAct", pay.getAction());
        assertEquals("u1;s2;t3;100;name;server", String.join(";", pay.getStringExtra("uuid"), pay.getStringExtra("sid"), pay.getStringExtra("token"),
                pay.getStringExtra("client_ver"), pay.getStringExtra("player_name_in_url"), pay.getStringExtra("server_name")));
        PIJniCommon.startLianyunPay("sxda_unknown", "u1", "s2", "t3", "100", "name", "server");
        assertNull(started());

        // Tracking runs in the background, so the test polls for up to 3 s for a /misc/track
        // request whose action field matches.
        PIJniCommon.trackInfo("engine:loaded");
        assertTrue(device.pumpUntil(3000, () -> servers.requests("/misc/track").stream().anyMatch(r -> "engine:loaded".equals(r.form.get("action")))));

        PIJniCommon.stopAndShowDialog();
        see(res(R.string.use_3g_paraphrase));
        tap("退出");
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
