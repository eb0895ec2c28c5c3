package com.zenlabex.jp.sde4sd.commons.camera;

import android.hardware.Camera;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * SdeCameraActivity(Camera1 API)で使用するカメラを保持するクラス。
 * SdeCameraSurfaceView がオープンし、撮影・解放は SdeCameraActivity から行う。
 */
public class SdeCameraClass {
    private static final String TAG = "SdeCameraClass";
    /** 使用するカメラID(端末の最初のカメラ。通常は背面カメラ) */
    private static final int CAMERA_ID = 0;

    private Camera mCamera = null;

    /**
     * コンストラクタ
     */
    public SdeCameraClass() {
    }

    /**
     * カメラをオープンし、プレビューの表示向きを設定する。既にオープン済みならそのまま返す。
     *
     * @param degrees 画面の回転角度(0/90/180/270)
     * @return カメラ
     */
    public Camera openCamera(int degrees) {
        SdeCmnLogTrace.d(TAG, "openCamera#IN degrees=" + degrees);
        // The display orientation is set only on the first open; a different degrees value is
        // ignored until closeCamera.
        if (mCamera == null) {
            // Camera.open throws RuntimeException when the camera is in use or unavailable;
            // mCamera then stays null.
            mCamera = Camera.open(CAMERA_ID);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(CAMERA_ID, info);
            // Back-facing sensor: the preview is turned by the sensor angle minus the screen rotation.
            mCamera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
        }
        SdeCmnLogTrace.d(TAG, "openCamera#OUT");
        return mCamera;
    }

    /**
     * オープン中のカメラを取得する。
     *
     * @return カメラ(未オープン・解放後は null)
     */
    public Camera getCamera() {
        return mCamera;
    }

    /**
     * プレビューを停止してカメラを解放する。未オープンなら何もしない。
     */
    public void closeCamera() {
        SdeCmnLogTrace.d(TAG, "closeCamera#IN");
        if (mCamera != null) {
            // The preview is stopped before release. Clearing the field lets the next openCamera
            // open a fresh camera.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        SdeCmnLogTrace.d(TAG, "closeCamera#OUT");
    }
}
