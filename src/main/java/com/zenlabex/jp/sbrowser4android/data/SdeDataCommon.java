/*
 * Base for named data holders that web pages drive through URI-style requests, with a factory that
 * picks the subclass by a class-name string. createData returns a SdeDataDownload or SdeDataString
 * carrying the given name, or null for a null argument or an unknown class name. Callers then pass
 * the request path and parameters to callFunc and call destroy when finished.
 */
package com.zenlabex.jp.sbrowser4android.data;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.util.HashMap;

/**
 * データ連携 共通クラス
 *
 */
public abstract class SdeDataCommon {

	/** ログ 用TAG */
	private static final String TAG = "SdeDataCommon";

	/** データクラス：String保持用 */
	protected static final String CLASS_NAME_STRING_DATA = "SdeDataString";
	
	/** データクラス：ダウンロードデータ保持用 */
	protected static final String CLASS_NAME_DOWNLOAD_DATA = "SdeDataDownload";
	
	/** URI Pathオペレーション：SET（上書き） */
	protected static final String PATH_SET = "set";
	
	/** URI Pathオペレーション：APPEND（追記） */
	protected static final String PATH_APPEND = "append";

	/** URI Pathオペレーション：GET（取得） */
	protected static final String PATH_GET = "get";

	/**
	 * Set by the subclass constructors; SdeDataDownload uses it as the key for local lookups.
	 */
	protected String dataName = null;

	/**
	 * Factoryとしてのメソッド
	 * @param className 生成するデータクラス名
	 * @param name データ名
	 * @return 生成したデータクラス（生成できない場合はnull）
	 */
	static public  SdeDataCommon createData(String className , String name) {
		SdeCmnLogTrace.d(TAG, "createData#IN className=" + className
				+ " name=" + name);

		SdeDataCommon createdata = null;
		// Both arguments are required; either being null returns null.
		if (null == className || null == name) {
			SdeCmnLogTrace.w(TAG, "createData# param is null");
			
			SdeCmnLogTrace.d(TAG, "createData#OUT");
			return null;
		}

		// Exact, case-sensitive match; e.g. "SdeDataString" yields a string holder, while
		// "sdedatastring" yields null.
		if (CLASS_NAME_DOWNLOAD_DATA.equals(className)) {
			SdeCmnLogTrace.d(TAG, "createData# create download data class");
			createdata = new SdeDataDownload(name);
		} else if (CLASS_NAME_STRING_DATA.equals(className)) {
			SdeCmnLogTrace.d(TAG, "createData# create string data class");
			createdata = new SdeDataString(name);
		} else {
			SdeCmnLogTrace.w(TAG, "createData# illegal class name");
			
			SdeCmnLogTrace.d(TAG, "createData#OUT");
			return null;
		}

		SdeCmnLogTrace.d(TAG, "createData#OUT");
		return createdata;
	}
	
	/**
	 * データクラスの終了処理で呼ばれる
	 */
	abstract protected boolean destroy();
	
	/**
	 * データクラスの呼び出し
	 * @param widget リクエスト元のwebView
	 * @param path リクエスト内のURI Path
	 * @param params JavaScriptからのパラメータ
	 * @return 実行ステータス
	 */
	abstract protected boolean callFunc(SdeUiWidgetWebView widget,
			String path, HashMap<String, String> params);
}
