/*
 * Defines the contract for a pluggable account center. The game passes a GameDelegate and Settings
 * to init, then drives login, logout, purchase and account-center screens. The implementation
 * reports back through the delegate, for example login_done with a user id, and reaches the game's
 * API through callPIAPI, whose answer arrives in a PIAPIResultHandler.
 */
package com.sollera.android.sxd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public interface AccountCenter {
	
	public static interface GameDelegate {
		public boolean is_login();
		public void login_done(final String userid);
		public Context context();
		public void callPIAPI(String path, List<NameValuePair> param, PIAPIResultHandler resultHandler, boolean show_on_error_dialog);
		public void setStringOfKey(String key, String value);
		public String getStringOfKey(String key);
		public void logout();
		
		public static interface PIAPIResultHandler {
			public void handleResult(JSONObject result, String error);
		}
	};
	
	static final int AC_EXIT = 9000;
	static final int AC_ndExit = 9090;
	static final int AC_ndPause = 9091;
	static final int AC_ndBBS = 9092;
	static final int AC_ndFeedBack = 9093;
	static final int AC_SPLASH = 9094;
	static final int AC_RESUME = 9095;
	
	/**
	 * Settings default to showing the account center with an empty button list; systemPanelButtons
	 * is final, so callers add to it rather than replace it.
	 */
	public static class Settings {
		public boolean showAccountCenter = true;
		public final ArrayList<AccountCenter.SystemPanelButton> systemPanelButtons = new ArrayList<AccountCenter.SystemPanelButton>();
	};
	
	public static abstract class SystemPanelButton {
		public String button_text;
		public String img_plist;
		public String img_name;
		public abstract void onClick();
	};
	
	void init(GameDelegate delegate, Settings settings);
	
	void login(GameDelegate delegate);
	
	void logout(GameDelegate delegate);
	
	void showPurchaseUI(String uuid, String orderid, final String extra);
	
	void showAccountCenter();
	
	void otherOrder(int order);
};
