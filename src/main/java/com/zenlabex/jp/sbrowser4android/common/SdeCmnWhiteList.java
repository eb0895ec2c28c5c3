package com.zenlabex.jp.sbrowser4android.common;

import android.webkit.WebView;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlActivity;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdeCmnWhiteList {

	private final static String TAG = "SdeCmnWhiteList";

	private static final String URL_SCHEME_OFFLINE = "offline://";
	private static final String URL_SCHEME_FILE = "file://";

	private static final String AUTHORITY_WILDCARD = "[\\w\\-.:\\[\\]]*";
	private static final String PATH_WILDCARD = "[\\w- .,_\\?%&=:;!@\\+\\-\\[\\]\\(\\)]*";

	private SdeCmnWhiteList() {
		// Prevent to create class object.
	}

	/**
	 * whiteList check and execute
	 * 
	 * @param activity
	 *            that start
	 * @param targetUrl
	 *            that use in check
	 * @param webView
	 *            loads the error url when url not allowed
	 * @return true : the url is allowed, false : the url is not allowed
	 */
	public static final boolean execWhiteList(SdeCntlActivity activity,
			String targetUrl, WebView webView) {
		SdeCmnLogTrace.d(TAG, "execWhiteList#IN " + targetUrl);
		boolean errorFlg = true;
		boolean result = true;

		errorFlg = checkUrl(activity, targetUrl);
		if (errorFlg == false) {
			errorExec(activity, targetUrl, webView);
			result = false;
		} else {
			SdeCmnLogTrace.d(TAG, "allowed url");
		}
		SdeCmnLogTrace.d(TAG, "execWhiteList#OUT " + result);
		return result;
	}

	/**
	 * Whether may carry out page transition to targetUrl is judged.
	 * 
	 * @param activity
	 *            that start
	 * @param targetUrl
	 *            that use in check
	 * @return boolean
	 */
	public static final boolean checkUrl(SdeCntlActivity activity,
			String targetUrl) {
		SdeCmnLogTrace.d(TAG, "checkUrl#IN " + targetUrl);
		boolean returnFlg = true;

		// A null url is allowed.
		if (targetUrl == null) {
			SdeCmnLogTrace.d(TAG, "checkUrl#OUT targetUrl null");
			return true;
		}

		/* Deny URL which begins file :// with Sde folder */
		if (targetUrl.regionMatches(true, 0, URL_SCHEME_FILE, 0,
				URL_SCHEME_FILE.length())
				&& targetUrl.startsWith(
						SdeCntlActivity.getContext().getFilesDir().getParent()
								+ File.separator, URL_SCHEME_FILE.length())) {
			SdeCmnLogTrace.d(TAG, "checkUrl#OUT access url begins... "
					+ URL_SCHEME_FILE
					+ SdeCntlActivity.getContext().getFilesDir().getParent());

			returnFlg = false;
			return returnFlg;
		}

		/* Allow URL which begins offline:// */
		if (targetUrl.toLowerCase().startsWith(URL_SCHEME_OFFLINE)) {
			return returnFlg;
		}

		// whiteList check on
		if (activity.getmSecurityProfileParser().getWhitelistSetting() != 0) {
			// allowed string
			if ((activity.getmSecurityProfileParser().getErr_transition() == 1)
					&& (targetUrl.equals(activity.getmSecurityProfileParser()
							.getErr_transition_url()))) {
				SdeCmnLogTrace.d(TAG, "match errorUrl");
				return true;
			} else if (targetUrl.equals(activity.getmSecurityProfileParser()
					.getWhitelistErrorUrl())) {
				SdeCmnLogTrace.d(TAG, "match WhiteListErrorUrl");
				return true;
			} else {
				returnFlg = false;

				if (!targetUrl.endsWith("/")) {
					targetUrl = targetUrl + "/";
				}
				String compareTarget = removeUserInfo(targetUrl);
				for (String str : activity.getmSecurityProfileParser()
						.getWhitelistList()) {
					SdeCmnLogTrace.d(TAG, "compareUrl " + str);
					if (!str.endsWith("/")) {
						if (!str.endsWith("*")) {
							str = str + "/";
						}
					}

					String head = "";
					String tail = str;
					int schemeEnd = str.indexOf("://");
					if (schemeEnd >= 0) {
						// The entry is split at the end of its authority so that "*" there cannot
						// match "/", while "*" in the path uses the wider PATH_WILDCARD.
						int authorityEnd = authorityEnd(str, schemeEnd + 3);
						head = str.substring(0, authorityEnd);
						tail = str.substring(authorityEnd);
					}
					String regex = toRegex(head, AUTHORITY_WILDCARD);
					if (schemeEnd >= 0 && tail.length() == 0) {
						regex = regex + "(?=[/?#])";
					}
					regex = regex + toRegex(tail, PATH_WILDCARD);
					// The pattern is anchored at the start only, so an entry matches as a prefix
					// of the target.
					str = "^(" + regex + ")";

					Pattern matchUrl = Pattern.compile(str);
					Matcher compareUrl = matchUrl.matcher(compareTarget);

					if (compareUrl.find()) {
						SdeCmnLogTrace.d(TAG, "match whiteList url");
						returnFlg = true;
						break;
					}
				}
			}
		} else {
			SdeCmnLogTrace.d(TAG, "whiteList no check ");
		}
		SdeCmnLogTrace.d(TAG, "checkUrl#OUT " + returnFlg);
		return returnFlg;
	}

	/**
	 * Returns the index of the first "/", "?" or "#" at or after start, or the length of the
	 * string when there is none.
	 */
	private static int authorityEnd(String url, int start) {
		int end = start;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		return end;
	}

	private static String removeUserInfo(String url) {
		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0) {
			return url;
		}
		int start = schemeEnd + 3;
		int end = authorityEnd(url, start);
		// The last "@" within the authority is used, so a user info part containing "@" is removed
		// whole.
		int at = url.lastIndexOf('@', end - 1);
		if (at < start) {
			return url;
		}
		return url.substring(0, start) + url.substring(at + 1);
	}

	/**
	 * Escapes the regex metacharacters and then turns each "*" into the wildcard. The backslash is
	 * not escaped, so a "\" in an entry stays active in the pattern.
	 */
	private static String toRegex(String str, String wildcard) {
		str = str.replace("[", "\\[");
		str = str.replace("]", "\\]");
		str = str.replace("{", "\\{");
		str = str.replace("}", "\\}");
		str = str.replace("(", "\\(");
		str = str.replace(")", "\\)");
		str = str.replace("|", "\\|");
		str = str.replace("?", "\\?");
		str = str.replace(".", "\\.");
		str = str.replace("+", "\\+");
		str = str.replace("^", "\\^");
		str = str.replace("$", "\\$");
		return str.replace("*", wildcard);
	}

	/**
	 * Process for a page transition that is not allowed: loads the whitelist
	 * error url, or shows an alert dialog when none is set.
	 * 
	 * @param activity
	 *            that start
	 * @param targetUrl
	 *            that use in check
	 * @param webView
	 *            loads the error url
	 */
	public static final void errorExec(SdeCntlActivity activity,
			String targetUrl, WebView webView) {
		SdeCmnLogTrace.d(TAG, "errorExec#IN " + targetUrl);
		// When the error url is empty, an alert dialog is shown instead of loading a page.
		if (activity.getmSecurityProfileParser().getWhitelistErrorUrl()
				.equals("")) {
			SdeCmnDialog.showAlertDialog(activity, R.string.notice,
					R.string.warning_msg_not_allowed_url);
		} else {
			SdeCmnLogTrace.d(
					TAG,
					"error url : "
							+ activity.getmSecurityProfileParser()
									.getWhitelistErrorUrl());
			webView.loadUrl(activity.getmSecurityProfileParser()
					.getWhitelistErrorUrl());
		}
		SdeCmnLogTrace.d(TAG, "errorExec#OUT ");
	}

}
