/*
 * Connects the game to a platform account center whose class is named in the app's manifest
 * metadata, acting both as the account kit the game calls and as the delegate the account center
 * calls back. One shared instance is built lazily; its constructor loads the account center,
 * creates a Handler and marks the game as not yet entered. Logout, showing the account center and
 * purchase requests are posted as messages to that handler and run on its thread. callPIAPI
 * rewrites the operator_id and version parameters and posts the request from a new thread, whose
 * JSON result or exception goes back through the handler to the request's result handler. Login
 * state lives in userId_, while PIUserDefault carries shared values such as is_within_game and the
 * in-memory user id, character name and server id.
 */
package com.sollera.ios.sxd;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sollera.android.sxd.AccountCenter;
import com.sollera.android.sxd.AccountCenterInfo;
import com.sollera.android.sxd.AccountKit;
import com.sollera.ios.sxd.PIAccountKitDef.PIUserDefault;
import com.sollera.ios.sxd.tools.json.ResolvingBase;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.PIJniCommon;
import org.json.JSONObject;

public class PIAccountKitDelegateUnion implements AccountKit, AccountCenter.GameDelegate {
	/**
	 * Message codes that the handler switches on; ON_PIAPI_RESULT_ERROR carries the exception
	 * instead of a JSON result.
	 */
	private static final int ON_SHOW_PURCHASE_UI = 2004;
	private static final int ON_SHOW_ACCOUNT_CENTER = 2003;
	private static final int ON_LOGOUT = 2002;
	private static final int ON_PIAPI_RESULT = 2001;
	private static final int ON_PIAPI_RESULT_ERROR = 9001;
	
	private AccountCenterInfo accountCenterInfo_;
	private AccountCenter accountCenter_;
	private String nameOfPlatform;
	private AccountCenter.Settings settings_;
	private String userId_;
	/**
	 * Created on the first call to instance() and reused afterwards.
	 */
	private static PIAccountKitDelegateUnion _instance = null;
	
	public static PIAccountKitDelegateUnion instance() {
		if(_instance == null) {
			_instance = new PIAccountKitDelegateUnion();
		}
		
		return _instance;
	}
	
	private PIAccountKitDelegateUnion() {
		// settings_ must exist before setupAccountCenter runs, because that method passes it to
		// the account center's init and then reads showAccountCenter from it.
		settings_ = new AccountCenter.Settings();
		
		setupAccountCenter();
		
		initHandler();
		
		// Reset at construction, so isWithinGame reports false until other code stores "true".
		PIUserDefault.setStringOfKey("is_within_game", "false");
	}
	
	public int getSystemPanelExtButtonCount() {
		// A null button list counts as 0, but the getters below index the list directly and throw
		// if it is null or the index is out of range.
		return settings_.systemPanelButtons == null ? 0 : settings_.systemPanelButtons.size();
	}
	
	public String getSystemPanelExtButtonImgFileName(int index) {
		return settings_.systemPanelButtons.get(index).img_name;
	}
	
	public String getSystemPanelExtButtonImgPlist(int index) {
		return settings_.systemPanelButtons.get(index).img_plist;
	}
	
	public String getSystemPanelExtButtonText(int index) {
		return settings_.systemPanelButtons.get(index).button_text;
	}
	
	public void systemPanelExtButtonCallback(int idxExtButton) {
		// The flag is set before the button's onClick runs.
		Road2Immortal.inAccountCenter = true;
		settings_.systemPanelButtons.get(idxExtButton).onClick();
	}
	
	Handler messageHandler;
	private void initHandler() {
		// Message handling runs on the thread that created the handler (the main thread when that
		// one has no looper), so API results and UI calls are delivered there and not on the
		// network thread.
		Looper looper = Looper.myLooper();
		messageHandler = new Handler(looper != null ? looper : Looper.getMainLooper(), new Handler.Callback() {
			
			public boolean handleMessage(Message msg) {
				switch(msg.what) {
				case ON_PIAPI_RESULT: {
					PIAPIRequestAndResult qAndR = (PIAPIRequestAndResult)msg.obj;
					
					// On success the handler gets the parsed JSON and a null error text.
					qAndR.getReq().resultHandler.handleResult(qAndR.result, null);
					break;
				}
				
				case ON_LOGOUT:
					// The "sxda_91" path only calls the account center's logout; it keeps userId_
					// and shows no dialog.
					if(PIGameInfo.getLianyun().equals("sxda_91"))
						performLogout91();
					else
						performLogout();

					break;

				case ON_SHOW_ACCOUNT_CENTER:
					try {
						getAccountCenter().showAccountCenter();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case ON_SHOW_PURCHASE_UI:
					String uuid = (String)msg.obj;
					int level = msg.arg1;
					
					performShowPurchaseUI(uuid, level);
					break;
					
				case ON_PIAPI_RESULT_ERROR:
					PIAPIRequestAndResult qAndE = (PIAPIRequestAndResult) msg.obj;
					
					// On failure the result is null and the error text is a localized prefix
					// followed by the exception's toString().
					qAndE.getReq().resultHandler.handleResult(null, Road2Immortal.getResString(R.string.error) + ":" + qAndE.getOther().toString());
					break;

				default:;
				}
				
				// Returning false lets the Handler also run its own handleMessage, which does
				// nothing for a plain Handler.
				return false;
			}
		});
	}
	
	public class PIAPIResultData {
		String responseMsgBody;
		AccountCenter.GameDelegate.PIAPIResultHandler resultHandler;
		
		PIAPIResultData(String aResponseMsgBody, AccountCenter.GameDelegate.PIAPIResultHandler aResultHandler) {
			responseMsgBody = aResponseMsgBody;
			resultHandler = aResultHandler;
		}
	}
	
	/**
	 * Holds the caller's parameter list itself, which callPIAPI has already changed in place.
	 */
	public class PIAPIRequest {
		String apipath;
		List<NameValuePair> params;
		AccountCenter.GameDelegate.PIAPIResultHandler resultHandler;
		
		PIAPIRequest(String aApipath, List<NameValuePair> aParams, AccountCenter.GameDelegate.PIAPIResultHandler aResultHandler) {
			apipath = aApipath;
			params = aParams;
			resultHandler = aResultHandler;
		}
	}
	
	/**
	 * Carries a request back to the handler thread with either the parsed result or, in other, the
	 * exception that stopped it.
	 */
	class PIAPIRequestAndResult {
		private PIAPIRequest req;
		public PIAPIRequest getReq() {
			return req;
		}

		public void setReq(PIAPIRequest req) {
			this.req = req;
		}

		public JSONObject getResult() {
			return result;
		}

		public void setResult(JSONObject result) {
			this.result = result;
		}

		public Object getOther() {
			return other;
		}

		public void setOther(Object other) {
			this.other = other;
		}

		private JSONObject result;
		private Object other;
		
		public PIAPIRequestAndResult(PIAPIRequest q, JSONObject r, Object o) {
			req = q;
			result = r;
			other = o;
		}
	}
	
	/**
	 * shows a login dialog
	 */
	public void login() {
		try {
			getAccountCenter().login(this);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void login_done(String userid) {
		// The id is kept both here for is_login and under "inMemOnly.user_id" for code that reads
		// PIUserDefault.
		userId_ = userid;
		
		ResolvingBase.sendTrack("android:finishlogin2");
		
		PIAccountKitDef.PIUserDefault.setStringOfKey("inMemOnly.user_id", userid);
		
		if(!isWithinGame()) {
			((Road2Immortal)Road2Immortal.context).mainhandler.sendEmptyMessage(Road2Immortal.BTN_START_SHOW);
		}
		else {
			// Already in game, so the session reconnects instead of BTN_START_SHOW being sent to the
			// main handler.
			PIJniCommon.reconnect();
		}
	}
	
	/**
	 * logout the current user
	 */
	public void logout() {
		// Only posts ON_LOGOUT; the logout runs later on the handler's thread, so is_login stays
		// true until then.
		messageHandler.sendEmptyMessage(ON_LOGOUT);
	}
	
	private void performLogout91() {
		Log.e("logout", "performLogout91");
		
		try {
			getAccountCenter().logout(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void performLogout() {
		userId_ = null;
		
		try {
			getAccountCenter().logout(this);
		
			// For platforms other than these two, a progress dialog is shown and, 8000 ms (8
			// seconds) later, an ACTION_KILL_YOURSELF broadcast is sent, which PIBroadcastReceiver
			// answers by terminating the process.
			if(!PIGameInfo.getLianyun().equals("sxda_tx") && !PIGameInfo.getLianyun().equals("sxda_w37")) {
				ProgressDialog dialog = new ProgressDialog(Road2Immortal.context);
				
				Cocos2dxActivity.isOut = true;
				
				dialog.setTitle(Road2Immortal.getResString(R.string.account_manager));
				dialog.setMessage(Road2Immortal.getResString(R.string.account_logout));
				dialog.show();
				Cocos2dxActivity.dismissProgressDialog_handler();
				
				Timer timerTip = new Timer();
				TimerTask taskTip = new TimerTask() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setAction(PIBroadcastReceiver.ACTION_KILL_YOURSELF);
						intent.setData(Uri.parse("file://sdacrd/"));
						Road2Immortal.context.sendBroadcast(intent);
					}
				};
				
				// The task runs once, on the Timer's own thread.
				timerTip.schedule(taskTip, 8000);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * returns the state of the user (whether) logged in
	 * @return
	 * true if a user is logged in
	 * /false/ otherwise.
	 */
	public boolean is_login() {
		return userId_ != null;
	}
	
	/**
	 * returns the app context that the AccountKit
	 * would need for the appropriate platform service
	 * client
	 * @return
	 */
	public Context context() {
		return Road2Immortal.context;
	}
	
	/**
	 * Kit storage is not kept here; settings go through the static PIUserDefault methods.
	 */
	public String getStringOfKey(String key) {
		return null;
	}
	
	public void setStringOfKey(String key, String value) {
		
	}
	
	public void setupAccountCenter() {
		try {
			// Reads NAME_OF_PLATFORM and ACCOUNT_CENTER_CLASS_NAME from the application meta-data;
			// if anything here throws, the outer catch prints it and the fields stay as they were.
			ApplicationInfo appInfo = Road2Immortal.context.getPackageManager().getApplicationInfo(Road2Immortal.context.getPackageName(), PackageManager.GET_META_DATA);
			
			nameOfPlatform = appInfo.metaData.getString("NAME_OF_PLATFORM");
			String accountCenterClsName = appInfo.metaData.getString("ACCOUNT_CENTER_CLASS_NAME");
			
			String packagePath = Road2Immortal.context.getResources().getString(R.string.packagepath);
			
			accountCenterInfo_ = new AccountCenterInfo(nameOfPlatform, packagePath, accountCenterClsName);
			
			if(accountCenterInfo_ != null) {
				try {
					accountCenter_ = accountCenterInfo_.getAccountCenter();
				}
				catch (InstantiationException e) {
					e.printStackTrace();
				}
				catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				
				accountCenter_.init(this, settings_);
				
				// Copies the account center's showAccountCenter setting into an in-memory key for
				// code that reads PIUserDefault.
				PIUserDefault.setStringOfKey("inMemOnly.showAccountCenter", settings_.showAccountCenter ? "true" : "false");
				
				File userDef = new File(PIUserDefault.pathOfUserDefault());
				// A "to_logout.dat" file in the same directory as the settings file asks for one
				// logout at start-up; deleting it afterwards keeps that logout from repeating.
				File to_logout = new File(userDef.getParentFile(), "to_logout.dat");
				
				if(to_logout.exists()) {
					accountCenter_.logout(this);
					to_logout.delete();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public AccountCenter getAccountCenter() throws Exception {
		// Builds the account center on demand when construction did not leave one; the two checked
		// creation errors are printed and rethrown as a plain Exception carrying their text.
		if(accountCenter_ == null) { 
			try {
				if(accountCenterInfo_ == null)
					setupAccountCenter();
				
				// setupAccountCenter creates and initializes it when it succeeds
				if(accountCenter_ == null) {
					accountCenter_ = accountCenterInfo_.getAccountCenter();
					accountCenter_.init(this, settings_);
				}
			}
			catch (InstantiationException e) {
				e.printStackTrace();
				throw new Exception(e.toString());
			}
			catch (IllegalAccessException e) {
				e.printStackTrace();
				throw new Exception(e.toString());
			}
			
		}
		
		return accountCenter_;
	}
	
	public void showAccountCenter() {
		messageHandler.sendEmptyMessage(ON_SHOW_ACCOUNT_CENTER);
	}
	
	public void showPurchaseUI(String uuid, String level) {
		Message msg = new Message();
		msg.what = ON_SHOW_PURCHASE_UI;
		msg.obj = uuid;
		// Integer.valueOf throws NumberFormatException for a null or non-numeric level, so no
		// message is posted in that case.
		msg.arg1 = Integer.valueOf(level);
		messageHandler.sendMessage(msg);
	}
	
	private void performShowPurchaseUI(String uuid, int level) {
		// Makes the order id unique per call, e.g. uuid "abc" at 1000 ms gives "abc_1000".
		String order_id = uuid + "_" + System.currentTimeMillis();
		
		try {
			// The character name is the default payload; three platforms send the server id
			// instead, and "sxda_tr" sends the level as text, e.g. level 12 gives "12".
			String userInfo = PIUserDefault.getStringOfKey("inMemOnly.character_name");
			
			if(PIGameInfo.getLianyun().equals("sxda_tx") || PIGameInfo.getLianyun().equals("sxda_w37") || PIGameInfo.getLianyun().equals("sxda_kr"))
				userInfo = PIUserDefault.getStringOfKey("inMemOnly.serverid");
			
			if(PIGameInfo.getLianyun().equals("sxda_tr"))
				userInfo = "" + level;
			
			getAccountCenter().showPurchaseUI(uuid, order_id, userInfo);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The async flag is not read; every request runs on a new thread. The params list must allow
	 * removal and addition.
	 */
	public void callPIAPI(String apipath, List<NameValuePair> params, AccountCenter.GameDelegate.PIAPIResultHandler result_handler, boolean async) {
		int i_oid = -1, i_version = -1;

		// Records the last index of each name, so earlier duplicates stay in the list. For
		// [version, a, operator_id], i_version is 0 and i_oid is 2, so the else branch removes
		// index 2 and then index 0.
		for(int i = 0; i < params.size(); ++i) {
			if(params.get(i).getName().contentEquals("operator_id"))
				i_oid = i;

			if(params.get(i).getName().contentEquals("version"))
				i_version = i;
		}

		// remove the higher index first so the lower one stays valid
		if(i_version > i_oid) {
			params.remove(i_version);

			if(i_oid != -1)
				params.remove(i_oid);
		}
		else {
			if(i_oid != -1)
				params.remove(i_oid);

			if(i_version != -1)
				params.remove(i_version);
		}

		// Both values are added at the end of the list: the platform name from the manifest and
		// the native local version.
		params.add(new BasicNameValuePair("operator_id", nameOfPlatform));
		params.add(new BasicNameValuePair("version", String.valueOf(PIJniCommon.getJniLocalVersion())));
		
		PIAPIRequest req = new PIAPIRequest(apipath, params, result_handler);
		
		performPIAPI(req);
	}
	
	private void performPIAPI(final PIAPIRequest req) {
		for(int i = 0; i < req.params.size(); ++i) {
			// Prints every parameter name to standard output; values, which may be credentials, are not.
			System.out.println("param " + req.params.get(i).getName());
		}
		
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient httpclient = ResolvingBase.getNewHttpClient();
					
					// The URL is PIConfig.baseAPI with apipath appended, and the parameters are
					// sent as a form-encoded POST body.
					HttpPost httppost = new HttpPost(PIConfig.baseAPI + req.apipath);
		            httppost.setEntity(new UrlEncodedFormEntity(req.params));
		            
		            HttpResponse response = httpclient.execute(httppost);
            
		            String responseBody = EntityUtils.toString(response.getEntity());

		            // Only the length of the body is logged, not its contents.
		            Log.e("api result:",responseBody.length() + " chars");
		            
					Message msg = new Message();
		    		msg.what = ON_PIAPI_RESULT;
		    		// A body that is not a JSON object throws JSONException here and is reported
		    		// through the error message instead.
		    		msg.obj = new PIAPIRequestAndResult(req, new JSONObject(responseBody), null);
		    		
		    		messageHandler.sendMessage(msg);
				}
				catch(Exception e) {
					// Any failure in the request, in reading the body or in parsing is passed to
					// the handler with the exception in other.
					Message msg = new Message();
		    		msg.what = ON_PIAPI_RESULT_ERROR;
		    		msg.obj = new PIAPIRequestAndResult(req, null, e);
					
		    		messageHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
    static boolean isWithinGame() {
    	// A missing key reads as "", so the result is false until "true" is stored.
    	return PIUserDefault.getStringOfKey("is_within_game").compareTo("true") == 0;
    }

	@Override
	public void otherOrder(int order) {
		accountCenter_.otherOrder(order);
	}

}
