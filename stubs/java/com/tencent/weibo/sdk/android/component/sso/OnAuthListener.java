/*
 * Stand-in for the Tencent Weibo SDK, which is not served here (an outside sign-in and share
 * service): called members only; it logs what the app hands it and keeps it for a person or a
 * test to see.
 */
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {
	void onWeiBoNotInstalled();

	void onWeiboVersionMisMatch();

	void onAuthFail(int result, String err);

	void onAuthPassed(String name, WeiboToken token);
}
