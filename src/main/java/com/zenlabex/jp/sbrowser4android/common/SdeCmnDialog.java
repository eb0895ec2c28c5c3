/*
 * Shows a non-cancelable alert with a title, a message and one OK button, all given as resource
 * IDs. The last dialog is kept in a static field, and each call first dismisses it if it is still
 * showing, so at most one of these dialogs is on screen.
 */
package com.zenlabex.jp.sbrowser4android.common;

import android.app.Activity;
import android.app.AlertDialog;

import com.zenlabex.jp.sbrowser4android.R;

/**
 * ダイアログを表示するユーティリティクラス
 * 
 */
public class SdeCmnDialog {

	/** 定数定義 */
	private static final String TAG = "SdeCmnDialog";

	/** エラーダイアログ */
	private static AlertDialog alertDialog;

	private SdeCmnDialog() {
	}

	/**
	 * ダイアログ表示
	 * 
	 * @param activity
	 *            表示するActivity
	 * @param titleId
	 *            表示するエラーダイアログタイトルのリソースID
	 * @param msgId
	 *            表示するエラーダイアログメッセージのリソースID
	 */
	public static final void showAlertDialog(final Activity activity,
			final int titleId, final int msgId) {

		SdeCmnLogTrace.d(TAG, "showAlertDialog#IN ");

		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}

		// ジェネラルエラーダイアログを表示する。
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// With a null listener the OK button only closes the dialog.
		builder.setTitle(titleId).setMessage(msgId).setCancelable(false)
				.setNegativeButton(R.string.okay, null);
		alertDialog = builder.create();
		alertDialog.show();

		SdeCmnLogTrace.d(TAG, "showAlertDialog#OUT ");
	}
}
