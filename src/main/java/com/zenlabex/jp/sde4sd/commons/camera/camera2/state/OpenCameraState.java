/*
 * Opens the camera chosen by lens facing and watches that device's lifecycle. onEnter checks the
 * CAMERA permission again and falls back to CameraPermissionCheckState when it is missing.
 * Otherwise it calls openCamera with a callback that stores the device and moves on to
 * CreateSessionState. The same callback also reports close, disconnect and error for the stored
 * device, and each of these closes the whole machine.
 */
package com.zenlabex.jp.sde4sd.commons.camera.camera2.state;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;

import androidx.core.content.ContextCompat;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sde4sd.commons.camera.camera2.CameraStateMachine;
import com.zenlabex.jp.sde4sd.commons.camera.camera2.util.Camera2Util;

/**
 * カメラをオープンする。
 *
 */
public class OpenCameraState extends State {
    public static final String TAG = "OpenCameraState";

    public OpenCameraState(CameraStateMachine machine) {
        super(machine);
    }

    @Override
    protected void onEnter() throws CameraAccessException {
        // カメラIDを取得し、カメラをオープン
        String cameraId = Camera2Util.getCameraId(machine.cameraManager, machine.cameraLensFacing);
        // The check is repeated because the permission can be revoked after
        // CameraPermissionCheckState passed, and openCamera requires it.
        if (ContextCompat.checkSelfPermission(machine.activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // カメラをオープンするために権限が必要
            next(new CameraPermissionCheckState(machine));
        } else {
            SdeCmnLogTrace.d(TAG, "openCamera: " + cameraId);
            machine.cameraManager.openCamera(cameraId, stateCallback, machine.handler);
        }
    }

    @Override
    protected void onExit() {
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            SdeCmnLogTrace.d(TAG, "onOpened " + cameraDevice);
            // A device that opens after this state has exited is closed instead of being stored or advanced.
            if (isActive) {
                machine.cameraDevice = cameraDevice;
                next(new CreateSessionState(machine));
            } else {
                cameraDevice.close();
            }
        }

        @Override
        public void onClosed(CameraDevice cameraDevice) {
            SdeCmnLogTrace.d(TAG, "onClosed " + cameraDevice);
            // Callbacks for any device other than the stored one are ignored. One example is a
            // device that onOpened closed because it opened after this state had exited.
            if (machine.cameraDevice != cameraDevice) {
                // 同じカメラではないので無視する
                return;
            }
            // 何かの理由にてクローズ
            machine.close();
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            SdeCmnLogTrace.d(TAG, "onDisconnected " + cameraDevice);
            if (machine.cameraDevice != cameraDevice) {
                // 同じカメラではないので無視する
                return;
            }
            // 例えば、別のカメラが使われ、このカメラが切断された
            machine.close();
        }

        @Override
        public void onError(CameraDevice cameraDevice, int i) {
            SdeCmnLogTrace.d(TAG, "onError " + i);
            if (machine.cameraDevice != cameraDevice) {
                // 同じカメラではないのでクローズのみ行う
                cameraDevice.close();
                // If opening fails before onOpened stores the device, machine.cameraDevice is
                // still null. When this state is still active, closing the machine keeps the
                // opening flow from stalling here.
                if (isActive && machine.cameraDevice == null) {
                    // オープン中にエラーとなった
                    machine.close();
                }
                return;
            }
            // カメラ閉塞しているとエラーになる
            machine.close();
        }
    };
}
