/*
 * Stand-in for the WeChat SDK, which is not served here (an outside share service): called members
 * only; it logs what the app hands it and keeps the last request for a person or a test to see.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final int MIN_SUPPORTED_VERSION = 21;
	public static SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private PackageInfo client() {
				try {
					return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
			}

			public boolean registerApp(String id) {
				return client() != null;
			}

			public boolean isWXAppInstalled() {
				return client() != null;
			}

			public boolean isWXAppSupportAPI() {
				return client() != null && client().versionCode >= MIN_SUPPORTED_VERSION;
			}

			// Always returns true and opens nothing; the WeChat SDK hands the request to WeChat.
			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				Log.i("WXAPI", "scene " + req.scene + ": " + req.message.mediaObject.text);
				return true;
			}
		};
	}
}
