/*
 * Stand-in for the Tencent Weibo SDK, which is not served here (an outside sign-in and share
 * service): called members only; it logs what the app hands it and keeps it for a person or a
 * test to see.
 */
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
	public String accessToken;
	public long expiresIn;
	public String openID;
}
