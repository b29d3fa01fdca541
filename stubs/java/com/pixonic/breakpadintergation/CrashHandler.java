/*
 * Stand-in for the breakpad crash SDK, which is not served here: there are no native crash dumps
 * on this host, so there is nothing to upload.
 */
package com.pixonic.breakpadintergation;

import android.util.Log;

public class CrashHandler {
	private static CrashHandler instance;

	public static void init() {
		if (instance == null) {
			instance = new CrashHandler();
		}
	}

	public static CrashHandler getInstance() {
		init();
		return instance;
	}

	public void UploadDumpFile() {
		Log.i("CrashHandler", "no dump files");
	}
}
