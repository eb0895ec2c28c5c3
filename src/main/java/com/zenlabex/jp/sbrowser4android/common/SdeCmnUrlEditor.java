package com.zenlabex.jp.sbrowser4android.common;

import com.zenlabex.jp.sbrowser4android.ui.SdeUiUtility;

import java.net.URI;
import java.net.URISyntaxException;

public class SdeCmnUrlEditor {

	private static final String TAG = "SdeCmnUrlEditor";

	private static final String SCHEME_FILE = "file";

	private static String mBasePath = "";

	/**
	 * <pre>
	 * set path 
	 * </pre>
	 * 
	 * @param basePath
	 *            base path, a trailing "/" is appended if missing
	 */
	public static void setBasePath(String basePath) {
		SdeCmnLogTrace.d(TAG, "setBasePath#IN");
		if (basePath != null) {
			// A trailing "/" is appended so that checkUrl can join the path without doubling or
			// dropping a separator.
			if (!basePath.endsWith("/")) {
				basePath = basePath + "/";
			}
			mBasePath = basePath;
		}
		SdeCmnLogTrace.d(TAG, "setBasePath#OUT");
	}

	/**
	 * <pre>
	 * Check a destination Url. If a destination is relative, This method prepends the base path.
	 * </pre>
	 * 
	 * @param targetUrl
	 *            target url
	 * @return changed absolute path url, or an empty string if it cannot be resolved
	 */
	public static String checkUrl(String targetUrl) {
		SdeCmnLogTrace.d(TAG, "checkUrl#IN");
		String checkedUrl = "";
		// Absolute file, http and https urls are returned unchanged. Any other non-empty url is
		// treated as relative, and the result is "" when it is empty or no base path is set.
		if (!SdeUiUtility.isNullOrEmpty(targetUrl)
				&& (SdeUiUtility.startWith("file:///", targetUrl)
						|| SdeUiUtility.startWith("http://", targetUrl) || SdeUiUtility
							.startWith("https://", targetUrl))) {
			SdeCmnLogTrace.d(TAG, "CheckUrl#url no edit：  " + targetUrl);
			checkedUrl = targetUrl;
		} else if (!SdeUiUtility.isNullOrEmpty(mBasePath)
				&& !SdeUiUtility.isNullOrEmpty(targetUrl)) {
			if (targetUrl.startsWith("/")) {
				targetUrl = mBasePath
						+ targetUrl.substring(1, targetUrl.length());
			} else {
				targetUrl = mBasePath + targetUrl;
			}
			SdeCmnLogTrace.d(TAG, "CheckUrl#url add base： " + targetUrl);
			checkedUrl = targetUrl;
		}

		SdeCmnLogTrace.d(TAG, "checkUrl#OUT");
		return checkedUrl;
	}

	/**
	 * <pre>
	 * Check a login Url. A file url is rebased onto the base path when the
	 * base path is also a file url, and replaced by about:blank otherwise.
	 * </pre>
	 * 
	 * @param loginUrl
	 *            target url
	 * @return checked url
	 */
	public static String checkLoginUrl(String loginUrl) {
		SdeCmnLogTrace.d(TAG, "checkLoginUrl#IN loginUrl = " + loginUrl);
		String result = "about:blank";
		if (loginUrl == null) {
			SdeCmnLogTrace.d(TAG, "checkLoginUrl#OUT");
			return result;
		}
		try {
			URI loginUri = new URI(loginUrl);
			URI baseUri = new URI(mBasePath);
			String scheme = loginUri.getScheme();
			// A login url without a scheme falls back to about:blank.
			if (scheme == null) {
				result = "about:blank";
			} else if (scheme.equalsIgnoreCase(baseUri.getScheme())) {
				if (SCHEME_FILE.equalsIgnoreCase(scheme)) {
					result = mBasePath + loginUrl.substring(8);
				} else {
					result = loginUrl;
				}
			} else if (scheme.equalsIgnoreCase(SCHEME_FILE)) {
				result = "about:blank";
			} else {
				result = loginUrl;
			}
		} catch (URISyntaxException e) {
			SdeCmnLogTrace.e(TAG, "checkLoginUrl#OUT Create URI failed" +e.getMessage());
		}

		SdeCmnLogTrace.d(TAG, "checkLoginUrl#OUT");
		return result;
	}

	/**
	 * <pre>
	 * Get base Path
	 * </pre>
	 * 
	 * @return base path
	 */
	public static String getBasePath() {
		return mBasePath;
	}

}
