/*
 * Adds Sina Weibo sharing and authorization to the game activity: onCreate sets up the Weibo
 * clients and publishes a static handler through which a SINA_SHARE message carrying an invite
 * code triggers a share. sinaWeiboShare sends the text post only once AuthListener has set isAuth
 * from a valid token; otherwise it starts authorization. Results return through onActivityResult
 * for single sign-on and onNewIntent for share replies.
 */
package com.sollera.android.accountkit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.inmobi.commons.InMobi;
import com.sollera.ios.sxd.PIConfig;
import com.sollera.ios.sxd.Road2Immortal;
import com.sollera.ios.sxd.share.SinaWeiboUtils;
import com.sollera.ios.sxd.share.WeiXinUtils;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class Road2ImmortalActivity extends Road2Immortal {

	
	/**
	 * Message "what" value that the shared handler maps to a Weibo share; msg.obj must hold the
	 * invite code as a String.
	 */
	public static final int SINA_SHARE= 1;
	// 分享的handler
	public static Handler shareHandler;
	//sina 
	private IWeiboShareAPI mWeiboShareAPI;
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;
	//授权的令牌
	private Oauth2AccessToken mAccessToken;
	//是否认证
	private boolean isAuth;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InMobi.initialize(this, "YOUR_INMOBI_APP_ID");
		sinaInit(savedInstanceState);
		WeiXinUtils.init(this);
		//创建分享的句柄
		shareHandler = new MyHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SINA_SHARE:
					String shareCode = (String) msg.obj;
					sinaWeiboShare(shareCode);
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			// Forwarding the result lets the single sign-on flow deliver its outcome to
			// AuthListener.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			Log.e("onActivityResult", "handle--" + requestCode + "resultCode:" + resultCode);
	
		}
	}
	
	
	
	static class MyHandler extends Handler {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		Log.e("onNewIntent", "onNewIntent");
		// The Weibo client returns share results through a new intent, which is handed to
		// WeiboShareResponse here.
		mWeiboShareAPI.handleWeiboResponse(intent, new WeiboShareResponse());
	}

	// 响应微博响应请求
	class WeiboShareResponse implements IWeiboHandler.Response {

		@Override
		public void onResponse(BaseResponse response) {
			Log.e("onResponse", response.errMsg);
		}

	}

	// 新浪微博初始化
	public void sinaInit(Bundle savedInstanceState) {
		mWeiboAuth = new WeiboAuth(context, SinaWeiboUtils.APP_KEY, SinaWeiboUtils.REDIRECT_URL, SinaWeiboUtils.SCOPE);
		mSsoHandler = new SsoHandler(Road2ImmortalActivity.this, mWeiboAuth);
		
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(Road2ImmortalActivity.this, SinaWeiboUtils.APP_KEY);
		// Only for a recreated activity is the launching intent passed to the share API, with a
		// response handler that does nothing.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), new IWeiboHandler.Response() {
				@Override
				public void onResponse(BaseResponse response) {

				}
			});
		}


	}

	public void sinaWeiboAuth() {
		mSsoHandler.authorize(new AuthListener());
		Log.e("authorize--sinaweiboAuth", "" + isAuth);
	}

	public void sinaWeiboShare(String shareCode) {
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {

			// The listener's onCancel does nothing, and the share still proceeds through the
			// checks below.
			mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
				@Override
				public void onCancel() {
				}
			});

		}
		
		/**
		 * 
		 * 
		 * 分享之前进行注册 检查设备的分享环境
		 * 注册应用
		 * 
		 */
		if (mWeiboShareAPI.checkEnvironment(true)) {

			mWeiboShareAPI.registerApp();

		}

		// 如果已经认证
		if (isAuth) {
			// 获取分享内容
			TextObject mTextObject = new TextObject();
			// The invite code and the download link from PIConfig are combined into one text post.
			mTextObject.text = "我的邀请码是" + shareCode + "一起来玩神仙道吧!" + PIConfig.apkDownloadUrl;
			// 把分享的内容存入多微博实例
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			weiboMessage.textObject = mTextObject;
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			// 用transaction唯一标识一个请求
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			mWeiboShareAPI.sendRequest(request);

		} else {
			show_toast("登陆授权后进行分享！");
			// The pending share is not queued: after authorization succeeds, a new SINA_SHARE
			// message is needed to send it.
			sinaWeiboAuth();
		}

	}

	/**
	 * 认证的监听器
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			isAuth = false;
			Log.e("aut oncancel", "");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			isAuth = false;
			Log.e("aut onweiboException", "");

		}

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// isAuth becomes true only when the parsed token holds a valid session; cancel, error
			// or an invalid token all leave sharing blocked.
			if (mAccessToken.isSessionValid()) {
				isAuth = true;
				Log.e("aut oncompete", "" + isAuth);
			} else {
				isAuth = false;
				Log.e("aut oncompete", "" + isAuth);
			}
		}

	}

}
