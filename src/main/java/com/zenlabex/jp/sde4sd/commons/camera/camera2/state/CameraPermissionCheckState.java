/*
 * Decides whether the camera can be opened now. If the CAMERA permission is already granted, it
 * moves the machine to OpenCameraState. Otherwise it asks the user for the permission and stays in
 * this state, since nothing here reacts to the answer.
 */
package com.zenlabex.jp.sde4sd.commons.camera.camera2.state;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenlabex.jp.sde4sd.commons.camera.camera2.CameraStateMachine;

/**
 * カメラをオープンするための、権限チェックを行う。
 *
 */
public class CameraPermissionCheckState extends State {
    public static final String TAG = "CameraPermissionCheckState";

    public CameraPermissionCheckState(CameraStateMachine machine) {
        super(machine);
    }

    @Override
    protected void onEnter() throws CameraAccessException {
        if (ContextCompat.checkSelfPermission(machine.activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // カメラをオープンするために権限が必要
            String[] permission = new String[] { Manifest.permission.CAMERA };
            // Request code 256 identifies this request in the activity's permission result. This
            // branch makes no transition, so the machine stays in this state until something
            // outside it moves the machine on.
            ActivityCompat.requestPermissions(machine.activity, permission, 256);
        } else {
            // 権限あり
            next(new OpenCameraState(machine));
        }
    }

    @Override
    protected void onExit() {
    }
}
