/*
 * Stand-in for the Sina Weibo SDK, which is not served here (an outside sign-in and share service):
 * called members only; it logs what the app hands it and keeps the last of it for a person or a
 * test to see.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	public final String appKey;
	public final String redirectUrl;
	public final String scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}
}
