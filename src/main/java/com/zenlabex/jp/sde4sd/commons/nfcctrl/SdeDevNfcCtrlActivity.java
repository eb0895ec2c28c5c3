/*
 * Shows a "hold the card over" dialog while capturing NFC tags through foreground dispatch, and
 * reports the outcome by broadcasting ACTION_NFC_ACTIVITY_RESULT to the receiver registered by
 * SdeDevNfcCtrl. onResume turns on dispatch to this activity through a PendingIntent and shows the
 * dialog. A scanned tag arrives in onNewIntent, which broadcasts it and finishes. The dialog's
 * cancel button, a dialog cancel or the Back key broadcast a cancel flag instead, and a missing
 * adapter broadcasts the not-found flag. onPause dismisses the dialog and turns dispatch off,
 * undoing onResume.
 */
package com.zenlabex.jp.sde4sd.commons.nfcctrl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.view.KeyEvent;

import com.zenlabex.jp.sbrowser4android.R;

/**
 * NFC読み取り画面。
 */
public class SdeDevNfcCtrlActivity extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	private static final String LOG_TAG = "SdeDevNfcCtrlActivity";

	// Activity終了を通知する為のAction
	static final String ACTION_NFC_ACTIVITY_RESULT = SdeDevNfcCtrlActivity.class.getName() + ".ACTION_NFC_ACTIVITY_RESULT";

	// Intentに格納するキー
	static final String EXTRA_KEY_TAG = "tag";
	static final String EXTRA_KEY_NFC_ADAPTER_NOT_FOUND = "nfcadapternotfound";
	static final String EXTRA_KEY_NFC_CANCEL = "nfccancel";

	private AlertDialog mDialog;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		SdeDevNfcCtrlLog.d(LOG_TAG, "onResume#IN");
		super.onResume();
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);

		if (null == adapter) {
			// 対応端末でない場合

			// インテント生成
			Intent intent = new Intent(ACTION_NFC_ACTIVITY_RESULT);
			// No tag is included here, and the receiver reports an unsupported device.
			intent.putExtra(EXTRA_KEY_NFC_ADAPTER_NOT_FOUND, true);

			// インテントを送信
			sendBroadcast(intent);

			// アクティビティ終了
			finish();
		} else {
			// Null filters and tech lists send every discovered tag to this activity while it is
			// in the foreground.
			adapter.enableForegroundDispatch(this, createPendingIntent(), null, null);
			// TAG読み取り
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.msg_hold_card_over));
			// A cancelable dialog lets Back or an outside touch reach onCancel, which sends the
			// cancel broadcast.
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.cancel, this);
			builder.setOnCancelListener(this);
			mDialog = builder.create();
			mDialog.show();
		}
		SdeDevNfcCtrlLog.d(LOG_TAG, "onResume#OUT");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		SdeDevNfcCtrlLog.d(LOG_TAG, "onPause#IN");
		super.onPause();
		if (null != mDialog) {
			// Dismissing on pause means each resume creates a fresh dialog. Android requires
			// foreground dispatch to be disabled before onPause completes.
			mDialog.dismiss();
			mDialog = null;
		}
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
		if (null != adapter) {
			adapter.disableForegroundDispatch(this);
		}
		SdeDevNfcCtrlLog.d(LOG_TAG, "onPause#OUT");
	}

	/**
	 * フォアグラウンドディスパッチ用に、この画面を呼び出すPendingIntentを生成する。
	 */
	private PendingIntent createPendingIntent() {
		SdeDevNfcCtrlLog.d(LOG_TAG, "createPendingIntent#IN");
		Intent intent = new Intent(this, getClass());
		// SINGLE_TOP makes the tag intent reach onNewIntent of this running instance instead of
		// starting another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int flag = PendingIntent.FLAG_CANCEL_CURRENT;
		// Android 12 and later require a mutability flag; the intent must be mutable so the system
		// can add the tag extras.
		if (Build.VERSION_CODES.S <= Build.VERSION.SDK_INT) {
			flag |= PendingIntent.FLAG_MUTABLE;
		}
		PendingIntent result = PendingIntent.getActivity(this, 0, intent, flag);
		SdeDevNfcCtrlLog.d(LOG_TAG, "createPendingIntent#OUT");
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		SdeDevNfcCtrlLog.d(LOG_TAG, "onNewIntent#IN");
		super.onNewIntent(intent);

		// インテント生成
		Intent newIntent = new Intent(ACTION_NFC_ACTIVITY_RESULT);
		newIntent.putExtra(EXTRA_KEY_NFC_ADAPTER_NOT_FOUND, false);
		// The tag extra may be null if the dispatched intent carried none.
		newIntent.putExtra(EXTRA_KEY_TAG, (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));

		// インテントを送信
		sendBroadcast(newIntent);

		// アクティビティ終了
		finish();
		SdeDevNfcCtrlLog.d(LOG_TAG, "onNewIntent#OUT");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		SdeDevNfcCtrlLog.d(LOG_TAG,"onKeyDown#IN keyCode:" + keyCode);
		// Back sends the cancel broadcast before the default key handling runs.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			cancel();
		}
		boolean ret = super.onKeyDown(keyCode, event);
		SdeDevNfcCtrlLog.d(LOG_TAG,"onKeyDown#OUT");
		return ret;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		SdeDevNfcCtrlLog.d(LOG_TAG,"onCancel#IN");
		cancel();
		SdeDevNfcCtrlLog.d(LOG_TAG,"onCancel#OUT");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SdeDevNfcCtrlLog.d(LOG_TAG,"onClick#IN which:" + which);
		cancel();
		SdeDevNfcCtrlLog.d(LOG_TAG,"onClick#OUT");
	}

	/**
	 * 読み取りのキャンセルメッセージを飛ばす。
	 */
	private void cancel() {
		SdeDevNfcCtrlLog.d(LOG_TAG,"cancel#IN");
		Intent intent = new Intent(ACTION_NFC_ACTIVITY_RESULT);
		// No not-found extra is set; the receiver checks cancel first, so that extra's default
		// does not apply.
		intent.putExtra(EXTRA_KEY_NFC_CANCEL, true);
		sendBroadcast(intent);
		finish();
		SdeDevNfcCtrlLog.d(LOG_TAG,"cancel#OUT");
	}
}
