package com.sollera.ios.sxd.tools;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sollera.ios.sxd.Road2Immortal;

import java.util.UUID;

public class DeviceUtils {
	private static final String APP_UUID_KEY = "app_uuid";

	/**
	 * Made on the first call after installing and kept in the app's preferences.
	 */
	public static String getUniqueAppUUID() {
		// The preferences helper is initialized on every call, before it is read.
		DataRWUtil.init(Road2Immortal.context);
		String uuid = DataRWUtil.readStrFromSpf(APP_UUID_KEY);
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			DataRWUtil.writeStrToSpf(APP_UUID_KEY, uuid);
			// Committed so later calls and later runs read the same id. An empty stored value is
			// replaced with a new UUID.
			DataRWUtil.commit();
		}
		return uuid;
	}

	/**
	 * The telephony device id where the app may read it, otherwise the Android id.
	 */
	public static String getUniqueDeviceId() {
		String deviceId = null;
		try {
			// Without phone permission this throws. Any exception, null or empty result falls back
			// to the Android id.
			deviceId = ((TelephonyManager) Road2Immortal.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return TextUtils.isEmpty(deviceId) ? Road2Immortal.getUniqueAndroidId() : deviceId;
	}
}
