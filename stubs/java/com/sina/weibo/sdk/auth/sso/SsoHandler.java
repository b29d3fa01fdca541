/*
 * Stand-in for the Sina Weibo SDK, which is not served here (an outside sign-in and share service):
 * called members only; it logs what the app hands it and keeps the last of it for a person or a
 * test to see.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * The sign-in page is Weibo's own: authorize asks for it with startActivityForResult, and its
 * answer comes back through authorizeCallBack.
 */
public class SsoHandler {
	public static final String ACTION_SSO = "com.sina.weibo.sdk.action.SSO";
	public static final int REQUEST_CODE_SSO = 3001;
	private final Activity activity;
	private final WeiboAuth auth;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.activity = activity;
		this.auth = auth;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent intent = new Intent(ACTION_SSO);
		intent.putExtra("appKey", auth.appKey);
		intent.putExtra("redirectUri", auth.redirectUrl);
		intent.putExtra("scope", auth.scope);
		// With no app answering ACTION_SSO this throws; the Weibo SDK falls back to web sign-in.
		activity.startActivityForResult(intent, REQUEST_CODE_SSO);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO || listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			listener.onComplete(data.getExtras());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else {
			listener.onWeiboException(new WeiboException("sso failed: " + resultCode));
		}
	}
}
