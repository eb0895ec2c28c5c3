package com.zenlabex.jp.sbrowser4android.receiver;

import android.content.Context;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnScreenCapture;

/**
 * SdeReceiverManager
 *
 * アプリ全体で一つだけ動かす監視処理を登録する
 *
 */
public class SdeReceiverManager {
	/** ログ用TAG */
	private static final String TAG = "SdeReceiverManager";

	/** 画面キャプチャの監視(登録済みなら非null) */
	private static SdeCmnScreenCapture sScreenCapture = null;

	/**
	 * Static methods only.
	 */
	private SdeReceiverManager() {
	}

	/**
	 * 画面キャプチャの監視を開始する。既に開始していれば何もしない。
	 * SdeCmnScreenCapture が Handler を作るため、Looper のあるスレッドから呼ぶこと。
	 *
	 * @param context コンテキスト
	 */
	public static void RegistSdeCmnScreenCapture(Context context) {
		SdeCmnLogTrace.d(TAG, "RegistSdeCmnScreenCapture#IN");
		// The field is only assigned here and never cleared in this class, so later calls never
		// start a second watcher.
		if (sScreenCapture == null) {
			// The watcher outlives the caller (activity or service), so it keeps the application
			// context.
			sScreenCapture = new SdeCmnScreenCapture(context.getApplicationContext());
			sScreenCapture.startWatching();
		}
		SdeCmnLogTrace.d(TAG, "RegistSdeCmnScreenCapture#OUT");
	}
}
