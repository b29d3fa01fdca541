/*
 * Installs itself as the process-wide default uncaught exception handler and keeps the earlier
 * handler to chain to. On a crash it collects version, device, run id, thread name and stack trace
 * into a form. It then posts the form from a new thread that also shows a toast, waits up to ten
 * seconds for that thread, and passes the exception on. init must come first, because context is
 * set only there.
 */
package com.sollera.ios.sxd.tools;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.sollera.ios.sxd.PIConfig;
import com.sollera.ios.sxd.PIGameInfo;
import com.sollera.ios.sxd.R;
import com.sollera.ios.sxd.Road2Immortal;
import com.sollera.ios.sxd.tools.json.ResolvingBase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.cocos2dx.lib.PIJniCommon;

/**
 * Reports an uncaught exception to PIConfig.crashSubmitUrl, then hands it to the handler that was
 * there before.
 */
public class PIDefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// If the current default is already one of these handlers, its predecessor is taken
		// instead. This stops a second init from chaining to a reporter and sending the crash
		// twice.
		if (defaultHandler instanceof PIDefaultExceptionHandler) {
			defaultHandler = ((PIDefaultExceptionHandler) defaultHandler).defaultHandler;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		final List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("version", String.valueOf(PIJniCommon.getJniLocalVersion())));
		form.add(new BasicNameValuePair("version_name", PIGameInfo.getGameVersionName()));
		form.add(new BasicNameValuePair("phone_model", Build.MODEL));
		form.add(new BasicNameValuePair("phone_osversion", Build.VERSION.RELEASE));
		form.add(new BasicNameValuePair("device_uuid", DeviceUtils.getUniqueDeviceId()));
		form.add(new BasicNameValuePair("runid", Road2Immortal.runid));
		form.add(new BasicNameValuePair("thread", thread.getName()));
		form.add(new BasicNameValuePair("crash", trace.toString()));
		Thread sender = new Thread(new Runnable() {
			public void run() {
				// Toast needs a looper on the thread that makes it, and this new thread has none.
				Looper.prepare();
				Toast.makeText(context, context.getString(R.string.sending_crash_report), Toast.LENGTH_LONG).show();
				try {
					HttpPost httppost = new HttpPost(PIConfig.crashSubmitUrl);
					httppost.setEntity(new UrlEncodedFormEntity(form, HTTP.UTF_8));
					ResolvingBase.getNewHttpClient().execute(httppost);
				} catch (Exception e) {
					Log.e("crash report", e.toString());
				}
			}
		});
		sender.start();
		try {
			// The wait is bounded. After 10 s the earlier handler runs whether or not the report
			// has been sent.
			sender.join(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// With no earlier handler, the exception stops here after reporting.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
