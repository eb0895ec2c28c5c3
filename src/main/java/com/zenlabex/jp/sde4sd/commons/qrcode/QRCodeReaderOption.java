/*
 * Holds the format name lists that QRCodeReaderActivity passes to ScanOptions for the barcode and
 * qrcode choices. The lists are fixed when the class loads and cannot be changed by callers.
 */
package com.zenlabex.jp.sde4sd.commons.qrcode;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QRCodeReaderOption {
    public static final String AZTEC = "AZTEC";
    public static final String CODABAR = "CODABAR";
    public static final String MAXICODE = "MAXICODE";
    public static final String UPC_EAN_EXTENSION = "UPC_EAN_EXTENSION";

    /** One-Dimensional barcodes */
    public static final Collection<String> ONE_D_CODE_TYPES = list(
            "UPC_A", "UPC_E", "EAN_8", "EAN_13", "UPC_EAN_EXTENSION",
            "RSS_14", "RSS_EXPANDED",
            "CODE_39", "CODE_93", "CODE_128", "CODABAR", "ITF");

    /** Two-Dimensional codes */
    public static final Collection<String> TWO_D_CODE_TYPES = list(
            "QR_CODE", "DATA_MATRIX", "AZTEC", "PDF_417", "MAXICODE");

    /** Small functions to generate immutable lists  */
    private static List<String> list(String... values) {
        // Arrays.asList gives a fixed-size list backed by the varargs array, and the wrapper also
        // blocks set, so the constants cannot be changed.
        return Collections.unmodifiableList(Arrays.asList(values));
    }
}
