package com.sollera.ios.sxd.tools.json;

import com.baidu.mobile.appmon.ActiveUtils;
import com.sollera.ios.sxd.tools.PIInterfaceLastTrack;
import com.sollera.ios.sxd.tools.PILastTrack;

import org.apache.http.client.HttpClient;

public class ResolvingBase {

	/**
	 * HttpRequestUtils and the crash handler take their client from here on every request.
	 */
	public static HttpClient getNewHttpClient() {
		return ActiveUtils.createHttpClient();
	}

	/**
	 * Posts one track action to misc/track; nothing waits for the answer.
	 */
	public static void sendTrack(String action) {
		// The empty lastFinish means nothing waits for or uses the answer.
		new PILastTrack().send(action, new PIInterfaceLastTrack() {
			public void lastFinish() {
			}
		});
	}
}
