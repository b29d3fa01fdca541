/*
 * A singleton links the game to two things: a pluggable account center, built from manifest
 * metadata, and a remote API reached by HTTP POST. Logout, the account center screen and the
 * purchase screen are not run by the public calls; they post a message to messageHandler, and the
 * real work runs on that handler's thread. API calls rewrite their operator_id and version
 * parameters and are sent on a new background thread. The parsed JSON, or the exception, comes
 * back through messageHandler to the request's resultHandler. Login state lives in userId_, and
 * the stored is_within_game flag decides what a finished login does next.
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

public class PIAccountKitDelegate implements AccountKit, AccountCenter.GameDelegate {
    /** 平台名字 */
    private String nameOfPlatform;
    
    /**
     * Built in setupAccountCenter from the NAME_OF_PLATFORM, PATH_OF_JAR and
     * ACCOUNT_CENTER_CLASS_NAME metadata; getAccountCenter runs setup again while this is null.
     */
    private AccountCenterInfo accountCenterInfo_;
    /**
     * Created lazily by getAccountCenter or setupAccountCenter; otherOrder reads this field
     * directly instead of going through getAccountCenter.
     */
    private AccountCenter accountCenter_;
    
    /**
     * Set by login_done and cleared at the start of performLogout.
     */
    private String userId_; //如果不为空，则已登录
    
    /**
     * Passed to the account center's init; showAccountCenter and systemPanelButtons are read from
     * it after init has filled them.
     */
    private AccountCenter.Settings settings_ = new AccountCenter.Settings();
    
    /**
     * Created on the first instance() call and returned on every later one.
     */
    private static PIAccountKitDelegate _instance = null;
    
    /**
     * The handler must exist before any public call posts to messageHandler. On a thread without a
     * Looper it is bound to the main Looper.
     */
    private PIAccountKitDelegate() {
        setupAccountCenter();
    	initHandler();
        // Resetting the flag to "false" makes the first login_done show the start button instead
        // of reconnecting.
        PIAccountKitDef.PIUserDefault.setStringOfKey("is_within_game", "false");
    }
    
    public static PIAccountKitDelegate instance() {
        if(_instance == null) {
            _instance = new PIAccountKitDelegate();
        }
        return _instance;
    }
    
    /** 请求PIAPI返回 */
    private static final int ON_PIAPI_RESULT = 2001;
    /** 请求PIAPI返回异常 */
    private static final int ON_PIAPI_RESULT_ERROR = 9001;
    /** 注销 */
    private static final int ON_LOGOUT = 2002;
    /** 显示账户中心 */
    private static final int ON_SHOW_ACCOUNT_CENTER = 2003;
    /** 显示购买界面 */
    private static final int ON_SHOW_PURCHASE_UI = 2004;
    
    private void initHandler() {
		// Looper.myLooper() returns null on a thread that never prepared a Looper, so the main
		// Looper is used in that case.
		Looper looper = Looper.myLooper();
		messageHandler = new Handler(looper != null ? looper : Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// On success the handler gets the parsed JSON and a null error string.
				case ON_PIAPI_RESULT: {
					PIAPIRequestAndResult qAndR =
					(PIAPIRequestAndResult) msg.obj;
					qAndR.getReq().resultHandler.handleResult(qAndR.result,
					null);
					break;
				}
				case ON_PIAPI_RESULT_ERROR: {
					// On failure the handler gets a null result and the localized error text
					// joined to the exception's toString() by a colon.
					PIAPIRequestAndResult qAndE =
					(PIAPIRequestAndResult) msg.obj;
					qAndE.getReq().resultHandler.handleResult(null,
					Road2Immortal.getResString(R.string.error) + ":" +
					qAndE.getOther().toString());
					break;
				}
				case ON_LOGOUT: {
					performLogout();
					break;
				}
				case ON_SHOW_ACCOUNT_CENTER: {
					try {
						getAccountCenter().showAccountCenter();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case ON_SHOW_PURCHASE_UI: {
					String uuid = (String) msg.obj;
					performShowPurchaseUI(uuid);
					break;
				}
				}
				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}
		});
	}
	
    /**
     * 登录
     */
    public void login() {
        try {
            // Runs on the caller's thread, unlike logout and the UI calls; the account center
            // reports a finished login through login_done.
            getAccountCenter().login(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    //登录完成
    public void login_done(String userid) {
        userId_ = userid;
        ResolvingBase.sendTrack("android:finishlogin2");
        // The id is copied into user defaults under inMemOnly.user_id so other code can read it.
        PIAccountKitDef.PIUserDefault.setStringOfKey("inMemOnly.user_id", userid);
        // When not inside the game, the start button is shown through the game's main handler;
        // when inside the game, the connection is reopened instead.
        if(!isWithinGame()) {
            //setup game activity
            Road2Immortal ga = (Road2Immortal) Road2Immortal.context;
            ga.mainhandler.sendEmptyMessage(Road2Immortal.BTN_START_SHOW);
        } else {
            PIJniCommon.reconnect();
        }
    }
    
    /** 注销 */
    public void logout() {
        // The logout is deferred to messageHandler's thread, where performLogout runs.
        messageHandler.sendEmptyMessage(ON_LOGOUT);
    }
    
	private void performLogout() {
		// Cleared before the account center call, so is_login() returns false even if that call
		// throws.
		userId_ = null;
		try {
			getAccountCenter().logout(this);
			// Unless the lianyun value equals the literal compared here, a progress dialog is
			// shown and ACTION_KILL_YOURSELF is broadcast later.
			if (!PIJniCommon.getLianyun().equals("sxda_tx")) {
				ProgressDialog pd =
				new ProgressDialog(Road2Immortal.context);
				Cocos2dxActivity.isOut = true;
				pd.setTitle(Road2Immortal.getResString(R.string.account_manager));
				pd.setMessage(
				Road2Immortal.getResString(R.string.account_logout));
				pd.show();
				Cocos2dxActivity.dismissProgressDialog_handler();
				Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setAction(PIBroadcastReceiver.ACTION_KILL_YOURSELF);
						intent.setData(Uri.parse("file://sdacrd/"));
						Road2Immortal.context.sendBroadcast(intent);
					}
				};
				// 8 * 1000 ms is an 8-second delay; the broadcast runs on the Timer's own thread.
				timer.schedule(task, 8 * 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /** 是否已登录 */
    public boolean is_login() {
        return userId_ != null;
    }
    
    /** 游戏程序上下文 */
    public Context context() {
        return Road2Immortal.context;
    }
    
    /** 返回某个Key的字符串值 */
    public String getStringOfKey(String key) {
        return null;
    }
    /** 设置某个Key的字符串值 */
    public void setStringOfKey(String key, String value) {
    }
    
    /**
     * Assigned in initHandler; deferred UI work and every API result or error is delivered through
     * it.
     */
    Handler messageHandler;
    
    /**
     * Bundles the path, the rewritten params and the callback; performPIAPI reads these fields
     * from its worker thread.
     */
    public class PIAPIRequest {
        String apipath;
        List<NameValuePair> params;
        PIAPIResultHandler resultHandler;
        PIAPIRequest(String aApipath, List<NameValuePair> aParams,
                PIAPIResultHandler aResultHandler) {
            this.apipath = aApipath;
            this.params = aParams;
            this.resultHandler = aResultHandler;
        }
    }
    
    public class PIAPIResultData {
        String responseMsgBody;
        PIAPIResultHandler resultHandler;
        PIAPIResultData(String aResponseMsgBody,
                PIAPIResultHandler aResultHandler) {
            this.responseMsgBody = aResponseMsgBody;
            this.resultHandler = aResultHandler;
        }
    }
    
    /** 配制账户中心 */
    public void setupAccountCenter() {
        ApplicationInfo ai;
        try {
            ai = Road2Immortal.context.getPackageManager().getApplicationInfo(Road2Immortal.context.getPackageName(), PackageManager.GET_META_DATA);
            this.nameOfPlatform = ai.metaData.getString("NAME_OF_PLATFORM");
            String pathOfJar = ai.metaData.getString("PATH_OF_JAR");
            String accountCenterClsName = ai.metaData.getString("ACCOUNT_CENTER_CLASS_NAME");
            this.accountCenterInfo_ = new AccountCenterInfo(this.nameOfPlatform, pathOfJar, accountCenterClsName);
            if(this.accountCenterInfo_ != null) {
                try {
                    this.accountCenter_ = accountCenterInfo_.getAccountCenter();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                this.accountCenter_.init(this, this.settings_);
                // The boolean is stored as the string "true" or "false" for readers of user
                // defaults.
                PIAccountKitDef.PIUserDefault.setStringOfKey("inMemOnly.showAccountCenter", this.settings_.showAccountCenter ? "true" : "false");
                File user_def = new File(PIAccountKitDef.PIUserDefault.pathOfUserDefault());
                // If a to_logout.dat marker exists in the same directory as the user-default file,
                // one account center logout runs and the marker is deleted.
                File to_logout = new File(user_def.getParentFile(), "to_logout.dat");
                if(to_logout.exists()) {
                    this.accountCenter_.logout(this);
                    to_logout.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /** 获得账户中心 */
    public AccountCenter getAccountCenter() throws Exception {
        // Instantiation and access errors are printed, then rethrown as a plain Exception carrying
        // the original's toString(); public callers catch and print it.
        if(this.accountCenter_ == null) {
            try {
                if(this.accountCenterInfo_ == null) { //到这里，一般accountCenterInfo_不为null
                    this.setupAccountCenter();
                }
                if(this.accountCenter_ == null) { //setupAccountCenter 已创建并初始化的不再创建
                    this.accountCenter_ = accountCenterInfo_.getAccountCenter();
                    this.accountCenter_.init(this, this.settings_);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
                throw new Exception(e.toString());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new Exception(e.toString());
            }
        }
        return this.accountCenter_;
    }
    
    /** 显示账户中心 */
    public void showAccountCenter() {
        messageHandler.sendEmptyMessage(ON_SHOW_ACCOUNT_CENTER);
    }
    
    /** 显示购物界面 */
    public void showPurchaseUI(String uuid) {
        // The uuid travels in msg.obj and is cast back to String in the ON_SHOW_PURCHASE_UI case.
        Message msg = new Message();
		msg.what = ON_SHOW_PURCHASE_UI;
		msg.obj = uuid;
		messageHandler.sendMessage(msg);
    }
    private void performShowPurchaseUI(String uuid) {
        // The order id is the uuid, an underscore and the current epoch milliseconds; for example
        // uuid "abc" at 1234 ms gives "abc_1234".
        String order_id = uuid + "_" + System.currentTimeMillis();
        String user_info;
        try {
            // The character name stored under inMemOnly.character_name is passed to the account
            // center as the user info.
            user_info = PIAccountKitDef.PIUserDefault.getStringOfKey("inMemOnly.character_name");
            getAccountCenter().showPurchaseUI(uuid, order_id, user_info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Carries a request back to messageHandler: on success result holds the JSON and other is
     * null; on failure result is null and other holds the exception.
     */
    class PIAPIRequestAndResult {
        private PIAPIRequest req;
        private JSONObject result;
        private Object other;
        /**
         * @return the req
         */
        public PIAPIRequest getReq() {
            return req;
        }
        /**
         * @param req the req to set
         */
        public void setReq(PIAPIRequest req) {
            this.req = req;
        }
        /**
         * @return the result
         */
        public JSONObject getResult() {
            return result;
        }
        /**
         * @param result the result to set
         */
        public void setResult(JSONObject result) {
            this.result = result;
        }
        /**
         * @return the other
         */
        public Object getOther() {
            return other;
        }
        /**
         * @param other the other to set
         */
        public void setOther(Object other) {
            this.other = other;
        }
        public PIAPIRequestAndResult(PIAPIRequest q, JSONObject r, Object o) {
            req = q;
            result = r;
            other = o;
        }
    }
    
    /* (non-Javadoc)
     * @see com.sollera.android.sxd.AccountKit#callPIAPI(java.lang.String, java.util.List, com.sollera.android.sxd.AccountCenter.GameDelegate.PIAPIResultHandler, boolean)
     */
    @Override
    public void callPIAPI(String apipath, List<NameValuePair> params,
            PIAPIResultHandler result_handler, boolean async) {
        // The loop overwrites on each match, so these hold the last index of each name; earlier
        // duplicates are not removed. params must be a modifiable list, because remove and add are
        // called on it.
        int i_oid = -1, i_version = -1;
        for(int i = 0; i < params.size(); i++) {
            if(params.get(i).getName().contentEquals("operator_id")) {
                i_oid = i;
            }
            if(params.get(i).getName().contentEquals("version")) {
                i_version = i;
            }
        }
        // 先删除较大的下标，避免前面的删除使后面的下标移位
        if(i_oid > i_version) {
            // The larger index is removed first; for example [a, version, operator_id] gives
            // i_version=1 and i_oid=2, so index 2 is removed and then index 1, leaving [a].
            params.remove(i_oid);
            if(i_version != -1) {
                params.remove(i_version);
            }
        } else if(i_version != -1) {
            params.remove(i_version);
            if(i_oid != -1) {
                params.remove(i_oid);
            }
        }
        // The platform name from metadata and the local version are always appended last,
        // replacing what the caller passed.
        params.add(new BasicNameValuePair("operator_id", this.nameOfPlatform));
        params.add(new BasicNameValuePair("version", String.valueOf(PIJniCommon.getJniLocalVersion())));
        PIAPIRequest req = new PIAPIRequest(apipath, params, result_handler);
        this.performPIAPI(req);
    }
    
    /**
     * Every parameter name is printed to stdout; values, which may be credentials, are not.
     */
    private void performPIAPI(final PIAPIRequest req) {
        for(int i = 0; i < req.params.size(); i++) {
            System.out.println("param " + req.params.get(i).getName());
        }
        // Each call starts its own thread so that the blocking HTTP request stays off the caller's
        // thread.
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try
                {
                    HttpClient httpclient = ResolvingBase.getNewHttpClient();
                    HttpPost httppost =
                    new HttpPost(PIConfig.baseAPI + req.apipath);
                    UrlEncodedFormEntity formEntity = new
                    UrlEncodedFormEntity(req.params);
                    httppost.setEntity(formEntity);
                    HttpResponse response = httpclient.execute(httppost);
                    String responseBody =
                    EntityUtils.toString(response.getEntity());
                    // Only the body's length is logged, not its content.
                    Log.e("api result:", responseBody.length() + " chars");
                    // A body that is not a JSON object throws here and is reported through the
                    // error path.
                    JSONObject ret = new JSONObject(responseBody);
                    Message msg = new Message();
					msg.what = ON_PIAPI_RESULT;
					msg.obj =
					new PIAPIRequestAndResult(req, ret, null);
					messageHandler.sendMessage(msg);
                }
                catch (Exception e)
                {
                    // Every exception, whether from the network, the entity or JSON parsing,
                    // becomes ON_PIAPI_RESULT_ERROR with the exception stored as other.
                    Message msg = new Message();
					msg.what = ON_PIAPI_RESULT_ERROR;
					msg.obj =
					new PIAPIRequestAndResult(req, null,
                    e);
					messageHandler.sendMessage(msg);
				}
			}
			});
        thread.start();
    }
    
    static boolean isWithinGame() {
        // True only when the stored string is exactly "true".
        return PIAccountKitDef.PIUserDefault.getStringOfKey("is_within_game").compareTo("true") == 0;
    }

    // 系统面板的扩展按钮
    public int getSystemPanelExtButtonCount() {
        // A null button list counts as zero buttons.
        return (settings_.systemPanelButtons == null) ? 0 : settings_.systemPanelButtons.size();
    }

    public String getSystemPanelExtButtonImgFileName(int index) {
        // index must lie in [0, getSystemPanelExtButtonCount()); the same holds for the other two
        // getters and for the callback.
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

    @Override
    public void otherOrder(int order) {
        // This requires accountCenter_ to be created already, because it skips the lazy creation
        // in getAccountCenter.
        this.accountCenter_.otherOrder(order);
    }
}
