/*
 * Base class for communication classes. All instances share one static background HandlerThread
 * and SdeCommOperation handler; initNSOperationQueue creates them lazily and sendStop tears them
 * down. send queues {delegate, sendObject} and then calls beingSent on the caller's thread without
 * waiting for the server work. Queued sends run one at a time in queue order.
 */
package com.zenlabex.jp.sbrowser4android.comm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zenlabex.jp.sbrowser4android.comm.sendobject.SdeCommAbstractSendObject;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * 通信処理クラス基底クラス <br/>
 * 通信処理は、本クラスから派生して作成する。<br/>
 * 送信処理オブジェクトに必要な情報を設定し、send処理にてデータ送信。
 * 結果はコールバックインターフェース(SdeCommCallDelegate)で受け取る。
 */
public abstract class SdeCommProcessingOriginal{

	private final static String TAG = "SdeCommProcessingOriginal";

	/** ハンドラー */
	private static Handler 		mHandler;

	/** ハンドラスレッド */
	private static HandlerThread mHandlerThread = null;

	/**
	 * Every send uses this what value, so sendStop's removeMessages drops all pending sends at
	 * once.
	 */
	private static final int		REMOVE_HANDLER_ID					= 0;

	/**
	 * 送信処理実行。
	 * @param delegate SdeCommCallDelegate
	 * @param sendObject SdeCommAbstractSendObject
	 */
	public void send(SdeCommCallDelegate delegate , SdeCommAbstractSendObject sendObject ) {
		
		SdeCmnLogTrace.d(TAG,"send#IN");
			
		// (念のため）Handlerを初期化
		initNSOperationQueue();
		
		// メッセージを生成
        Message message = mHandler.obtainMessage();
		
		// delegate,及びsendObjectを呼び出し先のhandleMessage()メソッドへ受け渡す
		message.obj = new Object[] {delegate, sendObject};
		
		// サーバー送信
		message.what = REMOVE_HANDLER_ID;
		// Queues the work on the background thread; delegate must be non-null, since beingSent is
		// called next without a check.
		mHandler.sendMessage(message);

		// HttpIO処理を呼び出し元に通知
		delegate.beingSent();
		
		SdeCmnLogTrace.d(TAG,"send#OUT");
	}

	/**
	* ハンドラ設定。
	*/
	protected synchronized static void initNSOperationQueue() {
		
		SdeCmnLogTrace.d(TAG, "initNSOperationQueue#IN");
		
		// Creates the thread only once; after sendStop sets it back to null, the next send builds
		// a new one.
		if (mHandlerThread == null) { 
			SdeCmnLogTrace.d(TAG, "create Instance");
			mHandlerThread = new HandlerThread(TAG); 
			mHandlerThread.start(); 
			// getLooper waits until the started thread has its looper ready.
			mHandler = new SdeCommOperation(mHandlerThread.getLooper());
		}
		
		SdeCmnLogTrace.d(TAG, "initNSOperationQueue#OUT");
	}
	
	/**
	* 送信停止。
	*/
	public synchronized static void sendStop() {
		SdeCmnLogTrace.d(TAG, "sendStop#IN");
		if (mHandlerThread != null) {
			SdeCmnLogTrace.d(TAG, "mHandlerThread exists");
			// Removes only queued messages; one already running finishes and still calls its
			// delegate.
			mHandler.removeMessages(REMOVE_HANDLER_ID);
			SdeCmnLogTrace.d(TAG, "quit:" + mHandlerThread.quit());
			// Clearing both fields lets the next initNSOperationQueue start fresh.
			mHandlerThread = null;
			mHandler = null;
		}
		SdeCmnLogTrace.d(TAG, "sendStop#OUT");
	}
	
}
