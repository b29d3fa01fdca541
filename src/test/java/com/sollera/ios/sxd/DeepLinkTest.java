/*
 * Starts the link activity twice. A bare link must finish it and start the game activity with no
 * data. A url? link must pass the address after url? to the game as its intent data, and the game
 * then shows that address in the web dialog.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A url?address link opens the game with the address in the web dialog; other links just open it. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends AppTest {
    @Test
    public void linkOpensAddressInWebDialog() throws Exception {
        device();
        Activity link = device.start(new Intent(Intent.ACTION_VIEW, Uri.parse("sxda://game")));
        assertTrue(link.isFinishing());
        // started() skips the watchdog's restarts, so this is the intent the link activity itself
        // sent.
        Intent plain = started();
        assertEquals(Road2Immortal.class.getName(), plain.getComponent().getClassName());
        assertNull(plain.getData());

        link = device.start(new Intent(Intent.ACTION_VIEW, Uri.parse("sxda://url?https://login.platform.example/m/index")));
        assertTrue(link.isFinishing());
        Intent game = started();
        assertEquals("https://login.platform.example/m/index", game.getDataString());
        // Robolectric only records started activities, so the recorded game intent is started by
        // hand to see what it shows.
        device.start(game);
        see("<web https://login.platform.example/m/index>");
    }
}
