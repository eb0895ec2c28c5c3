/*
 * Abstract base for extension devices: subclasses implement connect, disconnect, read, write and
 * cancel, each taking an SdeCmnIFParam and returning a boolean, and can look up the device name
 * through the shared helper.
 */
package com.zenlabex.jp.sbrowser4android.extend;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnBarcodeReaderParser;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;

/***
 * Base class for extension devices such as barcode readers.
 * 
 */
abstract public class SdeExtDevBase extends SdeCmnIFBase {

	/** Barcode Reader Name */
	protected static String deviceName;

	abstract public boolean connect(SdeCmnIFParam param);

	abstract public boolean disconnect(SdeCmnIFParam param);

	abstract public boolean read(SdeCmnIFParam param);

	abstract public boolean write(SdeCmnIFParam param);

	abstract public boolean cancel(SdeCmnIFParam param);

	/**
	 * Reads the name from SdeCmnBarcodeReaderParser each time it is called; the static deviceName
	 * field is not used here.
	 */
	protected String sdeGetDeviceName() {
		return SdeCmnBarcodeReaderParser.getName();
	}

}
