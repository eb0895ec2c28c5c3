package com.zenlabex.jp.sbrowser4android.extend;

import com.zenlabex.jp.sbrowser4android.comm.SdeCommCallDelegate;
import com.zenlabex.jp.sbrowser4android.comm.SdeCommFactory;
import com.zenlabex.jp.sbrowser4android.comm.sendobject.SdeCommAbstractSendObject;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 *
 * Communication manager that sends through the simple communication instance
 *
 */
public class SdeCommManager{

	/**
	 * Tag used on the entry and exit trace lines.
	 */
	private static final String TAG = "SdeCommManager";
	
	/**
	 * send methods.
	 * @param callback callback delegate passed to the send process
	 * @param sendObject object to be sent
	 */
	public static void send(SdeCommCallDelegate callback,
			SdeCommAbstractSendObject sendObject) {
		SdeCmnLogTrace.d(TAG, "send#IN");
		// Builds the communicator through the factory on every call; nothing here caches it. The
		// callback and send object go on unchanged, and any null handling is up to the factory's
		// result.
		SdeCommFactory.createInstance("SIMPLE_COMMUNI").send(callback, sendObject);
		SdeCmnLogTrace.d(TAG, "send#OUT");
	}
}
