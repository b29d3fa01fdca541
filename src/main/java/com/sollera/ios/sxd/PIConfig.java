/*
 * Holds the game's endpoints and config keys as static fields, choosing debug or release hosts
 * from the app's debuggable flag and channel paths from PIGameInfo.getLianyun(). All fields are
 * set during class initialization, where isDebug() already runs, so Road2Immortal.context must be
 * set before this class is first used. baseUrl starts without a platform directory until
 * checkBaseUrl() appends one.
 */
package com.sollera.ios.sxd;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.cocos2dx.lib.PIJniCommon;

/* app config */
public class PIConfig
{
	public static final String announcement_spf_key = "announcement_spf_key";
	
	// hosts
	public final static String httpHost = "https://api.gamestudio.example/";
	public final static String httpCheckVersionUrl = httpHost+"v1/account/check_update";
	public static final String httpGetAnnoucement = httpHost+"v1/account/get_notice";
	public static final String httpJsonFileUrl = "https://api.gamestudio.example/patch/getResourceList";
	
	public static String baseUrl_debug = "http://android.cdn.gamestudio.example/sxdios/"+PIJniCommon.getJniShortVersion();
	/**
	 * A channel other than plain "sxda" becomes a subfolder: channel "sxda_kr" ends the path in
	 * "apk/sxda_kr/", while "sxda" stops at "apk/".
	 */
	public static String apkBaseUrl_debug = "http://cdn.gamestudio.example/apk/"+(isLianyun() ? PIGameInfo.getLianyun() + "/" : "");
	public static String baseAPI_debug = "https://api.gamestudio.example/v1/";
	/**
	 * Exact "sxda_tr" is tested first, then any "_hd" substring, else the plain folder; a release
	 * build on channel "sxda_hd" gets the Android_Cdn_sxda_hd path.
	 */
	public final static String httpDFileUrl = isDebug() ?
												(
													PIGameInfo.getLianyun().equals("sxda_tr") ?
													"http://asset.gamestudio-us.example/sxda_tr/debug"
													:
													(
														PIGameInfo.getLianyun().contains("_hd") ?
														"http://asset.gamestudio-us.example/sxda_hd/debug"
														:
														"http://asset.gamestudio-us.example/sxda/debug"
													)
												):
												(
													PIGameInfo.getLianyun().equals("sxda_tr") ?
													"http://static.publisher-cdn.example/sxdios/Android_Cdn_sxda_tr/$1"
													:
													(
														PIGameInfo.getLianyun().contains("_hd") ?
														"http://static.publisher-cdn.example/sxdios/Android_Cdn_sxda_hd/$1"
														:
														"http://static.publisher-cdn.example/sxdios/Android_Cdn_sxda/$1"
													)
												);
	/**
	 * Unchanging prefixes that checkBaseUrl() rebuilds from, so calling it more than once does not
	 * pile up platform suffixes.
	 */
	public static final String baseUrl_debug_final = "http://android.cdn.gamestudio.example/sxdios/"+PIJniCommon.getJniShortVersion();
	public static final String baseUrl_release_final = "http://static.publisher-cdn.example/sxdios/"+PIJniCommon.getJniShortVersion();
	public static String baseUrl_release = "http://static.publisher-cdn.example/sxdios/"+PIJniCommon.getJniShortVersion();
	public static String apkBaseUrl_release = "http://static.publisher-cdn.example/sxdios/apk/"+(isLianyun() ? PIGameInfo.getLianyun() + "/" : "");
	public static String baseAPI_release = "https://api.gamestudio.example/v1/";
	
	public static String externUrl = "_Android/";
	public static String baseUrl = isDebug() ? baseUrl_debug : baseUrl_release;
	public static String apkBaseUrl = isDebug() ? apkBaseUrl_debug : apkBaseUrl_release;
	public static String baseAPI = isDebug() ? baseAPI_debug : baseAPI_release;
	
	public static String apkDownloadUrl = "http://mobile.publisher.example/m/";
	public static final String latestApkDownloadUrl_spf_key = "latest_download_url";
	public static String latestApkDownloadUrl = "";
	
	// crash; the report host is a setting (system property sxd.report_host)
	public static final String reportHost = System.getProperty("sxd.report_host", "203.0.113.10");
	public static final String md5VerifyFailedUrl = "http://" + reportHost + ":8800/";
	public static String crashSubmitUrl = "http://" + reportHost + ":10010/?pat=post&pro=sxda&lianyun=" + PIGameInfo.getLianyun();

	// json file name
	protected static String versionJson = "version.json";

	/**
	 * Tests the FLAG_DEBUGGABLE bit of the running app's ApplicationInfo.
	 */
	public static boolean isDebug() {
		return (Road2Immortal.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	/**
	 * True for every channel other than exactly "sxda", including variants such as "sxda_tr".
	 */
	public static boolean isLianyun() {
		return !(PIGameInfo.getLianyun().equals("sxda"));
	}

	public static void checkBaseUrl() {
		try {
			ApplicationInfo appInfo = Road2Immortal.context.getPackageManager()
					.getApplicationInfo(Road2Immortal.context.getPackageName(),
							PackageManager.GET_META_DATA);

			String khdir = "_Android";
			// Only the platform meta-data value "sxda_kr" adds a suffix, giving "_Android_KR/";
			// any other value leaves "_Android/".
			if (appInfo.metaData.getString("NAME_OF_PLATFORM").equals("sxda_kr")) {
				khdir = khdir + "_KR";
			}
			khdir = khdir + "/";
			externUrl = khdir;

	        // Rebuilt from the final prefixes, not appended to the current values, so each call
	        // gives the same result for the same meta-data.
	        baseUrl_debug = baseUrl_debug_final+externUrl;
	        baseUrl_release = baseUrl_release_final+externUrl;
	        baseUrl = isDebug() ? baseUrl_debug : baseUrl_release;
		} catch (PackageManager.NameNotFoundException e) {
			// On NameNotFoundException the trace is printed and every URL keeps its earlier value.
			e.printStackTrace();
		}
	}
}
