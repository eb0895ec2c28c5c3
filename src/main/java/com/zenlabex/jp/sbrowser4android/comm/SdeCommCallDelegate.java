package com.zenlabex.jp.sbrowser4android.comm;

import com.zenlabex.jp.sbrowser4android.extend.SdeCommReceiveObjectBase;

/**
* SAMPLE:コールバックインターフェース
*/
public interface SdeCommCallDelegate{
	/** データ送信処理 */
	void sendExecute();
	/** 結果受信 */
	void resultReception(SdeCommReceiveObjectBase pReceiveDataObj);
	/** 送信中 */
	void beingSent();
}
