/*
 * Plugin that starts the QR scanner screen and passes its result back to JavaScript. read saves
 * the callback name and format in static fields, registers a receiver for the result action, and
 * starts QRCodeReaderActivity with the format as an extra. It returns false and does nothing else
 * when no callback is given. When the activity broadcasts its result, the receiver unregisters
 * itself and notifyResult builds a call to the saved callback function. The call passes a status
 * object and the scanned text as a template literal.
 */
package com.zenlabex.jp.sde4sd.commons.qrcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFBase;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFParam;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * QRコードを読み取る為のプラグインです.
 *
 */
public class QRCodeReader extends SdeCmnIFBase {
    private static final String TAG = "QRCodeReader";
    public static final String KEY_BARCODE_FORMAT = "barcodeformat";
    /** QRコードリーダから結果を受け取るための Action */
    public static final String ACTION_QRCODE_READER_RESULT =
            "com.zenlabex.jp.sde4sd.commons.qrcode.QRCodeReaderActivity.ACTION_QRCODE_READER_RESULT";
    /** QRコードリーダから結果を受け取るための resultReceiver */
    private static QRCodeReaderResultReceiver sReceiver = null;
    private IntentFilter mIntentFilter;
    /**
     * Static, so a later read on any instance replaces the callback that a pending result will
     * use.
     */
    private static String sCallBack;
    private static String barcodeFormat;

    /**
     * QRコードリーダ起動
     *
     * @param param SdeCmnIFParam 起動パラメータ
     * <ul>
     * <li>callback　…　コールバック関数 </li>
     * </ul>
     * @return 処理の実行結果
     * <ul>
     * <li>true       … 正常終了</li>
     * <li>false      … 不正終了</li>
     * </ul>
     */
    public boolean read(SdeCmnIFParam param) {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        boolean ret = false;
        sCallBack = param.getStringParam("callback");
        barcodeFormat = param.getStringParam(KEY_BARCODE_FORMAT);

        if (sCallBack != null) {
            sReceiver = new QRCodeReaderResultReceiver();
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(ACTION_QRCODE_READER_RESULT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the flag keeps the receiver from accepting broadcasts sent by other
                // apps.
                sdeGetContext().registerReceiver(sReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                sdeGetContext().registerReceiver(sReceiver, mIntentFilter);
            }

            Intent intent = new Intent(sdeGetContext(), QRCodeReaderActivity.class);
            // The activity reads this extra in setBarcodeFormat, and a null or unknown value
            // leaves the scanner's default formats.
            intent.putExtra(KEY_BARCODE_FORMAT, barcodeFormat);
            sdeGetContext().startActivity(intent);

            ret = true;
        }
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
        return ret;
    }

    /**
     * QRコードリーダから受け取った結果を通知します
     * @param result QRReader の結果
     * @param data 読み取ったデータ
     */
    private void notifyResult(String result, String data) {
        if (sCallBack != null) {
            // Backslashes are escaped first so the backslashes added before backticks and dollar
            // signs are not doubled; for example a`b$c becomes a\`b\$c, which stays literal inside
            // the template string. Null data becomes an empty string.
            String escaped = data == null ? "" : data.replace("\\", "\\\\")
                    .replace("`", "\\`")
                    .replace("$", "\\$");
            StringBuilder sb = new StringBuilder();
            // Produces for example cb({'status':'status.OK'},`text`); a null result is appended as
            // the text null.
            sb.append(sCallBack)
                    .append("({")
                    .append("'status':").append("'")   // ステータス
                    .append(result)
                    .append("'")
                    .append("},`")
                    .append(escaped)
                    .append("`)");
            sdeCallBackJavaScript(sb.toString());
        }
        SdeCmnLogTrace.d(TAG, "notifyResult#OUT");
    }

    /**
     * QRコードリーダから結果を受け取るための inner class
     */
    public class QRCodeReaderResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context contextIn, Intent intentIn) {
            SdeCmnLogTrace.d(TAG, "QRCodeReaderResultReceiver:onReceive#IN");
            if (intentIn != null) {
                String action = intentIn.getAction();
                if (ACTION_QRCODE_READER_RESULT.equals(action)) {
                    // Only the receiver saved by the latest read is unregistered, and clearing it
                    // avoids unregistering the same receiver twice.
                    if(sReceiver != null) {
                        contextIn.unregisterReceiver(sReceiver);
                        sReceiver = null;
                    }

                    // QRコードリーダの結果を受け取ります（result, data)
                    String scanResult = intentIn.getStringExtra(QRCodeReaderActivity.KEY_RESULT_RESULT);
                    String scanData = intentIn.getStringExtra(QRCodeReaderActivity.KEY_RESULT_DATA);
                    notifyResult(scanResult, scanData);
                }
            }
            SdeCmnLogTrace.d(TAG, "QRCodeReaderResultReceiver:onReceive#OUT");
        }
    }
}
