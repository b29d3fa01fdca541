/*
 * Implements the account kit and delegate by handing login, logout and orders to AccountCenter_XD
 * through one lazily created instance. When login completes it either signals the start screen or
 * reconnects, depending on is_within_game. The API call and key storage methods do nothing here.
 */
package com.sollera.ios.sxd;

import android.content.Context;

import com.sollera.android.sxd.AccountCenter;
import com.sollera.android.sxd.AccountKit;
import com.sollera.ios.sxd.PIAccountKitDef.PIUserDefault;

import java.util.List;

import org.apache.http.NameValuePair;
import org.cocos2dx.lib.PIJniCommon;

public class PIAccountKitDelegateXD implements AccountKit, AccountCenter.GameDelegate {

	AccountCenter accountCenter;
	static PIAccountKitDelegateXD ak_;
	String userid_;

	public static PIAccountKitDelegateXD instance() {
		if(ak_==null)
			ak_ = new PIAccountKitDelegateXD();

		return ak_;
	}

	PIAccountKitDelegateXD() {
		setup();
	}

	void setup() {
		accountCenter = AccountCenter_XD.instance();
		
		// Reset at every setup, so login_done treats the first login as happening before entering
		// the game.
		PIUserDefault.setStringOfKey("is_within_game", "false");
	}

    boolean isWithinGame() {
    	return PIUserDefault.getStringOfKey("is_within_game").compareTo("true") == 0;
    }
    
	@Override
	public void login() {
		accountCenter.login(this);

	}

	@Override
	public void login_done(String userid) {
		userid_ = userid;
		
		if(!isWithinGame()) {
			((Road2Immortal)Road2Immortal.context).mainhandler.sendEmptyMessage(Road2Immortal.BTN_START_SHOW);
		}
		else {
			PIJniCommon.reconnect();
		}
	}

	@Override
	public boolean is_login() {
		// A stored "xd_token" counts as logged in even with no user id in memory.
		String token = PIUserDefault.getStringOfKey("xd_token");
		boolean re = false;
		if(userid_!=null && userid_.length()>0)
			re = true;
		else if(token.length()>0)
			re = true;

		return re;
	}

	@Override
	public void logout() {
		// The id is cleared first, but a stored "xd_token" still makes is_login return true.
		userid_ = null;
		accountCenter.logout(this);
	}

	@Override
	public void otherOrder(int order) {
		accountCenter.otherOrder(order);
	}

	@Override
	public Context context() {
		return Road2Immortal.context;
	}
	
	public void callPIAPI(String apipath, List<NameValuePair> params, AccountCenter.GameDelegate.PIAPIResultHandler result_handler, boolean async) {
		
	}
	
	public String getStringOfKey(String key) {
		return null;
	}
	
	public void setStringOfKey(String key, String value) {
		
	}
}
