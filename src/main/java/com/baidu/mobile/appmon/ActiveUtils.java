/*
 * Builds and sends signed device reports: collectDeviceParams gathers name/value pairs in a fixed
 * order, signParams turns their values into an MD5 hex signature, and isUrlReachable sends a GET
 * and reports success. Callers sign the list before adding "vk", so the signature never covers
 * itself.
 */
package com.baidu.mobile.appmon;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ActiveUtils {
	
	public static HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		// Connect and read waits are each capped at ten seconds, so a stalled server fails the
		// request rather than hanging the calling thread.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		HttpClient client = new DefaultHttpClient(params);
		return client;
	}

	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_DENIED;
	}
	
	public static boolean isUrlReachable(String url) throws IOException {
		HttpClient client = createHttpClient();
		try {
			HttpResponse r = client.execute(new HttpGet(url));
			final int code = r.getStatusLine().getStatusCode();
			// Redirect codes count as success alongside 2xx; 4xx and 5xx return false, and network
			// errors propagate as IOException after the finally block shuts the client down.
			return (code >= 200 && code < 400);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private static String md5Hex(String s) {
		byte[] bytes = s.getBytes();
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6','7','8','9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(bytes);
			byte[] md = mdTemp.digest();
			char str[] = new char[2 * 16];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended to int, but masking after the shift still yields its
				// high nibble: for 0xAB (-85) the shift gives 0x0FFFFFFA, masked to 0xA, so 'a'
				// and then 'b' are written.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
		}
		return null;
	}
	
	public static String signParams(List<NameValuePair> params) {
		String vk = "";
		if (params != null) {
			StringBuilder sb = new StringBuilder();
			final int size = params.size();
			for (int i = 0; i < size; i++) {
				// Only values are hashed, in list order, each followed by a comma, and a null
				// value concatenates as "null"; for values "1.0" and "x" the hashed text is
				// "1.0,x,mobads,".
				sb.append(params.get(i).getValue() + ",");
			}
			sb.append("mobads,");
			vk = md5Hex(sb.toString());
		}
		return vk;
	}
	
	public static List<NameValuePair> collectDeviceParams(Context context) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		try {
			list.add(new BasicNameValuePair("v", "1.0"));
			String id = null;
			// The "id" and "mac" pairs are added only when the permission is held, so the list
			// length and the signed text vary by device.
			if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				list.add(new BasicNameValuePair("id", id));
			}
			String mac = null;
			if (hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
				mac = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
				list.add(new BasicNameValuePair("mac", mac));
			}
			list.add(new BasicNameValuePair("mdl", Build.MODEL));
			list.add(new BasicNameValuePair("vs", Build.VERSION.RELEASE));
			list.add(new BasicNameValuePair("vi", Build.VERSION.SDK));
			String cuid = StatService.getCuid(context);
			list.add(new BasicNameValuePair("cid", cuid));
			// A millisecond timestamp makes each report's signature differ even on the same
			// device.
			String t = "" + new Date().getTime();
			list.add(new BasicNameValuePair("t", t));
			String pk = context.getPackageName();
			list.add(new BasicNameValuePair("pk", pk));
		} catch (Exception e) {
			// an incomplete list is not sent: the caller's request fails and is tried again later
			throw new RuntimeException(e);
		}
		return list;
	}

}
