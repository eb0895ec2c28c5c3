package com.zenlabex.jp.sbrowser4android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLaunchMonitor;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlActivity;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiVarSpec;

/**
 * ScreenOffTimeOutReceiver
 *
 *   Fired by the alarm armed at screen-off: the screen stayed off longer than the
 *   profile's timeout, so every screen is ended with the screen-off timeout reason.
 */
public class ScreenOffTimeOutReceiver extends BroadcastReceiver {
	// Tag for Logcat
	private static final String TAG = "ScreenOffTimeOutReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		SdeCmnLogTrace.d(TAG, "onReceive#IN");
		// The reason is set before the broadcast so that the screens ending on ALLEND can read it
		// when they close.
		SdeCntlActivity.reason_ = SdeCmnLaunchMonitor.DisableLaunchReason.MSG_REASON_SCREENOFF_TIMEOUT;
		// sendBroadcast returns at once; the screens end later on their own threads.
		context.sendBroadcast(new Intent(SdeUiVarSpec.ALLEND));
		SdeCmnLogTrace.d(TAG, "onReceive#OUT");
	}
}
