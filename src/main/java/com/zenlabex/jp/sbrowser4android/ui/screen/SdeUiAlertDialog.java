/*
 * Builds and shows a non-cancelable alert for a page request and reports the pressed button back
 * to the page. showDialog checks the parameters and wires one or two buttons. Their listeners call
 * notifyResult with 1 or 2, and notifyResult runs the page's callback through the widget that sent
 * the request.
 */
package com.zenlabex.jp.sbrowser4android.ui.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlActivity;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiVarSpec;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.util.HashMap;

/**
 * SdeUiAlertDialog
 *
 * ページから要求されたダイアログ(ui.screen/alertdialog)を表示し、
 * 押されたボタンをページのコールバックに返す
 *
 */
public class SdeUiAlertDialog {
	/** ログ用TAG */
	private final String TAG = getClass().getSimpleName();

	/** ボタン1が押された時にコールバックへ渡す値 */
	private static final int RESULT_BUTTON1 = 1;

	/** ボタン2が押された時にコールバックへ渡す値 */
	private static final int RESULT_BUTTON2 = 2;

	/** 表示する画面 */
	private final SdeCntlActivity mActivity;

	/** 呼び出し元のウィジェット */
	private final SdeUiWidgetWebView mWidget;

	/**
	 * コンストラクタ
	 *
	 * @param activity 表示する画面
	 * @param widget   呼び出し元のウィジェット
	 */
	public SdeUiAlertDialog(SdeCntlActivity activity, SdeUiWidgetWebView widget) {
		mActivity = activity;
		mWidget = widget;
	}

	/**
	 * ダイアログを表示する
	 *
	 * @param params title(任意), message, button1, button2(任意), callback(任意)
	 * @return 表示した場合 true、message か button1 が無い場合 false
	 */
	public boolean showDialog(HashMap<String, String> params) {
		SdeCmnLogTrace.d(TAG, "showDialog#IN");
		// A null map gets the same false result as a map lacking the required keys.
		if (params == null) {
			SdeCmnLogTrace.w(TAG, "showDialog#OUT Invalid parameter");
			return false;
		}
		String title = params.get(SdeUiVarSpec.KEY_TITLE);
		String message = params.get(SdeUiVarSpec.KEY_MESSAGE);
		String button1 = params.get(SdeUiVarSpec.KEY_BUTTON1);
		String button2 = params.get(SdeUiVarSpec.KEY_BUTTON2);
		// Final so both button listeners can capture it; the same callback receives either result.
		final String callback = params.get(SdeUiVarSpec.KEY_CALLBACK);
		// The dialog cannot be cancelled, so it needs at least the first button to be closed.
		if (message == null || button1 == null || button1.length() < 1) {
			SdeCmnLogTrace.w(TAG, "showDialog#OUT Invalid parameter");
			return false;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		// A missing title leaves the dialog without one, while an empty message string still
		// passes the check above.
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton(button1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						notifyResult(callback, RESULT_BUTTON1);
					}
				});
		// The second button is added only when its label is non-empty, so button2 "" gives a
		// one-button dialog.
		if (button2 != null && button2.length() > 0) {
			builder.setNegativeButton(button2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					notifyResult(callback, RESULT_BUTTON2);
				}
			});
		}
		builder.create().show();
		SdeCmnLogTrace.d(TAG, "showDialog#OUT");
		return true;
	}

	/**
	 * 押されたボタンをページのコールバックに返す
	 *
	 * @param callback コールバック関数名(無ければ何もしない)
	 * @param button   押されたボタン
	 */
	private void notifyResult(String callback, int button) {
		SdeCmnLogTrace.d(TAG, "notifyResult# button:" + button);
		// A null or empty callback means the page gets no result; the pressed button still closes
		// the dialog.
		if (callback != null && callback.length() > 0) {
			mWidget.doJavaScript(callback, button);
		}
	}
}
