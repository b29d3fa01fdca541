/*
 * Stores a saved token, launches, taps start and checks the game screen. It looks for the in-game
 * flag, the GL surface and text field views, a startgame track, no progress notification and a
 * bound service. It then sends screen off to see the engine told. Finally it sets a pending deep
 * link that a pause and resume must open in the web dialog.
 */
package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start button opens the game screen with its hooks; a deep link in game loads after 1 s. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest extends AppTest {
    @Test
    public void startButtonOpensGame() throws Exception {
        device();
        Context app = RuntimeEnvironment.getApplication();
        // The static context is set before launch so the token can be stored ahead of the
        // activity.
        Road2Immortal.context = app;
        PIAccountKitDef.PIUserDefault.setStringOfKey("xd_token", "kept-token");
        Activity game = device.launch();
        see("[开始游戏]");
        tap("开始游戏");
        assertTrue(Road2Immortal.isInGame);
        assertNotNull(game.findViewById(R.id.game_gl_surfaceview));
        assertNotNull(game.findViewById(R.id.textField));
        assertTrue(device.pumpUntil(3000, () -> said("android:startgame")));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Starting the game must leave no progress notification behind.
        assertNull(shadowOf(nm).getNotification(R.string.app_name));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

        // Screen off goes to the running game; the engine's printed line records that it arrived.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        device.pump(200);
        assertTrue(said("engine: start practice"));

        PIWebActivity.data = Uri.parse("sxda://url?https://login.platform.example/m/index");
        // Pausing and resuming the first activity makes it pick up the pending link.
        device.activities.get(0).pause().resume();
        device.pump(500);
        // Only 500 ms have passed, so the dialog must not be up yet; see then pumps on past the 1
        // s delay.
        assertFalse(PIWebDialog.isWebDialogShow);
        see("<web https://login.platform.example/m/index>");
        // Exactly one startgame track shows that resuming did not send another.
        assertEquals(1, servers.requests("/misc/track").stream().filter(r -> "android:startgame".equals(r.form.get("action"))).count());
    }
}
