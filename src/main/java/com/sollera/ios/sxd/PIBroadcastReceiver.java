/*
 * Acts on received broadcasts by action. The two custom actions terminate the activity's process
 * or the service's process, media-mounted is only printed, a connectivity change calls the
 * activity's showWifiDialog(false), and any other action kills all processes only when usingSDCard
 * is 1.
 */
package com.sollera.ios.sxd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PIBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Broadcast by PIAccountKitDelegateUnion.performLogout 8 seconds after a logout.
	 */
	public static final String ACTION_KILL_YOURSELF = "com.sollera.ios.sxd.Road2Immortal.KILL_YOURSELF";
	public static final String ACTION_KILL_SERVICE = "com.sollera.ios.sxd.Road2Immortal.KILL_SERVICE";

	@Override
	public void onReceive(Context context, Intent intent) {
		// getAction() may be null for an explicit intent; such an intent is ignored.
		if(intent == null || intent.getAction() == null)
			return;
		
		if(intent.getAction().equals(ACTION_KILL_YOURSELF)) {
			Cocos2dxActivity.terminateProcess();
		}
		else if(intent.getAction().equals(ACTION_KILL_SERVICE)) {
			Road2ImmortalService.terminateProcess();
		}
		else if(intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
			System.out.println("PIBroadcastReceiver:" + intent.getAction());
		}
		else if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// The context is null-checked because the receiver may run when no activity has set
			// it.
			if(Road2Immortal.context != null)
				((Road2Immortal)Road2Immortal.context).showWifiDialog(false);
		}
		else {
			// Every action not matched above, with usingSDCard equal to 1, ends all processes.
			if(Road2Immortal.usingSDCard == 1) {
				Cocos2dxActivity.killAllProcess();
			}
		}
	}

}
