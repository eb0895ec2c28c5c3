/*
 * Hand-written signature plug-in on SdeDevPubBase: read opens an SdeSignatureDialog on the current
 * WebView with the caller's parameters, and cancel reports a failed signature result.
 */
package com.zenlabex.jp.sbrowser4android.pub.device;

import android.content.Intent;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sde4sd.commons.signaturedialog.SdeSignatureDialog;
import com.zenlabex.jp.sde4sd.commons.signaturedialog.SdeSignatureDialogActivity;

import java.util.HashMap;

/**
 * 手書き署名のデバイスプラグイン。
 * 読み取りは画面の署名パッド(SdeSignatureDialog.signature、同じパラメータ)で行う。
 */
public class SdeDevHandWrittenSignaturePub extends SdeDevPubBase {

	@Override
	protected boolean startRead(SdeCmnIFParam param) {
		SdeSignatureDialog dialog = new SdeSignatureDialog();
		dialog.setWebview(getWebview());
		return dialog.signature(param);
	}

	@Override
	protected Intent getCancelResult() {
		// The failed result mirrors the dialog's result layout: a status map with an empty error
		// message, plus a data map with an empty PNG and a 0 by 0 size.
		HashMap<String, String> result = new HashMap<>();
		result.put(SdeSignatureDialogActivity.KEY_RESULT_STATUS, SdeSignatureDialogActivity.RESULT_FAILED);
		result.put(SdeSignatureDialogActivity.KEY_RESULT_ERRMESSAGE, "");
		HashMap<String, String> data = new HashMap<>();
		data.put(SdeSignatureDialogActivity.KEY_RESULT_PNG, "");
		data.put(SdeSignatureDialogActivity.KEY_RESULT_WIDTH, "0");
		data.put(SdeSignatureDialogActivity.KEY_RESULT_HEIGHT, "0");
		// This action is also the one that read registers its receiver on.
		Intent intent = new Intent(SdeSignatureDialog.ACTION_SIGNATURE_DIALOG_RESULT);
		intent.putExtra(SdeSignatureDialogActivity.KEY_ACTIVITY_RESULT, result);
		intent.putExtra(SdeSignatureDialogActivity.KEY_RESULT_DATA, data);
		return intent;
	}

	@Override
	protected Part newPart() {
		// A plain Part is registered, not the barcode-named one.
		return new Part(this);
	}
}
