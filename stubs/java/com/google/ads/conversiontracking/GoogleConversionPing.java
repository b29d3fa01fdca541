/*
 * Stand-in for Google's conversion tracking SDK, which is not served here: it logs each ping and
 * keeps the last event name.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class GoogleConversionPing {
	public static String lastEvent;

	public static void recordRemarketingPing(Context context, String conversionId, String label, String event, Map<String, String> params) {
		// Sends nothing and ignores params, unlike Google's SDK, which sends the ping.
		lastEvent = event;
		Log.i("GoogleConversionPing", conversionId + " " + label + " " + event);
	}
}
