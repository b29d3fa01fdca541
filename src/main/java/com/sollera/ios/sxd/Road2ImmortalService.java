/*
 * Runs a watchdog that relaunches the Road2Immortal activity when heartbeat timestamps stop
 * arriving during play. Clients report the current time through setTime, either over the binder
 * returned by onBind or by calling the service directly, and both paths write the static preTime.
 * A background thread wakes every SLEEP_TIME ms and compares preTime with the clock. onBind resets
 * the relaunch counter and starts the service if needed, onStart registers the receiver and seeds
 * preTime once per run, and onDestroy undoes both. All state is static, so it is shared by every
 * instance in the process.
 */
package com.sollera.ios.sxd;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;

public class Road2ImmortalService extends Service implements Road2ImmortalServiceInterface {
    public static PIBroadcastReceiver broadcastReceiver = null;
    public static final int SLEEP_TIME = 3000;
    private static Thread thread = null;
    private static Context context = null;
    private static boolean serviceRunning = false;
    /**
     * Last heartbeat in epoch milliseconds; volatile because binder threads write it while the
     * watchdog thread reads it.
     */
    private static volatile long preTime = 0;
    /**
     * The watchdog relaunches only while this is 0, and each bind sets it back to 0, so there is
     * at most one relaunch per bind.
     */
    private static int startGameTimes = 0;
    /**
     * Binder handed to clients; its setTime stores into the same static preTime as the service's
     * own setTime.
     */
    private Road2ImmortalServiceInterface.Stub serviceBinder = new Road2ImmortalServiceInterface.Stub() {
        @Override
        public void setTime(long aTime) throws RemoteException {
            Road2ImmortalService.preTime = aTime;
        }
    };

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding alone starts the watchdog: onStart is called directly with startId 1 when the
        // service is not yet running.
        startGameTimes = 0;
        if (!serviceRunning) {
            onStart(intent, 1);
        }
        return this.serviceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void initBroadcastReceiver() {
        broadcastReceiver = new PIBroadcastReceiver();
        // Because a data scheme is added, only intents that carry a file: URI match this filter,
        // including ones sent with ACTION_KILL_SERVICE.
        IntentFilter actionFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        actionFilter.addAction(PIBroadcastReceiver.ACTION_KILL_SERVICE);
        actionFilter.addDataScheme("file");
        registerReceiver(broadcastReceiver, actionFilter);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Kept static so the watchdog thread can start the activity; a service context needs
        // FLAG_ACTIVITY_NEW_TASK for that.
        context = this;
        if (!serviceRunning) {
            initBroadcastReceiver();
            try {
                // Seeding the heartbeat gives clients one sleep interval before the first check
                // can find it stale.
                this.serviceBinder.setTime(System.currentTimeMillis());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        serviceRunning = true;
        // Only one watchdog thread runs, however many times the service is started.
        if (thread == null) {
            thread = new Thread(new Runnable() {
                // Relaunches the game activity once when the time reported through setTime goes stale while in game.
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(SLEEP_TIME);
                            // Clients must report more often than every 3 s; e.g. last heartbeat
                            // at 10,000 and check at 13,500 gives 3,500 > 3,000, so the game is
                            // relaunched.
                            long time = System.currentTimeMillis() - Road2ImmortalService.preTime;
                            if (time > 3000L && Road2Immortal.isInGame && Road2ImmortalService.context != null
                                    && Road2ImmortalService.startGameTimes == 0) {
                                Intent gameIntent = new Intent(Road2ImmortalService.context, Road2Immortal.class);
                                gameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Road2ImmortalService.context.startActivity(gameIntent);
                                Road2ImmortalService.startGameTimes++;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return; // the service was destroyed
                        }
                    }
                }
            });
            thread.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        serviceRunning = false;
        // the next start creates a new watchdog
        if (thread != null) {
            // Interrupting the sleeping thread raises InterruptedException, which ends its loop.
            thread.interrupt();
            thread = null;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void setTime(long aTime) throws RemoteException {
        // In-process path with the same effect as the binder stub's setTime.
        preTime = aTime;
    }
}
