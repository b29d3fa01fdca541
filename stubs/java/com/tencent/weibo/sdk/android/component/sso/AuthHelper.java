/*
 * Stand-in for the Tencent Weibo SDK, which is not served here (an outside sign-in and share
 * service): called members only; it logs what the app hands it and keeps it for a person or a
 * test to see.
 */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.weibo.sdk.android.api.util.Util;

/**
 * auth asks the Tencent Weibo client to sign in; the client answers with the ACTION_AUTH_RESULT
 * broadcast (extras result, name, access_token, expires_in, openid, err).
 */
public class AuthHelper {
	public static final String CLIENT_PACKAGE = "com.tencent.WBlog";
	public static final int MIN_CLIENT_VERSION = 44;
	public static final String ACTION_AUTH = "com.tencent.weibo.sdk.action.AUTH";
	public static final String ACTION_AUTH_RESULT = "com.tencent.weibo.sdk.action.AUTH_RESULT";
	private static OnAuthListener listener;
	private static BroadcastReceiver receiver;

	public static void register(Context context, long appId, String appSecret, OnAuthListener authListener) {
		listener = authListener;
		Util.getConfig().setProperty("APP_KEY", String.valueOf(appId));
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int result = intent.getIntExtra("result", -1);
				if (result == 0) {
					WeiboToken token = new WeiboToken();
					token.accessToken = intent.getStringExtra("access_token");
					Object expiresIn = intent.getExtras().get("expires_in");
					token.expiresIn = expiresIn instanceof Number ? ((Number) expiresIn).longValue() : 0;
					token.openID = intent.getStringExtra("openid");
					listener.onAuthPassed(intent.getStringExtra("name"), token);
				} else {
					listener.onAuthFail(result, intent.getStringExtra("err"));
				}
			}
		};
		context.registerReceiver(receiver, new IntentFilter(ACTION_AUTH_RESULT));
	}

	public static void unregister(Context context) {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public static void auth(Context context, String extra) {
		PackageInfo client;
		try {
			client = context.getPackageManager().getPackageInfo(CLIENT_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			listener.onWeiBoNotInstalled();
			return;
		}
		if (client.versionCode < MIN_CLIENT_VERSION) {
			listener.onWeiboVersionMisMatch();
			return;
		}
		Intent intent = new Intent(ACTION_AUTH);
		intent.setPackage(CLIENT_PACKAGE);
		intent.putExtra("appkey", Util.getConfig().getProperty("APP_KEY"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
