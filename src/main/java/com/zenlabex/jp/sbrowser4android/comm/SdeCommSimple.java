/*
 * Public communication entry point whose send only logs its arguments and passes the delegate and
 * send object to the inherited SdeCommProcessingOriginal.send, where all request handling takes
 * place.
 */
package com.zenlabex.jp.sbrowser4android.comm;

import com.zenlabex.jp.sbrowser4android.comm.sendobject.SdeCommAbstractSendObject;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * 簡易HTTP/HTTPS通信APIクラス。
 *
 */
public class SdeCommSimple extends SdeCommProcessingOriginal {
	// 定数定義
	private static final String TAG = "SdeCommSimple";

	/**
	 * コンストラクタ クラス外からのインスタンス化を抑止する。
	 */
	protected SdeCommSimple() {
	}

	/**
	 * 通信実行メソッド
	 *
	 * @param delegate 通信実行コールバッククラス
	 * @param requestData 送信データ
	 */
	@Override
	public void send(SdeCommCallDelegate delegate,
			SdeCommAbstractSendObject requestData) {
		SdeCmnLogTrace.d(TAG, "send#IN delegate:" + delegate + " requestData:"
				+ requestData);
		super.send(delegate, requestData);
		SdeCmnLogTrace.d(TAG, "send#OUT");
	}

}
