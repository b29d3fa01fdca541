/*
 * Stand-in for the WeChat SDK, which is not served here (an outside share service): called members
 * only; it logs what the app hands it and keeps the last request for a person or a test to see.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
