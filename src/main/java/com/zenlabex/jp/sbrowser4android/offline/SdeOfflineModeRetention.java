package com.zenlabex.jp.sbrowser4android.offline;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * OnLine/offline mode retention and management
 */
public class SdeOfflineModeRetention {

	//**** Constant ***
	private static final String TAG = "SdeOfflineModeRetention";
	/**
	 * These are values of the "online" flag, so "false" selects offline mode. Both are matched
	 * case-insensitively.
	 */
	private static final String OFFLINE_MODE_SET = "false";		// offline mode set value
	private static final String ONLINE_MODE_SET = "true";		// onlie mode set value

	// Retention flag
	private static boolean mIsOnLineMode;

	static {
		// The app always starts in online mode.
		mIsOnLineMode = true;	// When the application starts, OnLine mode
	}

	/**
	 * Set online
	 * 
	 * @param param parameter
	 */
	public static void setOnline(String param) {
		SdeCmnLogTrace.d(TAG, "setOnline#IN Mode=" + param);

		// Any other value, including null, leaves the current mode unchanged.
		if(OFFLINE_MODE_SET.equalsIgnoreCase(param)) {
			mIsOnLineMode = false;
		} else if(ONLINE_MODE_SET.equalsIgnoreCase(param)) {
			mIsOnLineMode = true;
		} else {
			SdeCmnLogTrace.w(TAG, "setOnline# Invalid mode setting");
		}

		SdeCmnLogTrace.d(TAG, "setOnline#OUT");
	}

	/**
	 * Whether the online mode
	 * 
	 * @return if#true then return online mode
	 */
	public static boolean isOnline() {
		SdeCmnLogTrace.d(TAG, "isOnline#IN");

		SdeCmnLogTrace.d(TAG, "isOnline#OUT " + String.valueOf(mIsOnLineMode));
		
		return mIsOnLineMode;
	}

	/**
	 * Data initialization
	 */
	public static void init() {
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		
		// init restores the startup state, online.
		mIsOnLineMode = true;
		
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}
}
