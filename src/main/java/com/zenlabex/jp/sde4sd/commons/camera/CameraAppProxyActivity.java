/*
 * Sits between a caller and SdeCamera2Activity. It checks the camera permission, launches the
 * camera activity with the facing and viewfinder extras it was started with, and reports the
 * outcome as one of three broadcast actions (result, cancel or error). It finishes when it
 * receives the app's all-end broadcast. It also sends that broadcast itself from onResume when USB
 * debugging is detected under the matching security setting. The broadcasts carry only an action,
 * no extras.
 */
package com.zenlabex.jp.sde4sd.commons.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLaunchMonitor;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlActivity;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiSharedData;
import com.zenlabex.jp.sde4sd.commons.camera.camera2.SdeCamera2Activity;

public class CameraAppProxyActivity extends Activity {
    /** TAG */
    private static final String TAG = "CameraAppProxyActivity";
    /**
     * Set only while the denial dialog is shown, and cleared when either button closes it.
     */
    private AlertDialog mAlertDialog;
    /**
     * Request code matched in onRequestPermissionsResult. It is separate from RESULT_CAMERA, which
     * is matched in onActivityResult.
     */
    private static int REQUEST_CAMERA_PERMISSION = 1;
    private String facing = null;
    private String viewFinderImage = null;
    /**
     * Non-null only after startCamera has registered it. onDestroy unregisters it on that
     * condition.
     */
    private BroadcastReceiver mBroadcastReceiver = null;
    private static int RESULT_CAMERA = 1001;         // カメラから帰ってきた時のResult

    /** 全て終了を通知するBroadcastのaction名 */
    public static final String ALLEND = "com.zenlabex.jp.sbrowser4android.all_end";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Both extras are only passed through to the camera activity. When an extra is absent,
        // null is forwarded as is.
        facing = intent.getStringExtra("facing");
        viewFinderImage = intent.getStringExtra("viewfinderimage");

        // Before API 23 the camera permission is granted at install time, so the camera starts at
        // once.
        if (Build.VERSION.SDK_INT < 23) {
            startCamera();
        } else {
            // Androidバージョンが23以上の場合
            // パーミッションの許可状態を確認する
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                startCamera();

            } else {
                // If the user grants the permission, the camera then starts from
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA_PERMISSION);
            }
        }
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty result, as when the request is interrupted, is treated as a denial.
            if (permissions.length == 1 && grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                if(Build.VERSION.SDK_INT > 29) {
                    //Android 11以上の場合
                    AlertDialog.Builder builder =  new AlertDialog.Builder(this);
                    // The dialog cannot be dismissed by tapping outside it, so one of the two
                    // buttons must be pressed. Both buttons report an error and finish; the
                    // positive one first opens this app's settings page.
                    builder.setTitle(getResources().getString(R.string.camera_permission_not_granted_dialog_title))
                            .setMessage(getResources().getString(R.string.camera_permission_not_granted_dialog_text))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.camera_permission_not_granted_dialog_button_setting), (dialog, id) -> {
                                String pName = "package:" + getPackageName();
                                Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse(pName));
                                startActivity(appSettings);
                                sendBroadcast(new Intent("ext.sdesample.device.ExtSdeCameraImage.ACTION_SDECAMERA_ERROR"));
                                mAlertDialog = null;
                                finish();
                            })
                            .setNegativeButton(getResources().getString(R.string.cancel), (dialog, id) -> {
                                dialog.cancel();
                                sendBroadcast(new Intent("ext.sdesample.device.ExtSdeCameraImage.ACTION_SDECAMERA_ERROR"));
                                mAlertDialog = null;
                                finish();
                            });
                    mAlertDialog = builder.create();
                    mAlertDialog.show();
                } else {
                    // Android 10以下の場合
                    Toast.makeText(this, R.string.permision_camera_msg, Toast.LENGTH_SHORT).show();
                    // Without a dialog, the error broadcast and finish happen right away.
                    Intent intent = new Intent();
                    intent.setAction("ext.sdesample.device.ExtSdeCameraImage.ACTION_SDECAMERA_ERROR");
                    sendBroadcast(intent);
                    finish();
                }
            }
        }
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    private void startCamera(){
        //Cameraアプリを呼び出す
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        Intent intent = new Intent(this, SdeCamera2Activity.class);
        intent.putExtra("facing", facing);
        intent.putExtra("viewfinderimage", viewFinderImage);
        try{
            if (Build.VERSION.SDK_INT > 20) {
                getWindow().getDecorView().setSystemUiVisibility (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }

            // If no activity handles the intent, the ActivityNotFoundException skips the receiver
            // registration below and goes to the error broadcast.
            startActivityForResult(intent, RESULT_CAMERA);

            // 全て終了通知を受け取るBroadCastReceiverを登録
            IntentFilter filter = new IntentFilter();
            filter.addAction(CameraAppProxyActivity.ALLEND);
            // Receiving the all-end broadcast is reported as a cancel, after which this activity
            // finishes.
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 全て終了のbroadcastを受け取ったらactivityを終了するのみ
                    // （つまりカメラで撮影を終了した扱いとする）
                    Intent intent2 = new Intent();
                    intent2.setAction("ext.sdesample.device.ExtSdeCameraImage.ACTION_SDECAMERA_CANCEL");
                    sendBroadcast(intent2);
                    finish();
                }
            };
            // From API 33 the not-exported flag limits the receiver to broadcasts from this app,
            // such as the one sent in onResume.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
            else{
                registerReceiver(mBroadcastReceiver, filter);
            }
        }catch(ActivityNotFoundException e) {
            SdeCmnLogTrace.e(TAG, "startCamera# ActivityNotFoundException", e);
            Intent intent2 = new Intent();
            intent2.setAction("ext.sdesample.device.ExtSdeCameraImage.ACTION_SDECAMERA_ERROR");
            sendBroadcast(intent2);
        }
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "requestCode = " + requestCode + " resultCode = " + resultCode );
        // Any request code other than RESULT_CAMERA goes to the base class, and the activity
        // finishes whatever the outcome.
        if (requestCode == RESULT_CAMERA) {
            // Only RESULT_OK counts as a capture. Any other code, including the cancel from a back
            // press, is reported as a cancel.
            if (resultCode == RESULT_OK) {
                //撮影結果をsd_api拡張へ通知する。
                Intent intentSdeCamera = new Intent();
                intentSdeCamera.setAction("ext.sdesample.device.ExtSdeCameraImage.ACTION_SDECAMERA_RESULT");
                sendBroadcast(intentSdeCamera);

            } else {
                Intent intentSdeCamera = new Intent();
                intentSdeCamera.setAction("ext.sdesample.device.ExtSdeCameraImage.ACTION_SDECAMERA_CANCEL");
                sendBroadcast(intentSdeCamera);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        finish();

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    @Override
    public void onDestroy() {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        super.onDestroy();
        // The null check covers paths where startCamera never registered the receiver, such as a
        // denied permission or a missing camera activity.
        if(mBroadcastReceiver!=null){
            unregisterReceiver(mBroadcastReceiver);
        }
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    @Override
    protected void onResume() {
        // USBデバッグ監視
        SdeCmnLaunchMonitor mon = new SdeCmnLaunchMonitor(this);
        // The USB debug check runs only when the stored security setting is 1. On detection, the
        // all-end broadcast reaches this activity's own receiver if it is registered, and the
        // reason is recorded in SdeCntlActivity.
        int nSecutiryDebugMode = SdeUiSharedData.getSecurityInfo(this, SdeUiSharedData.SECURITY_PARAMS.USB_DEBUG_MODE);
        if(nSecutiryDebugMode == 1){
            if(mon.isUsbDebugMode()){
                sendBroadcast(new Intent(CameraAppProxyActivity.ALLEND));
                // 理由の設定
                SdeCntlActivity.reason_ = SdeCmnLaunchMonitor.DisableLaunchReason.MSG_REASON_USB_DEBUG;
            }
        }
        super.onResume();
    }
}
