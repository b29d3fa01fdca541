package com.sollera.ios.sxd.tools;

import com.sollera.ios.sxd.R;

/**
 * Answer of an HttpRequestUtils request, delivered on the looper of the thread that made it.
 * The type of a failure is a string resource id that describes it.
 */
public interface HttpCallback {
	/**
	 * Failure types are string resource ids, so they are never 0. Compare against these constants,
	 * not against fixed numbers.
	 */
	public static final int FILENOTFOUND_EXCEPTION = R.string.file_not_find;
	public static final int FILE_CHECK_ERROR = R.string.file_check_error;

	public void onSuccess(String content);

	public void onFailure(int type, String content);
}
