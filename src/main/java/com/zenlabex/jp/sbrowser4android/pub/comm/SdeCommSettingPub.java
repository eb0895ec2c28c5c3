package com.zenlabex.jp.sbrowser4android.pub.comm;

import com.zenlabex.jp.sbrowser4android.comm.SdeCommSettingDelegate;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * SdeCommSettingPub
 */
public class SdeCommSettingPub extends SdeCommSettingDelegate{
	private static final String TAG = "SdeCommSettingPub";
    
	/**
	 * This API Set HTTP Header to request connect.
	 * @param request HTTP connect object
	 */
	@Override
	public void setHttpUriRequestHeader(Object request) {
		// No headers are added; the request is left unchanged.
		SdeCmnLogTrace.d(TAG, "setHttpUriRequestHeader#IN");

		SdeCmnLogTrace.d(TAG, "setHttpUriRequestHeader#OUT");
	}
}
