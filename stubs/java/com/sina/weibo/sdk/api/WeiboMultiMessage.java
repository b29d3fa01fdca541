/*
 * Stand-in for the Sina Weibo SDK, which is not served here (an outside sign-in and share service):
 * called members only; it logs what the app hands it and keeps the last of it for a person or a
 * test to see.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
}
