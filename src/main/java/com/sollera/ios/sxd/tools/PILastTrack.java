/*
 * Posts one tracking event to the misc/track endpoint on a new background thread, and calls the
 * callback only when the server confirms the event. send builds thirteen form fields from the
 * action name, the app and promotion identifiers, device details, screen size and run id. It then
 * parses the response body as JSON. When the "error" field equals "0", it calls last.lastFinish on
 * that background thread. Any other value, or any network or parse failure, is printed and the
 * callback is not called.
 */
package com.sollera.ios.sxd.tools;

import android.util.Log;

import com.sollera.ios.sxd.PIConfig;
import com.sollera.ios.sxd.PIGameInfo;
import com.sollera.ios.sxd.Road2Immortal;
import com.sollera.ios.sxd.tools.json.ResolvingBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.PIJniCommon;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * track action last.
 *
 */
public class PILastTrack {
	public void send(String trackmsg,final PIInterfaceLastTrack last) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpclient = ResolvingBase.getNewHttpClient();
				HttpPost httppost = new HttpPost(PIConfig.baseAPI + "misc/track");
				try {
					// Capacity 13 matches the number of fields added below.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(13);
					nameValuePairs.add(new BasicNameValuePair("app", PIJniCommon.getJniAppName()));
					nameValuePairs.add(new BasicNameValuePair("source", new String(PIJniCommon.getPromSource())));
					nameValuePairs.add(new BasicNameValuePair("action", trackmsg));
					// System.nanoTime is a monotonic counter with an arbitrary origin, not
					// wall-clock time.
					nameValuePairs.add(new BasicNameValuePair("localtime", "" + System.nanoTime()));
					nameValuePairs.add(new BasicNameValuePair("version", String.valueOf(PIJniCommon.getJniLocalVersion())));
					nameValuePairs.add(new BasicNameValuePair("mac_addr", PIGameInfo.getMacAddress()));
					nameValuePairs.add(new BasicNameValuePair("app_uuid", DeviceUtils.getUniqueAppUUID()));
					nameValuePairs.add(new BasicNameValuePair("device_uuid", DeviceUtils.getUniqueDeviceId()));
					nameValuePairs.add(new BasicNameValuePair("phone_manufacturer", android.os.Build.MANUFACTURER));
					nameValuePairs.add(new BasicNameValuePair("phone_model", android.os.Build.MODEL));
					nameValuePairs.add(new BasicNameValuePair("phone_resolution", Road2Immortal.dm_width+"x"+Road2Immortal.dm_height));
					nameValuePairs.add(new BasicNameValuePair("phone_osversion", android.os.Build.VERSION.RELEASE));
					nameValuePairs.add(new BasicNameValuePair("runid", Road2Immortal.runid));
					// The UrlEncodedFormEntity constructor can throw UnsupportedEncodingException,
					// an IOException, which is caught by the outer handler.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					try {
						HttpResponse response = httpclient.execute(httppost);
						String responseBody = EntityUtils.toString(response.getEntity());
						JSONObject jsonItemObject = new JSONObject(responseBody);
						Log.e("track response",responseBody);
						// getString throws JSONException when the key is absent, so a response
						// without "error" ends in the catch below.
						String resource_error = jsonItemObject.getString("error");
						if (resource_error != null) {
							System.out.println("### sxd track last action-"+trackmsg+" result:" + resource_error);
							if (resource_error.equals("0")) {
								// This runs on the worker thread, so a callback that changes UI
								// has to post back to the main thread.
								last.lastFinish();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
}
