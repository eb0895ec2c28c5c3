/*
 * Bounce screen: each time it is created or handed a new intent, it starts the browser's top
 * screen in front and finishes itself, so it never stays visible.
 */
package com.zenlabex.jp.sbrowser4android.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTopActivityPub;

/**
 * SdeLockScreenActivity
 *
 * ブロック対象のアプリが前面に出た時に起動され、ブラウザを前面に戻して終了する。
 * ブロック対象のアプリが前面にある間、繰り返し起動される。
 *
 */
public class SdeLockScreenActivity extends Activity {
	/** ログ用TAG */
	private final String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SdeCmnLogTrace.d(TAG, "onCreate#IN");
		returnToBrowser();
		SdeCmnLogTrace.d(TAG, "onCreate#OUT");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SdeCmnLogTrace.d(TAG, "onNewIntent#IN");
		// A launch that reaches an existing instance arrives here instead of onCreate, so it must
		// bounce back too.
		returnToBrowser();
		SdeCmnLogTrace.d(TAG, "onNewIntent#OUT");
	}

	/**
	 * ブラウザのトップ画面を前面に出し、この画面を閉じる
	 */
	private void returnToBrowser() {
		Intent intent = new Intent(this, SdeCntlTopActivityPub.class);
		// REORDER_TO_FRONT brings an already-running top screen forward instead of creating
		// another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}
}
