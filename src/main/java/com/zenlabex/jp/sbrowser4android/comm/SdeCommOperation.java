/*
 * Handler that runs the server exchange on the looper it is built with; SdeCommProcessingOriginal
 * supplies a background HandlerThread looper. Each message's obj must be an Object[] of delegate
 * then send object. The send object's server executes it, and the finally block hands the result
 * to the delegate. An exception is replaced by a new receive object with result code 2.
 */
package com.zenlabex.jp.sbrowser4android.comm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlabex.jp.sbrowser4android.comm.receiveobject.SdeCommReceiveObject;
import com.zenlabex.jp.sbrowser4android.comm.sendobject.SdeCommAbstractSendObject;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.extend.SdeCommReceiveObjectBase;

/**
 * 重い処理を行う通信処理クラス
 */
public class SdeCommOperation extends Handler {

	/** タグ */
	public static final String TAG = "SdeCommOperation";

	/**
	 * コンストラクタ
	 */
	protected SdeCommOperation(Looper pLooper) {

		super(pLooper);
	}

	/**
	 * コンストラクタ
	 */
	protected SdeCommOperation() {

		// The no-argument form binds to the current thread's looper.
		super();
	}

	/* （非 Javadoc）
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg) {

		SdeCmnLogTrace.d(TAG, "handleMessage#IN");

		// A wrong obj type throws here, before the try, so the delegate is not called.
		Object[] param= (Object[])msg.obj;
		SdeCommCallDelegate pDelegate = (SdeCommCallDelegate)param[0];
		SdeCommAbstractSendObject pSendDataObj = (SdeCommAbstractSendObject)param[1];
		SdeCommReceiveObjectBase pReceiveObj = null;
		try{
			//パラメータ内の送信処理クラス中のサーバ管理クラスからExecute
			pReceiveObj = pSendDataObj.getCommServer().execute(pSendDataObj);
			
        }catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "handleMessage# Exception", e);
            //通信中断
            pReceiveObj = new SdeCommReceiveObject();
            pReceiveObj.setResultCode(2);
		}finally{
			//コールバック
			if (pDelegate != null) {
				SdeCmnLogTrace.d(TAG, "delegate exists");
				// Runs on the handler's thread rather than the UI thread; with a null delegate the
				// result is dropped.
				pDelegate.resultReception(pReceiveObj);	
			}
		}
		SdeCmnLogTrace.d(TAG, "handleMessage#OUT");
	}
}
