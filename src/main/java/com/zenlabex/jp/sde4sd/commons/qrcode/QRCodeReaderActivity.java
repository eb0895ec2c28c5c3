/*
 * Screen that runs one scan and reports it by broadcast. On create it gets camera permission if
 * needed, then locks the screen to the current rotation. It starts a capture screen built from
 * ScanOptions with the format taken from the launching intent. onActivityResult records a status
 * and text and finishes. onDestroy broadcasts those two fields with the action QRCodeReader
 * listens for. Because the broadcast is sent in onDestroy, any exit reports a result, including an
 * exit after permission is denied, where both fields are still null.
 */
package com.zenlabex.jp.sde4sd.commons.qrcode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;
import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

public class QRCodeReaderActivity extends Activity {
    private static final String TAG = "QRCodeReaderActivity";
    /**
     * Sent as the status extra, which QRCodeReader places in the callback's status field.
     */
    public static final String RESULT_SUCCESS = "status.OK";
    public static final String RESULT_FAILED = "status.NG";
    public static final String KEY_RESULT_RESULT = "result";
    public static final String KEY_RESULT_DATA = "data";

    /**
     * Values accepted in the format extra; setBarcodeFormat maps them to library format lists.
     */
    private static final String ONE_D_CODE_TYPES = "barcode";
    private static final String TWO_D_CODE_TYPES = "qrcode";
    private static final String ALL_CODE_TYPES = "all";

    /**
     * Both stay null unless onActivityResult runs before the screen is destroyed.
     */
    private String mScanData = null;
    private String mScanResult = null;
    private static int REQUEST_CAMERA_PERMISSION = 1001;
    private static final int REQUEST_CODE_SCAN = 2001;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 23 the camera permission is granted at install, so no runtime check is needed.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startQrCodeReader();
        } else if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startQrCodeReader();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    private void startQrCodeReader() {
        WindowManager wm = getWindowManager();
        int rotation = wm.getDefaultDisplay().getRotation();
        // Locks the screen to the orientation it has now so it does not rotate during the scan;
        // for example ROTATION_90 maps to landscape. ROTATION_180 leaves the requested orientation
        // unchanged.
        switch(rotation) {
            case Surface.ROTATION_0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_180:
                // Do nothing.
                break;
            case Surface.ROTATION_90:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_270:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
        ScanOptions options = new ScanOptions();
        setBarcodeFormat(options);
        options.setCameraId(0);  // Use a specific camera of the device
        options.setBeepEnabled(false);
        options.setBarcodeImageEnabled(true);
        // Keeps the capture screen from rotating to follow the device.
        options.setOrientationLocked(true);
        options.setCaptureActivity(QRCodeCaptureActivity.class);
        // The result comes back to onActivityResult under REQUEST_CODE_SCAN.
        startActivityForResult(options.createScanIntent(this), REQUEST_CODE_SCAN);
    }

    /**
     * カメラ許可のチェック結果取得
     *
     * @param requestCode  権限要求フラグ
     * @param permissions  要求した権限
     * @param grantResults 権限要求の結果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        if(requestCode == REQUEST_CAMERA_PERMISSION) {
            // Counts as granted only with exactly one granted result, so an empty result from an
            // interrupted request counts as denial.
            if (permissions.length == 1
                    && grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // カメラ許可
                startQrCodeReader();
            } else {
                // On API 30 and above a dialog that cannot be dismissed offers the settings screen
                // or cancel. Both choices finish the activity, so onDestroy broadcasts null status
                // and data.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    // カメラ不許可(Android11以上かつカメラ権限不許可)
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Dialogメッセージ
                    builder.setTitle(getResources().getString(R.string.camera_permission_not_granted_dialog_title))
                            .setMessage(getResources().getString(R.string.camera_permission_not_granted_dialog_text))
                            // Dialog外でボタンを押下させない
                            .setCancelable(false)
                            // Dialog内の設定ボタンの表示
                            .setPositiveButton(getResources().getString(R.string.camera_permission_not_granted_dialog_button_setting), (dialog, which) -> {
                                // FW設定画面へ遷移
                                String packageName = "package:" + getPackageName();
                                // Builds a URI such as package: followed by this app's package
                                // name, which the app details screen uses to show this app.
                                Uri uri = Uri.parse(packageName);
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));

                                // Dialog破棄
                                alertDialog = null;
                                finish();
                            })
                            // Dialog内のキャンセルボタンの表示
                            .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                                // Dialog破棄
                                dialog.cancel();
                                alertDialog = null;
                                finish();
                            });

                    // 作成したダイアログの表示
                    alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    // カメラ不許可(Android11未満かつカメラ権限不許可)
                    // Toastでメッセージの表示
                    Toast.makeText(this, R.string.permision_camera_msg, Toast.LENGTH_SHORT).show();

                    // CameraActivity用のエラー状態をブロードキャスト
                    Intent localIntent = new Intent();
                    // Broadcasts the camera error action, then finishes; onDestroy still sends the
                    // scan result broadcast with null fields.
                    localIntent.setAction("ext.sdesample.device.ExtSdeCameraImage.ACTION_SDECAMERA_ERROR");
                    sendBroadcast(localIntent);

                    finish();
                }
            }
        }
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    private void setBarcodeFormat(ScanOptions options) {
        Intent startIntent = getIntent();
        // This value was copied from the plugin's barcodeformat parameter.
        String barcodeFormat = startIntent.getStringExtra(QRCodeReader.KEY_BARCODE_FORMAT);
        if( barcodeFormat==null || barcodeFormat.isEmpty() ) {
            SdeCmnLogTrace.w(TAG,"setBarcodeFormat# barcodeFormat is invalid");
            return;
        }
        switch(barcodeFormat) {
            case ONE_D_CODE_TYPES:
                options.setDesiredBarcodeFormats(QRCodeReaderOption.ONE_D_CODE_TYPES);
                break;
            case TWO_D_CODE_TYPES:
                options.setDesiredBarcodeFormats(QRCodeReaderOption.TWO_D_CODE_TYPES);
                break;
            case ALL_CODE_TYPES:
                options.setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CODE_SCAN) {
            // Any non-null result intent counts as success; getContents can be null, and
            // QRCodeReader turns null text into an empty string.
            ScanIntentResult result = ScanIntentResult.parseActivityResult(resultCode, data);
            if (data != null) {
                mScanResult = RESULT_SUCCESS;
                mScanData = result.getContents();
            } else if(QRCodeCaptureActivity.isCancel) {
                // 戻るボタンで戻ったときは成功として返す
                QRCodeCaptureActivity.isCancel = false;
                mScanResult = RESULT_SUCCESS;
                mScanData = "";
            } else {
                mScanResult = RESULT_FAILED;
                mScanData = "";
                data = null;
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        // Finishes for any request code, which triggers the broadcast in onDestroy.
        finish();
    }

    @Override
    protected void onDestroy() {
        // QRコードリーダの結果を通知します（result, data) Broadcast にて
        Intent newIntent = new Intent(QRCodeReader.ACTION_QRCODE_READER_RESULT);
        newIntent.putExtra(KEY_RESULT_RESULT, mScanResult);
        newIntent.putExtra(KEY_RESULT_DATA, mScanData);
        sendBroadcast(newIntent);

        super.onDestroy();
    }
}
