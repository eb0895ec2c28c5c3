package com.zenlabex.jp.sbrowser4android.offline;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiUtility;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * SdeOfflineVersionManager
 */
public class SdeOfflineVersionManager {
	/** Tag name for log file */
	private final String TAG = getClass().getSimpleName();

	/** Notification data of NG to JavaScript for getversion */
	private final String NOTIFY_GET_VERSION_NG = "null";

	/** instance of this clclass */
	private static final SdeOfflineVersionManager mInstance
								= new SdeOfflineVersionManager();

	/** The constructor */
	private SdeOfflineVersionManager() {
		// NOP
	}

	/**
	 * Get the instance of this class,
	 * because this class is designed as singleton pattern.
	 * @return the instance of this class
	 */
	public static SdeOfflineVersionManager getInstance() {
		// The single instance is created eagerly when the class loads.
		return mInstance;
	}


	/**
	 * Set version for offline file.
	 * @param webView webView (none)
	 * @param params parameter (version=xxxxx)
	 */
	public void setversion(SdeUiWidgetWebView webView, HashMap<String, String> params) {
		SdeCmnLogTrace.d(TAG, "setversion#IN");
		// params must not be null; a null map throws here.
		String callback = params.get("callback");
		String version = params.get("version");
		boolean status = false;
		// An empty or missing version is treated as a failure and the file manager is not called.
		if (version != null && version.length() > 0) {
			status = SdeOfflineFileManager.getInstance().setVersion(version);
		}
		// Without a webView or callback the result is dropped silently; the callback gets 0 on
		// success and 2 on failure.
		if (webView != null && callback != null ) {
			if (status) {
				webView.doJavaScript(callback,
						0);
			} else {
				webView.doJavaScript(callback,
						2);
			}
		}
		SdeCmnLogTrace.d(TAG, "setversion#OUT");
	}

	/**
	 * Get version of offline file.
	 * @param webView webView (none)
	 * @param params parameter (callback=method_name)
	 */
	public void getversion(SdeUiWidgetWebView webView,
						HashMap<String, String> params) {
		SdeCmnLogTrace.d(TAG, "getversion#IN");
		boolean correct = SdeUiUtility.checkParameter(params, "callback");
		boolean status = false;

		// Nothing is sent back unless the callback parameter passes the check and a webView is
		// given.
		if (webView != null && correct) {
			String callback = params.get("callback");
			String version = SdeOfflineFileManager.getInstance().getVersion();
			if (version != null) {
				status = true;
				webView.doJavaScript(callback, status, new String[]{version});
			} else {
				status = false;
				// A missing version is reported to JavaScript as the string "null" with a false
				// status.
				webView.doJavaScript(callback, status, new String[]{NOTIFY_GET_VERSION_NG});
			}
			SdeCmnLogTrace.d(TAG, "getversion#OUT");
		} else {
			SdeCmnLogTrace.d(TAG, "getversion#OUT Invalid parameter.");
		}
	}

	/**
	 * Call the function corresponding to the functionName.
	 *
	 * @param functionName Function name
	 * @param webView Execution of request has been done Webview
	 * @param params Parameter list to be passed to the function
	 *
	 * @return  true:success,false:failed
	 */
	public boolean callFunction(String functionName,
								SdeUiWidgetWebView webView,
								HashMap<String, String> params) {
		boolean ret = false;
		SdeCmnLogTrace.d(TAG, "callFunction#IN");
		if (!SdeUiUtility.validateParameter(functionName)) {
			SdeCmnLogTrace.d(TAG, "callFunction#OUT Invalid function name");
			return false;
		}
		try {

			Class<?>[] type = new Class<?>[2];
			type[0] = SdeUiWidgetWebView.class;
			type[1] = HashMap.class;
			// Only public methods taking (SdeUiWidgetWebView, HashMap) can be reached by name,
			// such as setversion and getversion.
			Method method = getClass().getMethod(functionName, type);

			if (method != null) {
				method.invoke(this, webView, params);
				ret = true;
			} else {
				SdeCmnLogTrace.w(TAG, "callFunction# No method:" + functionName);
			}
		} catch (Exception ex) {
			SdeCmnLogTrace.w(TAG, "callFunction# Call function failed", ex);
		}
		SdeCmnLogTrace.d(TAG, "callFunction#OUT " + String.valueOf(ret).toUpperCase());
		return ret;
	}
}
