/*
 * Stand-in for the Tencent Weibo SDK, which is not served here (an outside sign-in and share
 * service): called members only; it logs what the app hands it and keeps it for a person or a
 * test to see.
 */
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

import java.util.Properties;

public class Util {
	private static final Properties config = new Properties();

	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences("tencent_weibo", Context.MODE_PRIVATE).getString(key, null);
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences("tencent_weibo", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static Properties getConfig() {
		return config;
	}
}
