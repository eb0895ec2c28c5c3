/*
 * Bridges a JavaScript call from a WebView to a separate activity that gathers system information,
 * then hands that activity's answer back to a named JavaScript function. systeminfo saves the
 * callback name, registers a fresh receiver for the result action and starts the activity. The
 * receiver reads the result and data extras and passes them to notifyResult, which unregisters the
 * receiver and builds the script call. Receiver and callback are static, so a newer call replaces
 * an older one's.
 */
package com.zenlabex.jp.sde4sd.commons.systeminfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

public class SdeSystemInfo extends SdeCmnIFBase {
	private static final String TAG = "SdeSystemInfo";

	private static SystemInfoResultReceiver sReceiver = null;
	private static String sCallBack = null;
	private IntentFilter mIntentFilter;

	public static final String ACTION_SYSTEM_INFO_RESULT =
			"com.zenlabex.jp.sde4sd.commons.systeminfo.SdeSystemInfoActivity.ACTION_SYSTEM_INFO_RESULT";

	/**
	 * system info
	 * @param param
	 * 		本機能はWebView内のJS関数より呼び出され、
	 *        	呼び出し時に渡されたcallbackのファンクション名でjsにコールバックする
	 */
	public void systeminfo(SdeCmnIFParam param) {
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		// With no callback parameter nothing is registered or launched.
		sCallBack = param.getStringParam("callback");
		if (sCallBack != null) {
			// 以前のレシーバが残っていれば解除する
			if (sReceiver != null) {
				try {
					sdeGetContext().unregisterReceiver(sReceiver);
				} catch (IllegalArgumentException e) {
					// already unregistered, or registered with another context
				}
			}
			sReceiver = new SystemInfoResultReceiver();
			mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(ACTION_SYSTEM_INFO_RESULT);
			// Androidのバージョン毎に応じて受信レシーバーの登録を行う
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// From API 33 the export flag is required; not exported limits delivery to
				// broadcasts from this app.
				sdeGetContext().registerReceiver(sReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				sdeGetContext().registerReceiver(sReceiver, mIntentFilter);
			}
            // システム情報取得用Activity呼び出し
            Intent intent = new Intent(sdeGetContext(), SdeSystemInfoActivity.class);
			sdeGetContext().startActivity(intent);
		}
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}
	public class SystemInfoResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
	        SdeCmnLogTrace.d(TAG, "SystemInfoResultReceiver:onReceive#IN");
			if(intent != null) {
				String result = intent.getStringExtra(SdeSystemInfoActivity.KEY_RESULT_RESULT);
				String data = intent.getStringExtra(SdeSystemInfoActivity.KEY_RESULT_DATA);
				notifyResult(result, data);
			}
	        SdeCmnLogTrace.d(TAG, "SystemInfoResultReceiver:onReceive#OUT");
		}
	}
	private void notifyResult(String result, String data) {
		SdeCmnLogTrace.d(TAG, "notifyResult#IN (" + result + "," + data + ")");
		// Unregistering before the callback means each registration delivers at most one result.
		sdeGetContext().unregisterReceiver(sReceiver);
		if(sCallBack != null) {
            // For callback "cb", result "OK" and data "x", this runs cb({'status':'OK'},'x').
            sdeCallBackJavaScript(sCallBack + "({'status':'" + result + "'},'" + data+ "')");
		}
		SdeCmnLogTrace.d(TAG, "notifyResult#OUT");
	}
}
