/*
 * Barcode device plug-in on SdeDevPubBase: read runs a QRCodeReader bound to the current WebView,
 * and cancel reports a failed QR reader result.
 */
package com.zenlabex.jp.sbrowser4android.pub.device;

import android.content.Intent;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sde4sd.commons.qrcode.QRCodeReader;
import com.zenlabex.jp.sde4sd.commons.qrcode.QRCodeReaderActivity;

/**
 * バーコードリーダのデバイスプラグイン。
 * 読み取りはカメラのバーコード読み取り(QRCodeReader、パラメータcallback/barcodeformat)で行う。
 */
public class SdeDevBarcodeReaderPub extends SdeDevPubBase {

	@Override
	protected boolean startRead(SdeCmnIFParam param) {
		QRCodeReader reader = new QRCodeReader();
		reader.setWebview(getWebview());
		return reader.read(param);
	}

	@Override
	protected Intent getCancelResult() {
		Intent intent = new Intent(QRCodeReader.ACTION_QRCODE_READER_RESULT);
		intent.putExtra(QRCodeReaderActivity.KEY_RESULT_RESULT, QRCodeReaderActivity.RESULT_FAILED);
		// The failed result carries empty data and uses the same action the pending read listens
		// on.
		intent.putExtra(QRCodeReaderActivity.KEY_RESULT_DATA, "");
		return intent;
	}

	@Override
	protected Part newPart() {
		// The nested part named like this class is registered, not this plug-in itself.
		return new SdeDevPubBase.SdeDevBarcodeReaderPub(this);
	}
}
