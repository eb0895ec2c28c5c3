/*
 * Shared plumbing for device plug-ins that hand their work to a screen of the app. read lets the
 * subclass open its screen, then listens on the action of getCancelResult. The static
 * sPendingReads map is shared by every plug-in instance and keyed by that action, and it marks a
 * read as pending until any broadcast on the action arrives. cancel and a part's destroy both go
 * through stopRead, which clears the entry and broadcasts the subclass's failed result. connect
 * and disconnect register and remove a Part by name, and answer reports OK or NG to the page's
 * callback.
 */
package com.zenlabex.jp.sbrowser4android.pub.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.google.gson.Gson;
import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.extend.SdeExtDevBase;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiViewManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 専用の機器を持たないデバイスプラグインの基底クラス。
 * <ul>
 * <li>read : SDEの画面機能(カメラ読み取り、署名パッド)に引き渡す。その結果が通知されるまでを読み取り中とする。</li>
 * <li>connect : 本デバイスを部品としてnameで登録する(device.barcode/&lt;path&gt;?name= から呼び出せる)。</li>
 * <li>disconnect : nameの部品の登録を外す。</li>
 * <li>write : 書き込みはできないためNGを返す。</li>
 * <li>cancel : 読み取り中のreadをNGの結果で終わらせる。読み取り中でなければNGを返す。</li>
 * </ul>
 * 応答は callback({"status":"status.OK|NG","errormsg":""}) の形式。
 */
public abstract class SdeDevPubBase extends SdeExtDevBase {

	/** ログ出力用TAG */
	private static final String TAG = "SdeDevPubBase";

	/**
	 * Status values that answer places in the callback JSON.
	 */
	private static final String RESULT_SUCCESS = "status.OK";
	private static final String RESULT_FAILED = "status.NG";

	/** 読み取り中のreadの結果待ちレシーバ(結果通知のアクション毎) */
	private static final HashMap<String, BroadcastReceiver> sPendingReads = new HashMap<>();

	/**
	 * 読み取り画面を起動する。
	 * @param param readのパラメータ
	 * @return 起動した場合true
	 */
	protected abstract boolean startRead(SdeCmnIFParam param);

	/**
	 * 読み取り画面の結果通知と同じアクションで、NGの結果を表すIntentを返す(cancel時に送信する)。
	 * @return NGの結果通知
	 */
	protected abstract Intent getCancelResult();

	/**
	 * connectで登録する部品を生成する。
	 * @return 本デバイスを呼び出す部品
	 */
	protected abstract Part newPart();

	@Override
	public boolean connect(SdeCmnIFParam param) {
		SdeCmnLogTrace.d(TAG, "connect#IN");
		String name = param.getStringParam("name");
		// A missing or empty name is NG and registers nothing.
		boolean ret = name != null && !name.isEmpty();
		if (ret) {
			sdeSetParts(name, newPart());
		}
		SdeCmnLogTrace.d(TAG, "connect#OUT " + ret);
		return answer(param, ret);
	}

	@Override
	public boolean disconnect(SdeCmnIFParam param) {
		SdeCmnLogTrace.d(TAG, "disconnect#IN");
		String name = param.getStringParam("name");
		// instanceof is false for null, so an unknown name, or a part of another type, is NG and
		// nothing is removed.
		boolean ret = sdeGetParts(name) instanceof Part;
		if (ret) {
			sdeRemoveParts(name);
		}
		SdeCmnLogTrace.d(TAG, "disconnect#OUT " + ret);
		return answer(param, ret);
	}

	@Override
	public boolean read(SdeCmnIFParam param) {
		SdeCmnLogTrace.d(TAG, "read#IN");
		// read answers no callback itself; it only returns whether the screen was started.
		boolean ret = startRead(param);
		if (ret) {
			final String action = getCancelResult().getAction();
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// 結果が通知されたので読み取り中ではなくなる
					context.getApplicationContext().unregisterReceiver(this);
					// The entry is dropped only if it still holds this receiver, because a later
					// read on the same action may have replaced it and that read must stay
					// pending.
					if (sPendingReads.get(action) == this) {
						sPendingReads.remove(action);
					}
				}
			};
			// put replaces any earlier receiver for this action, and that earlier receiver stays
			// registered until a broadcast arrives.
			sPendingReads.put(action, receiver);
			Context context = sdeGetContext().getApplicationContext();
			// From API 33 the receiver is registered as not exported, so only broadcasts from this
			// app reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, new IntentFilter(action));
			}
		}
		SdeCmnLogTrace.d(TAG, "read#OUT " + ret);
		return ret;
	}

	@Override
	public boolean write(SdeCmnIFParam param) {
		SdeCmnLogTrace.d(TAG, "write#IN");
		SdeCmnLogTrace.d(TAG, "write#OUT");
		return answer(param, false);
	}

	@Override
	public boolean cancel(SdeCmnIFParam param) {
		SdeCmnLogTrace.d(TAG, "cancel#IN");
		boolean ret = stopRead();
		SdeCmnLogTrace.d(TAG, "cancel#OUT " + ret);
		return answer(param, ret);
	}

	/**
	 * 読み取り中のreadに、読み取り画面と同じ結果通知でNGを返して終わらせる。
	 * 読み取り側はこの通知で結果待ちを解除するため、開いたままの画面の結果は呼び出し元に届かない。
	 * @return 読み取り中だった場合true
	 */
	private boolean stopRead() {
		Intent cancelResult = getCancelResult();
		// Removing the entry first makes the return value the pending test; when nothing is
		// pending, no broadcast is sent.
		if (sPendingReads.remove(cancelResult.getAction()) == null) {
			return false;
		}
		// Limiting the broadcast to this package lets the not-exported receiver take it and keeps
		// it from other apps.
		cancelResult.setPackage(sdeGetContext().getPackageName());
		sdeGetContext().sendBroadcast(cancelResult);
		return true;
	}

	/**
	 * コールバック関数に結果を返す。
	 * @param param パラメータ(callback)
	 * @param ok 結果
	 * @return ok
	 */
	private boolean answer(SdeCmnIFParam param, boolean ok) {
		String callback = param.getStringParam("callback");
		// Without a callback nothing is sent, but the result is still returned.
		if (callback != null) {
			HashMap<String, String> result = new HashMap<>();
			result.put("status", ok ? RESULT_SUCCESS : RESULT_FAILED);
			result.put("errormsg", ok ? "" : sdeGetContext().getString(R.string.result_msg_error));
			// Gson escapes the values, giving for example
			// cb({"status":"status.NG","errormsg":"..."}), with the key order following the
			// HashMap.
			sdeCallBackJavaScript(callback + "(" + new Gson().toJson(result) + ")");
		}
		return ok;
	}

	/**
	 * connectで登録される部品。部品への呼び出し(device.barcode/&lt;path&gt;?name=、HashMap引数)を
	 * 登録したデバイスのメソッドに渡す。呼び出せるpathはSdeUiUtilityの許可リストにあるread、cancelと、
	 * ホストが処理するdestroy。
	 */
	public static class Part extends SdeUiViewManager {

		/** 登録したデバイス */
		private final SdeDevPubBase mDevice;

		protected Part(SdeDevPubBase device) {
			mDevice = device;
		}

		public boolean read(HashMap<String, String> args) {
			return mDevice.read(toParam(args));
		}

		public boolean cancel(HashMap<String, String> args) {
			return mDevice.cancel(toParam(args));
		}

		/**
		 * 部品の破棄(device.barcode/destroy)。読み取り中のreadを終わらせる。
		 */
		@Override
		public void destroy() {
			// A destroyed part ends its pending read without answering any callback.
			mDevice.stopRead();
		}

		private static SdeCmnIFParam toParam(HashMap<String, String> args) {
			SdeCmnIFParam param = new SdeCmnIFParam();
			for (Map.Entry<String, String> arg : args.entrySet()) {
				param.addParam(arg.getKey(), arg.getValue());
			}
			return param;
		}
	}

	/**
	 * バーコードリーダの部品。device.barcodeのホスト(SdeUiWidgetWebView.checkInstance)は
	 * クラスの単純名が"SdeDevBarcodeReaderPub"の部品だけを受け付けるため、この名前にしている
	 * (プラグインのSdeDevBarcodeReaderPubはSdeExtDevBaseであり、部品(SdeUiViewManager)にはなれない)。
	 */
	public static class SdeDevBarcodeReaderPub extends Part {

		protected SdeDevBarcodeReaderPub(SdeDevPubBase device) {
			super(device);
		}
	}
}
