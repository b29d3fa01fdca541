/*
 * Reads build and device facts for the rest of the app. The channel, promotion source and ad path
 * come from manifest meta-data through getMetaData. The version name comes from the package info.
 * The unique id is the Wi-Fi MAC address, with a per-install UUID kept in preferences when no MAC
 * can be read. Lookup failures are printed and turned into defaults instead of being thrown.
 */
package com.sollera.ios.sxd;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollera.ios.sxd.tools.DeviceUtils;

/**
 * Facts about this build and device: channel, version, ids and promotion data, most of them read
 * from the manifest meta-data.
 */
public class PIGameInfo {

	private static String getMetaData(String key, String defaultValue) {
		try {
			ApplicationInfo appInfo = Road2Immortal.context.getPackageManager()
					.getApplicationInfo(Road2Immortal.context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			// Bundle.get returns an Object, so numeric or boolean meta-data values come back
			// through toString. A missing bundle or key falls through to the default.
			if (metaData != null && metaData.get(key) != null) {
				return metaData.get(key).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	// 渠道名
	public static String getLianyun() {
		return getMetaData("NAME_OF_PLATFORM", "sxda");
	}

	public static String getGameVersionName() {
		try {
			String versionName = Road2Immortal.context.getPackageManager()
					.getPackageInfo(Road2Immortal.context.getPackageName(), 0).versionName;
			if (versionName != null) {
				return versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getMacAddress() {
		String mac = null;
		try {
			mac = ((WifiManager) Road2Immortal.context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null MAC, including one left by a caught exception, becomes "" so that getUniqueID can
		// test it with isEmpty.
		return mac == null ? "" : mac;
	}

	// MAC地址，取不到时用安装时生成的UUID
	public static String getUniqueID() {
		String mac = getMacAddress();
		// If the MAC is empty the stored UUID is used, so the id stays stable for the install even
		// without Wi-Fi.
		return TextUtils.isEmpty(mac) ? DeviceUtils.getUniqueAppUUID() : mac;
	}

	public static String getDeviceModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	// 推广来源
	public static String getPromSource() {
		return getMetaData("PROM_SOURCE", "");
	}

	// 广告路径
	public static String getAdpath() {
		return getMetaData("AD_PATH", "");
	}
}
