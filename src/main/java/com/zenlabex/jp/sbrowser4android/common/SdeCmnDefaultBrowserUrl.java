/*
 * Hands a URL to an external browser when the security profile allows it: only when
 * getDefaultBrowserSetting() returns 1 and the URL matches an entry of getDefaultBrowserUrlList()
 * is an ACTION_VIEW intent started from the WebView's context and true returned.
 */
package com.zenlabex.jp.sbrowser4android.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.zenlabex.jp.sbrowser4android.control.SdeCntlActivity;

public class SdeCmnDefaultBrowserUrl {
	

	/**
	 * 規定のブラウザを起動する
	 *
	 * @param activity SdeCntlActivity
	 * @param url 対象とするURL
	 * @param webView WebView
	 * @return 規定のブラウザを起動した場合:true それ以外:false
	 */
	public static final boolean execDefaultBrowserUrl(SdeCntlActivity activity, String url, WebView webView) {

		if(activity.getmSecurityProfileParser().getDefaultBrowserSetting() == 1) {
			for(String defaultUrl : activity.getmSecurityProfileParser().getDefaultBrowserUrlList()) {
				// String.equals is used, so case and a trailing slash must match exactly.
				if(url.equals(defaultUrl)) {
        			Intent webLunchIntent = new Intent(Intent.ACTION_VIEW);
        			webLunchIntent.setData(Uri.parse(url));
        			webView.getContext().startActivity(webLunchIntent);
    				return true;
				}
			}
		}
		
		return false;
	}
}
