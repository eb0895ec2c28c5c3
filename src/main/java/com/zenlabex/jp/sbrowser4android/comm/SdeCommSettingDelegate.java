package com.zenlabex.jp.sbrowser4android.comm;

/**
 * 通信設定の値を設定するデリゲート
 *
 */
abstract public class SdeCommSettingDelegate {
	/**
	 * HTTPリクエストのヘッダを設定する。
	 * @param obj リクエストオブジェクト
	 */
	abstract public void setHttpUriRequestHeader(Object obj);
}
