/*
 * Stand-in for a channel platform's account center (outside sign-in and billing, not served
 * here). The app loads it by the class name in the manifest meta-data ACCOUNT_CENTER_CLASS_NAME.
 * It signs in at once with an id kept for this install, and answers every purchase unpaid;
 * only a test's own call to pay() marks a purchase paid.
 */
package com.sollera.android.sxd;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class PlatformAccountCenter implements AccountCenter {
	public static String lastPurchase;
	public static boolean purchasePaid = false;
	public static int lastOrder;
	private GameDelegate delegate;
	private String userId;

	public void init(GameDelegate delegate, Settings settings) {
		this.delegate = delegate;
		SystemPanelButton button = new SystemPanelButton() {
			public void onClick() {
				showAccountCenter();
			}
		};
		button.button_text = "平台中心";
		button.img_name = "platform_center.png";
		button.img_plist = "platform_center.plist";
		settings.systemPanelButtons.add(button);
	}

	public void login(GameDelegate delegate) {
		this.delegate = delegate;
		android.content.SharedPreferences pref = delegate.context().getSharedPreferences("platform_center", Context.MODE_PRIVATE);
		userId = pref.getString("user_id", null);
		if (userId == null) {
			userId = "p" + UUID.randomUUID().toString().substring(0, 8);
			pref.edit().putString("user_id", userId).commit();
		}
		Log.i("PlatformAccountCenter", "login " + userId);
		delegate.login_done(userId);
	}

	public void logout(GameDelegate delegate) {
		Log.i("PlatformAccountCenter", "logout " + userId);
		userId = null;
	}

	public void showPurchaseUI(String uuid, String orderid, String extra) {
		lastPurchase = uuid + ";" + orderid + ";" + extra;
		purchasePaid = false;
		Log.i("PlatformAccountCenter", "purchase " + lastPurchase + " unpaid");
	}

	/** Marks the last purchase paid; only tests call this. */
	public static void pay() {
		purchasePaid = true;
	}

	public void showAccountCenter() {
		new AlertDialog.Builder(delegate.context()).setTitle("平台中心")
				.setMessage(userId == null ? "未登录" : "账号: " + userId)
				.setPositiveButton("关闭", null).show();
	}

	public void otherOrder(int order) {
		lastOrder = order;
	}
}
