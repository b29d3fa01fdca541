package com.sollera.ios.sxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's time reaches the watchdog through the binder (here through its proxy); when
 * it stops moving in game the game is started once, and a new bind allows one more.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchdogTest extends AppTest {
    private int relaunches() {
        int count = 0;
        Intent next;
        // Drains every started intent, so later calls count only new starts; only NEW_TASK starts
        // of Road2Immortal count as relaunches.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(Road2Immortal.class.getName())
                    && (next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void relaunchesOncePerBind() throws Exception {
        device();
        device.launch();
        see("游客试玩 >>");
        tap("游客试玩 >>");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size() == 1);
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), Road2ImmortalService.class);
        final IBinder local = Road2Immortal.binder.asBinder();
        // The local binder is kept and the static field cleared, so setTime has to pass through a
        // real transact.
        Road2Immortal.binder = null;
        // Clears the starts made while getting into the game.
        relaunches();

        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
        // Game time is set 8 s ahead: no relaunch by 7 s, one by 15 s, and none 4 s later, as each
        // bind allows only one.
        Road2ImmortalServiceInterface.Stub.asInterface(remote).setTime(System.currentTimeMillis() + 8000);
        device.pump(7000);
        assertEquals(0, relaunches());
        device.pump(8000);
        assertEquals(1, relaunches());
        device.pump(4000);
        assertEquals(0, relaunches());

        // A new onBind allows one more relaunch, which comes within 4 s because the time is
        // already stale.
        Robolectric.buildService(Road2ImmortalService.class, bind).get().onBind(bind);
        device.pump(4000);
        assertEquals(1, relaunches());

        ((Road2Immortal) Road2Immortal.context).stopBackgroundService();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }
}
