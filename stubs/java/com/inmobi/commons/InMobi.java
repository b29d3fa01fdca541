/*
 * Stand-in for the InMobi ad SDK, which is not served here: it only keeps the app id it was
 * given.
 */
package com.inmobi.commons;

import android.app.Activity;
import android.util.Log;

public class InMobi {
	public static String appId;

	public static void initialize(Activity activity, String id) {
		appId = id;
		Log.i("InMobi", "initialize " + id);
	}
}
