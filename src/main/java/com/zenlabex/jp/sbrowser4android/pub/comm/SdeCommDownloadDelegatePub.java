package com.zenlabex.jp.sbrowser4android.pub.comm;

import com.zenlabex.jp.sbrowser4android.comm.SdeCommCallDelegate;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.extend.SdeCommReceiveObjectBase;

/**
 * SdeCommDownloadDelegatePub
 */
public class SdeCommDownloadDelegatePub implements SdeCommCallDelegate{
	private static final String TAG = "SdeCommDownloadDelegatePub";

	/**
	 * Initialize the delegate
	 * @param ua  original user agent
	 * @return result(true is success, false is error)
	 */
	public boolean init(String ua) {
        // Nothing is set up; this always succeeds whatever user agent is passed.
        SdeCmnLogTrace.d(TAG, "init#IN");

        SdeCmnLogTrace.d(TAG, "init#OUT");
        return true;
    }

    /**
     * Callback method for process before HTTP/HTTPS request call.
     */
    @Override
    public void sendExecute() {
        // The request callbacks in this delegate only trace entry and exit.
        SdeCmnLogTrace.d(TAG, "sendExecute#IN");

        SdeCmnLogTrace.d(TAG, "sendExecute#OUT");
    }

    /**
     * Callback method for process during HTTP/HTTPS request call.
     */
    @Override
    public void beingSent() {
        SdeCmnLogTrace.d(TAG, "beingSent#IN");

        SdeCmnLogTrace.d(TAG, "beingSent#OUT");
    }

    /**
     * Callback method for process after waiting for HTTP/HTTP response.
     * @param result HTTP/HTTP response data.
     */
    @Override
    public void resultReception(SdeCommReceiveObjectBase result) {
        // The response is not read.
        SdeCmnLogTrace.d(TAG, "resultReception");

        SdeCmnLogTrace.d(TAG, "resultReception#OUT");
    }
}
