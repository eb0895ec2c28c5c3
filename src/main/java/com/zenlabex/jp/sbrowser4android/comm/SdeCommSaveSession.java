/*
 * Static holder for one site's cookie snapshot from the WebView CookieManager. initSession sets
 * the URL and domain, and saveSession copies the URL's current cookie string. deleteSession
 * expires each named cookie by writing it back with a 1970 expiry, for the URL and, when a domain
 * is set, with a Domain attribute, then clears the snapshot. Both act only for http, https or
 * offline URLs. The state is static and not synchronized.
 */
package com.zenlabex.jp.sbrowser4android.comm;

import android.webkit.CookieManager;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.net.URI;

/**
 * セッションクラス
 */
public final class SdeCommSaveSession {
	
	/** タグ */
	private static final String TAG = "SdeCommSaveSession";
	
	/** セパレータ */
	private static final String COOKIE_SEPARATOR = ";";


	/** CookieURL */
	private static String _cookieURL = null;
	
	/** CookieDomain */
	private static String _cookieDomain = null;

	/** Cookie */
	private static String _cookie = null;
	
    /**
	 * コンストラクタ
	 */
	private SdeCommSaveSession() {

		super();
	}

	/**
	 * セッション情報の初期化設定
     * @param pCookieURL String Cookie設定URL
     * @param pCookieDomain String ドメイン
	 */
	public static void initSession(final String pCookieURL,final String pCookieDomain){

	    // Must run before saveSession or deleteSession; until then the URL is null and both return
	    // early.
	    _cookieURL = pCookieURL;
	    _cookieDomain = pCookieDomain; 
	}

	/**
	 * セッション保存処理
	 */
	public static void saveSession(){
		
		SdeCmnLogTrace.d(TAG, "saveSession#IN");
		// HTTPかhttps以外は組み込み系の通信ではないのでCookieは取得しない
		if (!isHttpOrHttpsScheme(_cookieURL)) {
			SdeCmnLogTrace.d(TAG, "saveSession#OUT Not is HttpOrHttps");
			return;
		}

		CookieManager cookieManager = CookieManager.getInstance();
		// getCookie returns a "name=value; name2=value2" string, or null when none is stored.
		_cookie = cookieManager.getCookie(_cookieURL);
		SdeCmnLogTrace.d(TAG, "cookie exists:" + (_cookie != null));

		SdeCmnLogTrace.d(TAG, "saveSession#OUT");

		
	}

	/**
	 * セッション保存処理
	 */
	@SuppressWarnings("unused")
	public static void saveSession(Object pClient){
		
		// Only logs the argument.
		SdeCmnLogTrace.d(TAG, "saveSession#IN client:" + pClient);
		
		SdeCmnLogTrace.d(TAG, "saveSession#OUT");
	}

	/**
	 * セッション設定処理
	 */
	@SuppressWarnings("unused")
	public static void setSession(Object pClient){
		
		SdeCmnLogTrace.d(TAG, "setSession#IN client:" + pClient);

		SdeCmnLogTrace.d(TAG, "setSession#OUT");
	}
	
	/**
	 * セッションの削除
	 */
	public static void deleteSession() {       
		SdeCmnLogTrace.d(TAG, "deleteSession#IN");

		//サーバ認証保存クッキーがなければ何もしない
		if (_cookie == null) {
			SdeCmnLogTrace.d(TAG, "deleteSession#OUT null cookie");
			return;
		}		
		// HTTPかhttps以外は組み込み系の通信ではないのでdeleteCookieはしない
		if (!isHttpOrHttpsScheme(_cookieURL)) {
			SdeCmnLogTrace.d(TAG, "deleteSession#OUT Not is HttpOrHttps");
			return;
		} 

		CookieManager cookieManager = CookieManager.getInstance();
		// "sid=abc; lang=ja" splits into "sid=abc" and " lang=ja", which give the names "sid" and
		// "lang" after trimming.
		for (String cookie : _cookie.split(COOKIE_SEPARATOR)) {
			String name = cookie.split("=")[0].trim();
			// Skips empty segments, such as the one a trailing ";" leaves.
			if (name.length() == 0) {
				continue;
			}
			// An empty value with a past Expires makes the WebView drop the cookie.
			String expired = name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT";
			cookieManager.setCookie(_cookieURL, expired);
			if (_cookieDomain != null) {
				// A cookie stored with a Domain attribute is a separate entry from a host-only
				// one, so it needs its own expired write.
				cookieManager.setCookie(_cookieURL, expired + "; Domain=" + _cookieDomain);
			}
		}

		// Cleared so a repeated call stops at the null check.
		_cookie = null;

		SdeCmnLogTrace.d(TAG, "deleteSession#OUT");

		return;
	}


	/**
	 * WebサーバーやプロキシサーバーでよくつかわれるHTTPスキームを判定する
	 * @param pUrl 対象URL
	 * @return http,https,offlineスキームの時true
	 */
	private static boolean isHttpOrHttpsScheme(String pUrl) {

		SdeCmnLogTrace.d(TAG, "isHttpOrHttpsScheme#IN");
	    URI uri = null;
	    String scheme = null;

	    try {
	        if ( pUrl != null ) {
	            // A malformed URL throws URISyntaxException, which is caught and leaves scheme
	            // null, so the result is false.
	            uri = new URI(pUrl);
	            scheme = uri.getScheme();
	        }
	    } catch (Exception e) {
	        // スキーム取得エラー
	        SdeCmnLogTrace.w(TAG, "HttpOrHttps#OUT Url error", e);
	    }
	    if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("offline"))) {
			SdeCmnLogTrace.d(TAG, "isHttpOrHttpsScheme#OUT");
	        return true;
	    } else {
			SdeCmnLogTrace.d(TAG, "isHttpOrHttpsScheme#OUT");
	        return false;
	    }
	}
}
