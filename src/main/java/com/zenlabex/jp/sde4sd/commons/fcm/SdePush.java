/*
 * Fetches the Firebase Cloud Messaging registration token when the web side asks and returns it by
 * calling a named JavaScript function. getdevicetoken stores the callback name in a static field,
 * starts the asynchronous token request and returns at once. The completion listener then calls
 * notifyResult, which builds a call expression from the status, error message and token and passes
 * it to sdeCallBackJavaScript. The listener reads the static name only when it completes, so it
 * uses whichever callback was stored last.
 */
package com.zenlabex.jp.sde4sd.commons.fcm;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * プッシュ通知を扱う
 */
public class SdePush extends SdeCmnIFBase {
	/** ログタグ */
	private static final String TAG = "SdePush";

	/** 引数(callback)に渡す用のResult-staus */
	public static final String RESULT_SUCCESS = "status.OK";
	/** 引数(callback)に渡す用のResult-staus */
	public static final String RESULT_FAILED = "status.NG";

	/** デバイストークンの取得に失敗しました。 */
	public static final String ERROR_MSG_GET_TOKEN = "デバイストークンの取得に失敗しました。";

	/** コールバック関数名称。 */
	private static String sCallBack;

	/**
	 * デバイストークンの取得
	 *
	 * デバイストークンを取得するためのAPI。
	 *
	 * @param argsi パラメタ群
	 *              callback : JSコールバック関数
	 * @returns JSコールバック関数に以下の引数を設定する。
	 *          result Android SDE間のAPIに渡すパラメタ値。JSON文字が渡される。
	 *          ?.status：処理結果。
	 *            status.OK / status.NG
	 *           ?.errormsg：エラーの場合のみエラーメッセージが格納される。
	 *           token：トークン
	 *
	 * 		        Not Null
	 */
	public void getdevicetoken(final SdeCmnIFParam argsi) {
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		// コールバック関数を取得
		sCallBack = argsi.getStringParam("callback");

		// Without a callback name no token request is made and the web side gets no reply.
		if (null != sCallBack) {
			FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(Task<String> task) {
						if (!task.isSuccessful()) {
							// On failure the token argument is an empty string and the status is
							// status.NG.
							notifyResult(RESULT_FAILED
									, ERROR_MSG_GET_TOKEN
									, "");
							return;
						}

						// Get new FCM registration token
						String token = task.getResult();

						SdeCmnLogTrace.d(TAG,"device token:" + token);

						notifyResult(RESULT_SUCCESS
								, ""
								, token);

					}
				});
		}

		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}

    /**
     * JS側にエラーコードとメッセージを返す。
     *
     * @param status	ステータス
     * @param errorMsg	エラーメッセージ
     * @param token		トークン
     */
	private void notifyResult(final String status, final String errorMsg, String token) {
		SdeCmnLogTrace.d(TAG,"notifyResult#IN (" + status + "," + errorMsg + "," + token +")");
		// android->webを契機に発生する通信では、sdeCallBackJavaScriptを使用する。
		if (null != sCallBack) {
			// For callback "onToken" and token "abc" this runs
			// onToken({'status':'status.OK','errormsg':''},'abc'). Values are inserted verbatim
			// between single quotes.
			sdeCallBackJavaScript(sCallBack
					+ "({'status':'" + status
					+ "','errormsg':'" + errorMsg
					+ "'},'"+ token + "')");
		}
		SdeCmnLogTrace.d(TAG,"notifyResult#OUT");
	}
}
