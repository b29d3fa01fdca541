package com.baidu.mobile.appmon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * This is an activity which used in appmon SDK for verifying active event.
 */
public class MonActivity extends Activity {

	/**
	 * "is" is set only after the verify request gets a 2xx or 3xx reply. Failures leave it false,
	 * so the next launch with the same key sends again.
	 */
	class VerifyThread extends Thread {
		private String url = null;
		private Context context = null;

		public VerifyThread(Context context, String url) {
			this.url = url;
			this.context = context;
		}

		@Override
		public void run() {
			try {
				if (ActiveUtils.isUrlReachable(this.url)) {
					SharedPreferences pref = context.getSharedPreferences("__appmon_sdk", Context.MODE_PRIVATE);
					Editor editor = pref.edit();
					editor.putBoolean("is", true);
					editor.commit();
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Parse signal key of active event from url scheme.
			Intent intent = getIntent();
			Uri uri = intent.getData();
			// A missing data URI throws, the exception is swallowed, and the activity still
			// finishes.
			String sk = uri.getQueryParameter("sk");
			if (sk != null && !sk.equals("")) {
				SharedPreferences pref = getSharedPreferences("__appmon_sdk",
						Context.MODE_PRIVATE);
				String sk0 = pref.getString("sk", "");
				boolean flag = pref.getBoolean("is", false);

				// Signal key has been changed or fail to receive response before, we permits to resent active event.
				if (!sk.equals(sk0) || !flag) {
					// "is" is reset before sending, so a true value left over from an earlier key
					// cannot block a retry.
					Editor editor = pref.edit();
					editor.putString("sk", sk);
					editor.putBoolean("is", false);
					editor.commit();

					// Collect device parameters.
					List<NameValuePair> params = ActiveUtils.collectDeviceParams(this);
					// "sk" must be in the list before signing so that the key is covered by "vk".
					params.add(new BasicNameValuePair("sk", sk));

					// Generate signed parameters.
					String vk = ActiveUtils.signParams(params);
					params.add(new BasicNameValuePair("vk", vk));
					String url = URLEncodedUtils.format(params, "utf-8");

					// Send verify request in a thread.
					VerifyThread at = new VerifyThread(this.getApplicationContext(), "https://mobads-logs.baidu.com/dz.zb?type=350&" + url);
					at.start();
				}
			}
		} catch (Exception e) {
		}
		// The activity always finishes, whether or not a request was sent.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
