/*
 * Sends a one-time activation report off the main thread: unless the private "ac" preference is
 * set, run collects device parameters, signs them, appends the signature as "vk" and issues them
 * as a GET query.
 */
package com.baidu.mobile.appmon;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

final class ActiveThread extends Thread {

	private final Context context;

	ActiveThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			SharedPreferences pref = context.getSharedPreferences("__appmon_sdk", Context.MODE_PRIVATE);
			boolean flag = pref.getBoolean("ac", false);
			if (!flag) {
				List<NameValuePair> params = ActiveUtils.collectDeviceParams(context);
				final String vk = ActiveUtils.signParams(params);
				params.add(new BasicNameValuePair("vk", vk));
				String url = "https://mobads-logs.baidu.com/dz.zb?type=351&" + URLEncodedUtils.format(params, "utf-8");
				// "ac" is saved only after a 2xx or 3xx reply, so failures and swallowed
				// exceptions leave it false and the next run retries.
				if (ActiveUtils.isUrlReachable(url)) {
					Editor editor = pref.edit();
					editor.putBoolean("ac", true);
					editor.commit();
				}
			}
		} catch (Exception e) {
		}
		super.run();
	}

}
