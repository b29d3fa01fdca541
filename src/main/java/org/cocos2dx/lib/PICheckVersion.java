/*
 * Posts the local channel and version to an update-check endpoint, passing the reply to the
 * caller's handler.
 */
package org.cocos2dx.lib;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sollera.ios.sxd.AsyncDownloadFile;

import java.util.HashMap;

public class PICheckVersion {
	// 下载Url
	public static String apkdownloadUrl;

	/***
	 * 更新检测
	 * @param res
	 */
	public static void checkVersion(AsyncHttpResponseHandler res) {
		PIJniCommon.getJniLocalVersion();
		final AsyncHttpClient client = new AsyncHttpClient();
		HashMap<String, String> paramsMap = new HashMap<String, String>();

		paramsMap.put("app", PIJniCommon.getLianyun());
		System.out.println("app:" + PIJniCommon.getLianyun());
		// String concatenation turns the version into text, since paramsMap holds only String
		// values.
		paramsMap.put("version", "" + PIJniCommon.getJniLocalVersion());
		System.out.println("version" + PIJniCommon.getJniLocalVersion());
		String url = "https://update.example/v1/account/check_update";
		// Nothing is returned here; the reply goes to res.
		AsyncDownloadFile.httpPost(url, paramsMap, res);
	}

}
