package com.baidu.mobile.appmon;

import android.content.Context;

public class ActiveManager {
	
	/**
	 * Send active to monitor server.
	 */
	public static void sendActive(Context context) {
		// Only the application context goes to the thread, so the caller's activity is not held
		// while the request runs.
		Context c = context.getApplicationContext();
		new ActiveThread(c).start();
	}

}
