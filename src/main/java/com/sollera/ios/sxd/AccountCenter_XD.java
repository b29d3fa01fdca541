/*
 * Logs the player in through a web login page and a saved token, then verifies the result with the
 * game server. login reads the stored token; with none it loads the login page, otherwise a worker
 * thread checks the token over HTTP. Login-page navigations to sxda: or iossxd: account URLs are
 * caught in shouldOverrideUrlLoading, which parses user id, token, time and sign and posts them on
 * a worker thread to the signature check. Worker threads post their results to messageHandler,
 * whose callback stores the token, calls login_done or shows a retry dialog that reloads the login
 * page.
 */
package com.sollera.ios.sxd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.sollera.android.sxd.AccountCenter;
import com.sollera.ios.sxd.tools.DeviceUtils;
import com.sollera.ios.sxd.tools.json.ResolvingBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.PIJniCommon;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountCenter_XD implements AccountCenter {

	/**
	 * Created on the first instance() call; the constructor is private, so every caller shares
	 * this one object, its delegate and its handler.
	 */
	private static AccountCenter_XD ac_;

	public static AccountCenter_XD instance() {
		if (ac_ == null)
			ac_ = new AccountCenter_XD();
		return ac_;
	}

	private AccountCenter_XD() {
		try {
			// Only a platform name of exactly "sxda_kr" switches the base URL; since XDURL_BASE is
			// static, every URL builder below uses the new base from then on.
			ApplicationInfo appInfo = Road2Immortal.context
					.getPackageManager().getApplicationInfo(
							Road2Immortal.context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo.metaData.getString("NAME_OF_PLATFORM").equals(
					"sxda_kr")) {
				XDURL_BASE = "https://api.kr-partner.example/ssd/";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Run last, so the handler is bound to the looper of the thread that first calls
		// instance().
		initHandler();
	}

	private void initHandler() {
		Looper looper = Looper.myLooper();
		// Messages are handled on the calling thread's looper, or on the main looper if that
		// thread has none, so dialogs and login callbacks run there rather than on the worker
		// threads that post them.
		messageHandler = new Handler(looper != null ? looper : Looper.getMainLooper(), new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case ON_XD_LOGIN_SUCCESS: {
					try {
						// The verify response must be JSON with an "error" field holding an
						// integer; only 0 saves the token and calls login_done.
						JSONObject TokenJson = new JSONObject(
								((OnXdLoginSuccessItem) msg.obj).responseBody);
						String error = TokenJson.getString("error");
						int errno = Integer.valueOf(error);
						if (errno == 0) {
							System.out.print("verify done ");
							PIAccountKitDef.PIUserDefault.setStringOfKey(kToken,
									((OnXdLoginSuccessItem) msg.obj).token);
							gameDelegate
									.login_done(((OnXdLoginSuccessItem) msg.obj).userid);
							ResolvingBase.sendTrack("android:finishlogin2");
						} else {
							System.out.print("verify error " + error);
							// A non-zero code shows a retry dialog whose button reloads the login
							// page.
							alertUserToLogin(
									Road2Immortal
											.getResString(R.string.error_retry),
									"error " + error, true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						alertUserToLogin(
								Road2Immortal
										.getResString(R.string.error_retry),
								Road2Immortal
										.getResString(R.string.server_error_string),
								true);
					}
					break;
				}
				case TOKEN_LOGIN_RESULT: {
					// A null obj, as sent by login_with_token when no token is saved, also lands
					// here and falls back to the login page.
					if (!handleTokenLoginResult((TokenLoginResult) msg.obj)) {
						PIWebDialog.loadUrl(urlLogin());
					}
					break;
				}
				case ALERT_DIALOG_MESSAGE: {
					alertUserToLogin(((AlertDialogItem) msg.obj).title,
							((AlertDialogItem) msg.obj).msg, true);
					break;
				}
				default:
					break;
				}
				// Returning false lets the Handler's own handleMessage run too after this
				// callback.
				return false;
			}
		});
	}

	public Handler messageHandler;

	/**
	 * Default base; the constructor may replace it, and all URL builders read it at call time.
	 */
	private static String XDURL_BASE = "https://login.platform.example/m";

	private static String urlDeleteToken() {
		return XDURL_BASE + "/deleteToken?token=%s";
	}

	private static String urlCheckToken() {
		return XDURL_BASE + "/checkToken?token=%s";
	}

	private static String urlPurchase() {
		// Six %s slots filled by String.format in order: player_id, server_id, token, client_ver,
		// player_name, server_name.
		return XDURL_BASE
				+ "/pay?player_id=%s&server_id=%s&token=%s&client_ver=%s&player_name=%s&server_name=%s";
	}

	private static String urlIndex() {
		return XDURL_BASE + "/index";
	}

	private static String urlLogin() {
		return XDURL_BASE + "/login";
	}

	private AccountCenter.GameDelegate gameDelegate;

	/**
	 * Keeps the delegate for later callbacks from the handler and the web view, then starts the
	 * token check; the outcome arrives asynchronously.
	 */
	public void login(AccountCenter.GameDelegate delegate) {
		this.gameDelegate = delegate;
		this.login_with_token(delegate);
		return;
	}

	private void login_with_token(AccountCenter.GameDelegate delegate) {
		final String token = PIAccountKitDef.PIUserDefault
				.getStringOfKey(kToken);
		// A null or empty saved token skips the network: the empty message carries no obj,
		// handleTokenLoginResult returns false, and the login page loads.
		if ((token == null) || (token.length() == 0)) {
			messageHandler.sendEmptyMessage(TOKEN_LOGIN_RESULT);
			return;
		}

		checkTokenWithXD(token, delegate);
	}

	private void checkTokenWithXD(String token,
			final AccountCenter.GameDelegate delegate) {
		// The token is inserted into the single %s of the check URL as it is.
		final String url_check_token = String.format(urlCheckToken(), token);
		Thread thread = new Thread(new Runnable() {

			public void run() {
				HttpClient httpclient = ResolvingBase.getNewHttpClient();
				HttpGet httpget = new HttpGet(url_check_token);
				String responseBody = null;
				try {
					HttpResponse response = httpclient.execute(httpget);
					// an error page is no answer: the caller falls back to the login page
					if (response.getStatusLine().getStatusCode() == 200)
						responseBody = EntityUtils.toString(response.getEntity());
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Posted even when responseBody is null, so the handler always decides between
				// auto-login and the login page.
				Message msg = new Message();
				TokenLoginResult item = new TokenLoginResult(responseBody,
						delegate);
				msg.what = TOKEN_LOGIN_RESULT;
				msg.obj = item;
				AccountCenter_XD.this.messageHandler.sendMessage(msg);
			}
		});
		thread.start();
		return;
	}

	/**
	 * Returns true only when the check answered with a user id; false makes the caller show the
	 * login page.
	 */
	private boolean handleTokenLoginResult(TokenLoginResult result) {
		boolean loggedIn = false;
		// 处理 old token
		if ((result == null) || (result.responseBody == null)) {
			// no answer: the caller falls back to the login page
		} else if (0 == result.responseBody.compareTo("false")) {
			// A response of exactly "false" rejects the saved token, so it is cleared and the next
			// login goes straight to the login page.
			PIAccountKitDef.PIUserDefault.setStringOfKey(kToken, "");
		} else {
			// Any other answer is taken as the user id: quotes become spaces and trim strips them
			// at the ends, so a quoted 12345 becomes 12345.
			final String userid = result.responseBody.replace("\"", " ").trim();
			result.delegate.login_done(userid);
			System.out.print(result.responseBody);
			loggedIn = true;
		}

		return loggedIn;
	}

	class TokenLoginResult {
		public String responseBody;
		public AccountCenter.GameDelegate delegate;

		public TokenLoginResult(String responseBody,
				AccountCenter.GameDelegate delegate) {
			this.responseBody = responseBody;
			this.delegate = delegate;
		}
	}

	/**
	 * Returns true when the URL is consumed here and false to let the web view load it; the
	 * delegate passed in replaces the stored one, so the later verify step reports to it.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, final String url,
			AccountCenter.GameDelegate delegate) {
		// a page that has loaded nothing yet has no original URL
		final String orginalUrl = view.getOriginalUrl() == null ? "" : view.getOriginalUrl();
		gameDelegate = delegate;

		// The close URL shuts the web view and notifies native code only when the player is
		// already logged in.
		if (url.equals("sxda:account:centre:close")
				|| url.equals("iossxd:account:centre:close")) {
			PIWebDialog.closeWebView();
			if (PIAccountKitDelegateXD.instance().is_login())
				PIJniCommon.webviewCallbackLoadUrl(url.getBytes(),
						orginalUrl.getBytes());
			return true;
		} else if (url.startsWith("sxda:account")
				|| url.startsWith("iossxd:account")) {

			// Both schemes carry the same payload after the prefix and a colon, e.g.
			// sxda:account:login:success:userid=42;token=t;time=1;sign=s yields userid 42, token
			// t, time 1, sign s.
			if (url.startsWith("sxda:account:login:success")
					|| url.startsWith("iossxd:account:login:success")) {

				PIWebDialog.closeWebView();

				String userid = null;
				String sign = null;
				String time = null;
				String token = null;

				String param_str;
				if (url.startsWith("sxda:account:login:success")) {
					param_str = url.substring("sxda:account:login:success:"
							.length());
					String[] params = param_str.split(";");
					for (int i = 0; i < params.length; ++i) {
						// Pairs that do not split into exactly two parts, such as a value holding
						// another '=', are skipped and unknown keys are ignored, so absent fields
						// stay null.
						String[] key_value = params[i].split("=");
						if (key_value.length != 2) {
							continue;
						}
						if (key_value[0].compareTo("userid") == 0) {
							userid = key_value[1];
						} else if (key_value[0].compareTo("sign") == 0) {
							sign = key_value[1];
						} else if (key_value[0].compareTo("time") == 0) {
							time = key_value[1];
						} else if (key_value[0].compareTo("token") == 0) {
							token = key_value[1];
						}
					}
				} else if (url.startsWith("iossxd:account:login:success")) {
					param_str = url.substring("iossxd:account:login:success:"
							.length());
					String[] params = param_str.split(";");
					for (int i = 0; i < params.length; ++i) {
						String[] key_value = params[i].split("=");
						if (key_value.length != 2) {
							continue;
						}
						if (key_value[0].compareTo("userid") == 0) {
							userid = key_value[1];
						} else if (key_value[0].compareTo("sign") == 0) {
							sign = key_value[1];
						} else if (key_value[0].compareTo("time") == 0) {
							time = key_value[1];
						} else if (key_value[0].compareTo("token") == 0) {
							token = key_value[1];
						}
					}
				}
				// The sxda_kr platform sends its name as operator_id; any other platform, or any
				// failure reading the metadata, passes null, which becomes "sxd".
				try {
					ApplicationInfo appInfo = Road2Immortal.context
							.getPackageManager().getApplicationInfo(
									Road2Immortal.context.getPackageName(),
									PackageManager.GET_META_DATA);
					String nameOfPlatform = appInfo.metaData
							.getString("NAME_OF_PLATFORM");
					if (nameOfPlatform.equals("sxda_kr"))
						on_xd_login_success(userid, token, time, sign,
								"sxda_kr");
					else
						on_xd_login_success(userid, token, time, sign, null);
				} catch (Exception e) {
					on_xd_login_success(userid, token, time, sign, null);
					e.printStackTrace();
				}
				// Native code is told of the success right away, before the server has verified
				// the signature.
				PIJniCommon.webviewCallbackLoadUrl(url.getBytes(),
						orginalUrl.getBytes());
				return true;
			} else if (url.startsWith("sxda:account:open_safari:")) {

				// Only the sxda: form is recognised here and for purchases; iossxd: variants of
				// these fall through and are consumed without action.
				String url_to_open = url
						.substring("sxda:account:open_safari:".length());
				PIJniCommon.WebViewOpenExtUrl(url_to_open);
				return true;
			} else if (url.startsWith("sxda:account:purchased:")) {
				String param_str = url
						.substring("sxda:account:purchased:".length());

				String orderid = null;
				String price = null;
				String quantity = null;

				// Same key=value;key=value format as login, e.g. orderid=A1;price=6.5;quantity=2.
				String[] params = param_str.split(";");
				for (int i = 0; i < params.length; ++i) {
					String[] key_value = params[i].split("=");
					if (key_value.length != 2) {
						continue;
					}
					if (key_value[0].compareTo("orderid") == 0) {
						orderid = key_value[1];

					} else if (key_value[0].compareTo("price") == 0) {
						price = key_value[1];
					} else if (key_value[0].compareTo("quantity") == 0) {
						quantity = key_value[1];
					}
				}
				// Price is scaled by 1000 and truncated, so 6.5 gives 6500; price and quantity
				// must be present and numeric for these parses to succeed.
				int ipriceMicro = (int) (Double.parseDouble(price) * 1000);
				int iquantity = Integer.parseInt(quantity);

				System.out.println("purchased " + orderid + " "
						+ (ipriceMicro) + " " + iquantity);
				// Every purchase is tracked under the same fixed item id and category.
				final String item_id = "ingot";
				final String item_category = "caegory";
				PIJniCommon.trackTransaction(orderid, item_id, item_category,
						ipriceMicro, iquantity);
				System.out.println("purchased log done");
				PIWebDialog.closeWebViewAndDialog();
				return true;
			}
			// Other account URLs are swallowed, so the web view never tries to load the custom
			// scheme.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows a dialog on Road2Immortal.context and keeps it in Road2Immortal.dialog; its single
	 * button reloads the login page when load_page_again is true, otherwise it just closes the
	 * dialog.
	 */
	public static void alertUserToLogin(String title, String msg,
			final boolean load_page_again) {
		AlertDialog.Builder alert_dlg_builder = new AlertDialog.Builder(
				Road2Immortal.context);
		alert_dlg_builder.setPositiveButton("好", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (load_page_again)
					PIWebDialog.loadUrl(urlLogin());
			}
		});

		alert_dlg_builder.setTitle(title);
		alert_dlg_builder.setMessage(msg);
		// Not cancelable, so the button is the only way to dismiss it and, with load_page_again,
		// the login page always comes back.
		alert_dlg_builder.setCancelable(false);
		Road2Immortal.dialog = alert_dlg_builder.show();
	}

	/**
	 * Key under which the token is saved; an empty value means no saved token.
	 */
	public static final String kToken = "xd_token";

	/**
	 * Message codes for messageHandler; each must differ so the switch can tell the payloads
	 * apart.
	 */
	private static final int TOKEN_LOGIN_RESULT = 2000;
	private static final int ON_XD_LOGIN_SUCCESS = 2001;
	private static final int ALERT_DIALOG_MESSAGE = 2002;

	class OnXdLoginSuccessItem {
		public String token;
		public String userid;
		public String responseBody;

		public OnXdLoginSuccessItem(String responseBody, String token,
				String userid) {
			this.token = token;
			this.userid = userid;
			this.responseBody = responseBody;
		}
	}

	class AlertDialogItem {
		public String title;
		public String msg;
		public boolean flag;

		public AlertDialogItem(String title, String msg, boolean flag) {
			this.title = title;
			this.msg = msg;
			this.flag = flag;
		}
	}

	/**
	 * Sends the signature data to the game server off the calling thread; the token is not sent
	 * but rides along in the message, so it is saved only after verification succeeds.
	 */
	private void on_xd_login_success(final String userid, final String token,
			final String time, final String sign, final String operator_id) {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							6);
					nameValuePairs.add(new BasicNameValuePair("version", String
							.valueOf(PIJniCommon.getJniLocalVersion())));
					nameValuePairs.add(new BasicNameValuePair("mac_addr",
							PIGameInfo.getMacAddress()));
					nameValuePairs.add(new BasicNameValuePair("app_uuid",
							DeviceUtils.getUniqueAppUUID()));
					nameValuePairs.add(new BasicNameValuePair("device_uuid",
							DeviceUtils.getUniqueDeviceId()));

					// null selects the default operator id "sxd".
					if (operator_id == null)
						nameValuePairs.add(new BasicNameValuePair(
								"operator_id", "sxd"));
					else
						nameValuePairs.add(new BasicNameValuePair(
								"operator_id", operator_id));

					nameValuePairs.add(new BasicNameValuePair("time", time));
					nameValuePairs.add(new BasicNameValuePair("sign", sign));
					HttpClient httpclient = ResolvingBase.getNewHttpClient();
					HttpPost httppost = new HttpPost(PIConfig.baseAPI	
							+ "account/verify_signature");
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					String responseBody = EntityUtils.toString(response
							.getEntity());

					Message msg = new Message();
					msg.what = ON_XD_LOGIN_SUCCESS;
					OnXdLoginSuccessItem item = new OnXdLoginSuccessItem(
							responseBody, token, userid);
					msg.obj = item;
					AccountCenter_XD.this.messageHandler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = ALERT_DIALOG_MESSAGE;
					AlertDialogItem item = new AlertDialogItem(
							Road2Immortal
									.getResString(R.string.error_retry), e
									.toString(), true);
					msg.obj = item;
					AccountCenter_XD.this.messageHandler.sendMessage(msg);
				}
			}
		});
		thread.start();
		return;
	}

	@Override
	public void init(GameDelegate delegate, Settings settings) {
		
	}

	/**
	 * Clears the saved token first, so the player is logged out locally even if the server request
	 * fails; the delete request is sent only when a token was saved.
	 */
	@Override
	public void logout(GameDelegate delegate) {
		final String token = PIAccountKitDef.PIUserDefault.getStringOfKey(kToken);
		PIAccountKitDef.PIUserDefault.setStringOfKey(kToken, "");
		if (token.length() == 0)
			return;
		new Thread(new Runnable() {
			public void run() {
				try {
					// Fire and forget: the response is neither read nor checked.
					ResolvingBase.getNewHttpClient().execute(new HttpGet(String.format(urlDeleteToken(), token)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void showPurchaseUI(String uuid, String orderid, String palyerInfo) {
		
	}

	@Override
	public void showAccountCenter() {
		
	}

	@Override
	public void otherOrder(int order) {
		
	}

}
