/*
 * Carries one asynchronous GET of a URL and hands its result back to the SdeDataDownload that
 * created it. init stores the URL and caller and must succeed before sendExecute, which sends the
 * request through the SIMPLE_COMMUNI communication instance with this object as the callback.
 * resultReception passes the content to caller.saveData on result code 0 and null otherwise, so
 * each response leads to one saveData call. A new instance per request keeps each URL paired with
 * its caller.
 */
package com.zenlabex.jp.sbrowser4android.data;

import com.zenlabex.jp.sbrowser4android.comm.SdeCommCallDelegate;
import com.zenlabex.jp.sbrowser4android.comm.SdeCommFactory;
import com.zenlabex.jp.sbrowser4android.comm.SdeCommProcessingOriginal;
import com.zenlabex.jp.sbrowser4android.comm.sendobject.SdeCommGetSendObject;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.extend.SdeCommReceiveObjectBase;

/**
 * ダウンロード通信の結果を呼び出し元のSdeDataDownloadに渡すデリゲートクラス
 * 非同期で呼ばれるため、呼び出し元にstatic で一つで持って置くわけにはいかないためクラスInstanceで持つ
 */
public class SdeDataDownloadDelegate implements SdeCommCallDelegate{

	/** ログ 用TAG */
	private static final String TAG = SdeDataDownloadDelegate.class.getSimpleName();

	private String dataUrl = null;

	private SdeDataDownload caller = null;

	protected SdeDataDownloadDelegate() {
		SdeCmnLogTrace.d(TAG, "SdeDataDownloadDelegate#IN");
		
		SdeCmnLogTrace.d(TAG, "SdeDataDownloadDelegate#OUT");
	}

	protected boolean init(String url, SdeDataDownload caller) {
		SdeCmnLogTrace.d(TAG, "init#IN");

		// Either argument null leaves the delegate unset and returns false, so the caller does not
		// count it as pending.
		if (null == url || null == caller) {
			SdeCmnLogTrace.w(TAG, "init# param is null");
			SdeCmnLogTrace.d(TAG, "init#OUT");
			return false;
		}

		this.dataUrl = url;
		this.caller = caller;

		SdeCmnLogTrace.d(TAG, "init#OUT");
		return true;
	}

	@Override
	public void sendExecute() {
		SdeCmnLogTrace.d(TAG, "sendExecute#IN");

		// SdeCommGetSendObjectの作成
		SdeCommGetSendObject getObj = new SdeCommGetSendObject();
		getObj.setUrl(dataUrl);

		// 通信クラスを作成 リクエスト送信＋結果受け取り
		SdeCommProcessingOriginal fa = SdeCommFactory.createInstance("SIMPLE_COMMUNI");
		// this is passed as the callback, so the result arrives in resultReception.
		fa.send(this, getObj);

		SdeCmnLogTrace.d(TAG, "sendExecute#OUT");
	}

	@Override
	public void beingSent() {
		SdeCmnLogTrace.d(TAG, "beingSent#IN");

		SdeCmnLogTrace.d(TAG, "beingSent#OUT");
	}

	@Override
	public void resultReception(SdeCommReceiveObjectBase resultObj) {
		SdeCmnLogTrace.d(TAG, "resultReception");
		
		// Any non-zero code counts as failure and is saved as null, which saveData turns into an
		// empty array.
		if (0 == resultObj.getResultCode()) {
			caller.saveData(resultObj.getContent());
		} else {
			SdeCmnLogTrace
					.w(TAG, "resultReception# resultCode error");
			
			caller.saveData(null);
		}
		
		SdeCmnLogTrace.d(TAG, "resultReception#OUT");
	}
}
