/*
 * Asks, in a non-cancelable dialog, whether to end everything. The negative button broadcasts an
 * app-wide end action, removes this app's status-bar notifications and finishes the activity. The
 * positive button only closes the dialog and finishes. The dialog is kept in a static field, and
 * every onStart cancels any earlier one before showing a new one, so restarts do not stack
 * dialogs.
 */
package com.zenlabex.jp.sbrowser4android.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

public class SdeCntlForceLogoutChooserActivity extends Activity{

	/**
	 * TAG
	 */
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Static so onStart can cancel a dialog left from an earlier start or instance.
	 */
	private static AlertDialog sAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SdeCmnLogTrace.d(TAG, "onCreate#IN");
		super.onCreate(savedInstanceState);
		SdeCmnLogTrace.d(TAG, "onCreate#OUT");
	}

	@Override
	protected void onStart() {
		super.onStart();

		if(sAlertDialog != null) {
			SdeCmnLogTrace.d(TAG, "onStart#IN mAlertDialog != null");

			try {
				// Failures while cancelling are logged and ignored. The finally block clears the
				// field so the new dialog below always replaces it.
				sAlertDialog.cancel();
			} catch (Exception e) {
				SdeCmnLogTrace.e(TAG, "onStart# Exception", e);
			} finally {
				sAlertDialog = null;
			}
		}else {
			SdeCmnLogTrace.d(TAG, "onStart#IN mAlertDialog == null");
		}

		AlertDialog.Builder alertDialogBuilder
		= new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(getResources().getString(R.string.conf))
							.setMessage(getResources().getString(R.string.dialog_msg))
							.setCancelable(false)
							.setNegativeButton(R.string.dialog_negative,
											   new DialogInterface.OnClickListener() {
												// The negative button is the one that ends
												// everything. Order: broadcast first, then clear
												// notifications, then close the dialog and the
												// activity.
												public void onClick( DialogInterface dialog, int which ) {
													//全アプリのえんど送信処理
													forceFinish();

													// 表示済のステータスバーの通知を全て削除する
													NotificationManager nm = (NotificationManager)
														SdeCntlForceLogoutChooserActivity.this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
														// NotificationManager.cancelAll removes only
														// notifications posted by this app.
														nm.cancelAll();

													dialog.cancel();
													SdeCntlForceLogoutChooserActivity.this.finish();
												}
											   })
						      .setPositiveButton(R.string.dialog_positive,
											     new DialogInterface.OnClickListener() {
												  // The positive button sends nothing and leaves the
												  // other screens running.
												  public void onClick(DialogInterface dialog, int which) {
													dialog.cancel();
													SdeCntlForceLogoutChooserActivity.this.finish();
												  }
												  });

		sAlertDialog = alertDialogBuilder.create();
		sAlertDialog.show();

		SdeCmnLogTrace.d(TAG, "onStart#OUT");
	}

	@Override
	protected void onPause() {
		SdeCmnLogTrace.d(TAG, "onPause#IN");
		super.onPause();
		SdeCmnLogTrace.d(TAG, "onPause#OUT");
	}

	@Override
	protected void onStop() {
		SdeCmnLogTrace.d(TAG, "onStop#IN");
		super.onStop();
		SdeCmnLogTrace.d(TAG, "onStop#OUT");
	}

	@Override
	protected void onDestroy() {
		SdeCmnLogTrace.d(TAG, "onDestroy#IN");
		super.onDestroy();
		SdeCmnLogTrace.d(TAG, "onDestroy#OUT");
	}

	/**
	 * アプリケーションを全て終了する
	 *
	 */
	private void forceFinish(){

		SdeCmnLogTrace.d(TAG, "forceFinish#IN");

		// Implicit broadcast with no extras. Only receivers registered for this exact action
		// react.
		Intent inntSend = new Intent("com.zenlabex.jp.sbrowser4android.all_end");
		getApplicationContext().sendBroadcast(inntSend);

		SdeCmnLogTrace.d(TAG, "forceFinish#OUT");
	}
}
