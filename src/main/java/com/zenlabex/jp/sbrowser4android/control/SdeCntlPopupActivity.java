/*
 * Popup screen built on SdeCntlActivity's initialize. On success it registers a receiver for an
 * action ending in its screen name and finishes when such a broadcast arrives. On failure it opens
 * the login screen and finishes both the screen controller's current activity and itself. Either
 * way it registers itself with SdeMDMFile, and onDestroy unregisters the receiver only if it was
 * registered.
 */
package com.zenlabex.jp.sbrowser4android.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.mdm.SdeMDMFile;
import com.zenlabex.jp.sbrowser4android.ui.screen.SdeUiScreenController;

/*******************************************************************************
 * クラス名 ： SdeCntlPopupActivity
 * 概要	：ポップアップを表示するクラス
 *
 ******************************************************************************/
public class SdeCntlPopupActivity extends SdeCntlActivity {

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Set only after registerReceiver succeeds. This way onDestroy skips unregistering when
	 * initialization failed, since unregistering an unknown receiver throws
	 * IllegalArgumentException.
	 */
	private boolean mRegistedFilter = false;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SdeCmnLogTrace.d(TAG, "onReceived#IN " + "Received message");
			// Any matching broadcast closes the popup; the intent's contents are not read.
			finish();
			SdeCmnLogTrace.d(TAG, "onReceived#OUT " + "Received message");
		}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SdeCmnLogTrace.d(TAG, "onCreate#IN");

		//画面を構築する
		boolean init_result = initialize();

		if (init_result) {
			SdeCmnLogTrace.d(TAG, "onCreate# Initialize successed.");
			// The action is the package prefix plus this screen's name, so each screen has its own
			// close action. Senders must hold the permission named by broadcast_permission.
			IntentFilter filter1 = new IntentFilter("com.zenlabex.jp.sbrowser4android.control." + mScreenName);
			registerReceiver(mBroadcastReceiver, filter1, this.getResources()
					.getString(R.string.broadcast_permission), null);
			mRegistedFilter = true;
		} else {
			SdeCmnLogTrace.w(TAG, "onCreate# Initialize failed.");
			//LoginScreenへ
			startActivity(new Intent("com.zenlabex.jp.sbrowser4android.ui.LOGIN"));
			// The screen controller's current activity is finished too, so the failed popup does
			// not leave it behind the login screen.
			SdeCntlActivity currentAct = SdeUiScreenController.getInstance().mSdeCntlActivity;	
			if (currentAct != null) {
				currentAct.finish();
			}
			finish();
		}
		
		// Runs on the failure path too, after finish has been requested.
		SdeMDMFile.setSdeCntlActivity(this);

		SdeCmnLogTrace.d(TAG, "onCreate#OUT");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mRegistedFilter) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}

}
