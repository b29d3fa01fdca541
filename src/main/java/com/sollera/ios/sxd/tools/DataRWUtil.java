/*
 * Wraps one app-private SharedPreferences file named after the package, with a single shared
 * editor. init must run before any other call. Writes stay pending in the editor until commit,
 * which saves them synchronously and returns whether the save succeeded.
 */
package com.sollera.ios.sxd.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * SharedPreferences read and write actions.
 *
 */

public class DataRWUtil {

	private static SharedPreferences spf;
	private static SharedPreferences.Editor editor;

	public static void init(Context ctx){
		if(spf == null) {
			spf = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
			editor = spf.edit();
		}
	}

	public static String readStrFromSpf(String key) {
		// A missing key reads as "", and readBooleanFromSpf returns false for a missing key.
		return spf.getString(key,"");
	}

	public static void writeStrToSpf(String key, String value){
		editor.putString(key,value);
	}

	public static boolean commit(){
		return editor.commit();
	}
    
    public static void writeBooleanToSpf(String key, boolean value){
    	editor.putBoolean(key,value);
    }
    
    public static boolean readBooleanFromSpf(String key) {
		return spf.getBoolean(key,false);
	}
}
