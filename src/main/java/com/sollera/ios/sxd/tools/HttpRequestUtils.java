/*
 * Sends form-encoded or JSON POST bodies, each on a new thread. The result becomes either
 * onSuccess with the response body or onFailure with a string resource id as the type. Both public
 * entry points build an entity and pass it to post. If building the entity fails, onFailure runs
 * at once on the caller's thread instead of through a handler. sendVerifyFailed builds a report
 * form and sends it with a callback that ignores the answer.
 */
package com.sollera.ios.sxd.tools;

import android.os.Handler;
import android.os.Looper;

import com.sollera.ios.sxd.PIConfig;
import com.sollera.ios.sxd.PIGameInfo;
import com.sollera.ios.sxd.R;
import com.sollera.ios.sxd.tools.json.ResolvingBase;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.PIJniCommon;

/**
 * Asynchronous POSTs: each request runs on its own thread and its callback comes back on the
 * looper of the thread that made it (the main looper for threads without one).
 */
public class HttpRequestUtils {

	public static void httpClientPost(String url, List<NameValuePair> form, HttpCallback callback) {
		try {
			post(url, new UrlEncodedFormEntity(form, HTTP.UTF_8), callback);
		} catch (IOException e) {
			e.printStackTrace();
			// This failure comes before any thread starts, so the callback runs synchronously on
			// the calling thread.
			callback.onFailure(R.string.unknow_exception, e.toString());
		}
	}

	public static void httpPost(String url, String json, HttpCallback callback) {
		try {
			StringEntity entity = new StringEntity(json, HTTP.UTF_8);
			// StringEntity has no JSON content type of its own, so it is set here for the server
			// to parse the body as JSON.
			entity.setContentType("application/json");
			post(url, entity, callback);
		} catch (IOException e) {
			e.printStackTrace();
			callback.onFailure(R.string.unknow_exception, e.toString());
		}
	}

	// 上报MD5校验失败
	public static void sendVerifyFailed(String msg) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("msg", msg));
		form.add(new BasicNameValuePair("lianyun", PIGameInfo.getLianyun()));
		form.add(new BasicNameValuePair("version", String.valueOf(PIJniCommon.getJniLocalVersion())));
		form.add(new BasicNameValuePair("device_uuid", DeviceUtils.getUniqueDeviceId()));
		httpClientPost(PIConfig.md5VerifyFailedUrl, form, new HttpCallback() {
			public void onSuccess(String content) {
			}

			public void onFailure(int type, String content) {
			}
		});
	}

	private static void post(final String url, final HttpEntity entity, final HttpCallback callback) {
		// Callbacks go to the caller's looper when it has one, otherwise to the main looper.
		// Either way they never run on the worker thread.
		Looper looper = Looper.myLooper();
		final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				// A type of 0 means success; any other value is a string resource id that
				// describes the failure.
				int type = 0;
				String content;
				try {
					HttpPost httppost = new HttpPost(url);
					httppost.setEntity(entity);
					HttpResponse response = ResolvingBase.getNewHttpClient().execute(httppost);
					int status = response.getStatusLine().getStatusCode();
					// The body is read before the status is checked, so failure callbacks still
					// receive the server's text.
					content = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					// Only 200 counts as success. For example, 404 gives bad_request, while 500 or
					// 302 gives unknow_response.
					if (status >= 400 && status < 500) {
						type = R.string.bad_request;
					} else if (status != 200) {
						type = R.string.unknow_response;
					}
				} catch (InterruptedIOException e) {
					type = R.string.time_out;
					content = e.toString();
				} catch (IOException e) {
					type = R.string.net_error;
					content = e.toString();
				} catch (Exception e) {
					type = R.string.unknow_exception;
					content = e.toString();
				}
				// Copies the results into finals so the Runnable posted to the handler can read
				// them.
				final int failure = type;
				final String answer = content;
				handler.post(new Runnable() {
					public void run() {
						if (failure == 0) {
							callback.onSuccess(answer);
						} else {
							callback.onFailure(failure, answer);
						}
					}
				});
			}
		}).start();
	}
}
