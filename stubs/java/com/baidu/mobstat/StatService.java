/*
 * Stand-in for Baidu's statistics SDK, which is not served here: the client id is made once per
 * install and kept in the app's preferences.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class StatService {
	public static String getCuid(Context context) {
		SharedPreferences pref = context.getSharedPreferences("__mobstat", Context.MODE_PRIVATE);
		String cuid = pref.getString("cuid", null);
		if (cuid == null) {
			cuid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			pref.edit().putString("cuid", cuid).commit();
		}
		return cuid;
	}
}
