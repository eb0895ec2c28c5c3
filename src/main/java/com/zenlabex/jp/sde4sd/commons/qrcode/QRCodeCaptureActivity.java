package com.zenlabex.jp.sde4sd.commons.qrcode;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * QRコード読み取り画面(ZXing の CaptureActivity).<br>
 * 戻るボタンで閉じたことを QRCodeReaderActivity に知らせるため isCancel を立てる。
 */
public class QRCodeCaptureActivity extends CaptureActivity {
    private static final String TAG = "QRCodeCaptureActivity";

    /**
     * 戻るボタンで読み取りを終了したとき true。
     * QRCodeReaderActivity が結果(成功・空データ)を返した後に false へ戻す。
     */
    public static boolean isCancel = false;

    @Override
    public void onBackPressed() {
        SdeCmnLogTrace.d(TAG, "onBackPressed");
        // The flag is static and is set before super closes the screen, so the reader sees it when
        // the result arrives.
        isCancel = true;
        super.onBackPressed();
    }
}
