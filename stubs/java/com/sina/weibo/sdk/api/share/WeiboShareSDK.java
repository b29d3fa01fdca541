/*
 * Stand-in for the Sina Weibo SDK, which is not served here (an outside sign-in and share service):
 * called members only; it logs what the app hands it and keeps the last of it for a person or a
 * test to see.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class WeiboShareSDK {
	public static final String WEIBO_PACKAGE = "com.sina.weibo";
	public static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
	public static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
	public static SendMultiMessageToWeiboRequest lastRequest;
	public static IWeiboDownloadListener downloadListener;

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {
			public boolean isWeiboAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
				downloadListener = listener;
			}

			// Ignores showDownloadDialog and shows no dialog, unlike the Weibo SDK, which offers
			// to download the app.
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return isWeiboAppInstalled();
			}

			public boolean registerApp() {
				Log.i("WeiboShareSDK", "registerApp " + appKey);
				return isWeiboAppInstalled();
			}

			// Opens nothing and always returns true.
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				lastRequest = request;
				Log.i("WeiboShareSDK", "share " + request.multiMessage.textObject.text);
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				if (intent.getStringExtra(EXTRA_ERR_MSG) != null) {
					response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
				}
				handler.onResponse(response);
				return true;
			}
		};
	}
}
