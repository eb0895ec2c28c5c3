/*
 * Shows a notice dialog whose message is a string resource id passed in the launching intent, and
 * ends the whole process when the user taps its only button or when the activity is destroyed. The
 * dialog and the reason it shows are static, so they outlive a single start or instance. On each
 * onStart, a repeated reason keeps the dialog already showing, while a different reason cancels it
 * and builds a new one.
 */
package com.zenlabex.jp.sbrowser4android.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLaunchMonitor;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

public class SdeCntlForceLogoutActivity extends Activity {

	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Static so a later onStart, even on a new instance, can find the dialog already showing and
	 * either keep it or cancel it.
	 */
	private static AlertDialog sAlertDialog;
	/**
	 * Resource id of the message in the current dialog, compared with the incoming reason to
	 * suppress repeats.
	 */
	private static int sReason;

	/** 強制ログアウトの通知要因(Int) */
	public static final String INTENT_KEY_REASON = "REASON";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SdeCmnLogTrace.d(TAG, "onCreate#IN");

		super.onCreate(savedInstanceState);

		SdeCmnLogTrace.d(TAG, "onCreate#OUT");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 要因を取得(なければデフォルトでその他)
		int reason_ = getIntent().getIntExtra(INTENT_KEY_REASON, SdeCmnLaunchMonitor.DisableLaunchReason.MSG_REASON_OTHER.toStringResId());
		// The extra is used directly as a string resource id in getString below, so it must name a
		// string resource. When the extra is absent, the "other" reason's resource id is used.
		SdeCmnLogTrace.e(TAG, "onStart#IN getResources = " + this.getResources() + " SdeCntlActivity.reason_ = " + reason_);

		if(sAlertDialog != null) {
			SdeCmnLogTrace.d(TAG, "onStart mAlertDialog != null");

			//連発チェック
			if(sReason == reason_) {
				// Same reason as the dialog on screen: it stays and no second dialog is built.
				SdeCmnLogTrace.d(TAG, "onStart#OUT duplicate reason");
				sReason = reason_;
				return;
			}else {
				try {
					// An exception from cancelling is logged and swallowed. The finally block
					// clears the static either way, so a fresh dialog is always built below.
					sAlertDialog.cancel();
				} catch (Exception e) {
					SdeCmnLogTrace.e(TAG, "onStart# Exception", e);
				} finally {
					sAlertDialog = null;
				}
			}
		}else {
			SdeCmnLogTrace.d(TAG, "mAlertDialog == null");
		}

		// Stored before building so the next onStart compares against this dialog's reason.
		sReason = reason_;

		// ダイアログの生成
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SdeCntlForceLogoutActivity.this);
		// The message is the reason text followed by the appended string. Because the dialog is
		// not cancelable, back or outside taps do not close it; only the button does.
		alertDialogBuilder.setTitle(getResources().getString(R.string.notice))
							.setMessage(getResources().getString(reason_) + getResources().getString(R.string.append))
							.setCancelable(false)
							.setNegativeButton(R.string.okay, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									// Exits the process with status 1 instead of just finishing
									// the activity.
									System.exit(1);
								}
							});

		sAlertDialog = alertDialogBuilder.create();

		// ダイアログの表示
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
	public void onUserLeaveHint() {
		SdeCmnLogTrace.e(TAG, "onUserLeaveHint#IN");
		
		SdeCmnLogTrace.e(TAG, "onUserLeaveHint#OUT");
	}

	@Override
	protected void onDestroy() {
		SdeCmnLogTrace.d(TAG, "onDestroy#IN");

		super.onDestroy();

		// Any destruction of this activity also ends the process; the log line after this does not
		// run because System.exit does not return.
		System.exit(1);

		SdeCmnLogTrace.d(TAG, "onDestroy#OUT");
	}
}
