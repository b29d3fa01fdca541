/*
 * Stand-in for the game engine's (cocos2d-x) Java activity, which is not served here: an Activity
 * with the fields and hooks the launcher uses. The engine itself does not run.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Activity base whose onResume clears two background flags; engine hooks do nothing or return
 * fixed values, and killAllProcess ends the package's background processes, then this one.
 */
public class Cocos2dxActivity extends Activity {
	public static boolean isOut = false;
	public static boolean inAccountCenter = false;
	public static boolean stillInBackgound = false;
	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onResume() {
		super.onResume();
		stillInBackgound = false;
		inAccountCenter = false;
	}

	public static void terminateProcess() {
		Log.w("Cocos2dxActivity", "terminateProcess");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void killAllProcess() {
		Log.w("Cocos2dxActivity", "killAllProcess");
		if (com.sollera.ios.sxd.Road2Immortal.context != null) {
			ActivityManager am = (ActivityManager) com.sollera.ios.sxd.Road2Immortal.context.getSystemService(Context.ACTIVITY_SERVICE);
			am.killBackgroundProcesses(com.sollera.ios.sxd.Road2Immortal.context.getPackageName());
		}
		terminateProcess();
	}

	public static void dismissProgressDialog_handler() {
		Log.i("Cocos2dxActivity", "dismissProgressDialog_handler");
	}

	public static boolean isAndroidEmulator() {
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric");
	}

	// called by the engine
	public void send_91NdExit() {
	}

	public void userExit() {
	}

	public void sendStartPractice() {
	}

	public int couldStartPractice() {
		return 0;
	}

	public boolean isWebDialogShow() {
		return false;
	}

	public boolean isCharging() {
		return false;
	}

	public String getLianyun() {
		return "";
	}
}
