package com.zenlabex.jp.sbrowser4android.pub.common;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.extend.SdeCmnErrorInfo;

/**
 * SdeCmnErrorManagerPub
 */
public class SdeCmnErrorManagerPub{
	private static final String TAG = "SdeCmnErrorManagerPub";
    
	/**
	 * Handle error.
	 * @param errorInfo errorInfo Error info containing error detail.
	 */
	public static void handleError(SdeCmnErrorInfo errorInfo) {
		// The error info is not read; only entry and exit are traced.
		SdeCmnLogTrace.d(TAG, "handleError#IN");

		SdeCmnLogTrace.d(TAG, "handleError#OUT");
	}
}
