/*
 * A singleton AccountKit always uses the account center from AccountCenter_XD.instance() and
 * forwards login and otherOrder to it. login_done stores the user id, then either shows the start
 * button or reconnects, depending on the stored is_within_game flag. logout only clears the stored
 * id.
 */
package com.sollera.ios.sxd;

import android.content.Context;

import com.sollera.android.sxd.AccountCenter;
import com.sollera.android.sxd.AccountKit;

import java.util.List;

import org.apache.http.NameValuePair;
import org.cocos2dx.lib.PIJniCommon;

/**
 * XD 账户中心
 */
public class PIAccountKitXD implements AccountKit, AccountCenter.GameDelegate {

    static PIAccountKitXD ak_;
    AccountCenter accountCenter;
    
    String userid_;
    
    public static PIAccountKitXD instance() {
        if(ak_ == null)
            ak_ = new PIAccountKitXD();
        return ak_;
    }
    
    PIAccountKitXD() {
        setup();
    }
    
    void setup() {
        accountCenter = AccountCenter_XD.instance();
        // Resetting the flag makes the first login_done show the start button.
        PIAccountKitDef.PIUserDefault.setStringOfKey("is_within_game", "false");
    }
    
    boolean isWithinGame() {
        return PIAccountKitDef.PIUserDefault.getStringOfKey("is_within_game").compareTo("true") == 0;
    }
    
    @Override
    public void login() {
        accountCenter.login(this);
    }

    @Override
    public void login_done(String userid) {
        userid_ = userid;
        if(!isWithinGame()) {
            ((Road2Immortal) Road2Immortal.context).mainhandler.sendEmptyMessage(Road2Immortal.BTN_START_SHOW);
        } else {
            PIJniCommon.reconnect();
        }
    }

    @Override
    public boolean is_login() {
        String token = PIAccountKitDef.PIUserDefault.getStringOfKey("xd_token");
        // A non-empty stored xd_token counts as logged in even after logout has cleared userid_.
        return (userid_ != null && userid_.length() > 0) || token.length() > 0;
    }

    @Override
    public void logout() {
        // Only the local id is cleared; no account center call is made.
        userid_ = null;
    }

    @Override
    public void otherOrder(int order) {
        accountCenter.otherOrder(order);
    }

	@Override
	public String getStringOfKey(String key) {
		return null;
	}

	@Override
	public void setStringOfKey(String key, String value) {
	}

	@Override
	public Context context() {
		return Road2Immortal.context;
	}

	@Override
	public void callPIAPI(String apipath, List<NameValuePair> params,
			PIAPIResultHandler result_handler, boolean async) {
	}
}
