/*
 * Drives the web dialog's URL handling through Device.webGo. webGo hands each URL to the dialog's
 * WebViewClient and has the page load it only when the client declines. A single sequence covers
 * the back key, a plain web link, a browser link, close links with two prefixes, a purchase link,
 * a game command, two downloads and a web view that has loaded nothing.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Device;

/** What the web dialog does with each kind of URL its page goes to. */
@RunWith(RobolectricTestRunner.class)
public class WebDialogTest extends AppTest {
    @Test
    public void appUrlsWebLinksAndKeys() throws Exception {
        openLoginPage();

        Device.key(KeyEvent.KEYCODE_BACK);
        assertTrue(PIWebDialog.dialog_.isShowing());
        // webGo returns true, so the client takes even an https URL, loads it itself and logs the
        // page it came from.
        assertTrue(Device.webGo("https://login.platform.example/m/index"));
        assertEquals("https://login.platform.example/m/index", PIWebDialog.webView.getOriginalUrl());
        assertTrue(said("engine: web url https://login.platform.example/m/index from https://login.platform.example/m/login"));

        assertTrue(Device.webGo("sxda:account:open_safari:http://mobile.publisher.example/m/"));
        assertEquals("http://mobile.publisher.example/m/", started().getDataString());

        // This close link ends with the dialog hidden and the account_logintogeme text showing,
        // which its button dismisses.
        assertTrue(Device.webGo("other:account:centre:close"));
        see(res(R.string.account_logintogeme));
        assertFalse(PIWebDialog.dialog_.isShowing());
        tap("好");

        Device.login("alice", "secret");
        see("[开始游戏]");
        PIWebDialog.loadUrl("https://login.platform.example/m/index");
        assertTrue(Device.webGo("sxda:account:purchased:orderid=o1;price=6.0;quantity=2"));
        assertFalse(PIWebDialog.isWebDialogShow);

        PIWebDialog.loadUrl("https://login.platform.example/m/index");
        assertTrue(Device.webGo("iossxd:account:centre:close"));
        assertFalse(PIWebDialog.isWebDialogShow);
        assertTrue(said("engine: web url iossxd:account:centre:close"));

        PIWebDialog.loadUrl("https://login.platform.example/m/index");
        assertTrue(Device.webGo("sxda:game:open:shop"));
        assertTrue(said("engine: web url sxda:game:open:shop"));
        assertFalse(PIWebDialog.isWebDialogShow);

        PIWebDialog.loadUrl("https://login.platform.example/m/index");
        // The .txt link leads to no started activity within a second; the .apk link ends in an
        // install intent for the file saved under the download folder.
        Device.download("http://mobile.publisher.example/m/none.txt");
        device.pump(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        Device.download("http://mobile.publisher.example/m/sxd.apk");
        // Polling is needed because the stub download manager fetches on a real thread and posts
        // its completion broadcast to the main looper.
        device.pumpUntil(5000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = started();
        assertTrue(install.getDataString(), install.getDataString().endsWith("/download/sxd.apk"));
        assertEquals("application/vnd.android.package-archive", install.getType());

        // A fresh dialog's web view has no URL, so the log shows an empty origin followed by the
        // newline.
        PIWebDialog.dialog_ = null;
        PIWebDialog.instance(); // a web view that has loaded nothing yet
        assertTrue(Device.webGo("sxda:game:open:bag"));
        assertTrue(said("engine: web url sxda:game:open:bag from \n"));
    }
}
