/*
 * Stand-in for the WeChat SDK, which is not served here (an outside share service): called members
 * only; it logs what the app hands it and keeps the last request for a person or a test to see.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject {
	public String text;
}
