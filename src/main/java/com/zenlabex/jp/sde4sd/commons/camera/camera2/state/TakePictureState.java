/*
 * Takes one still JPEG picture and then returns to PreviewState. onEnter registers the machine's
 * picture listener on the ImageReader and records the orientation for the picture. It then sends a
 * single still-capture request that targets only the reader's surface, using the same AF, AE and
 * zoom settings as the preview. When the capture completes, the callback moves back to
 * PreviewState.
 */
package com.zenlabex.jp.sde4sd.commons.camera.camera2.state;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import com.zenlabex.jp.sde4sd.commons.camera.camera2.CameraStateMachine;
import com.zenlabex.jp.sde4sd.commons.camera.camera2.util.Camera2Util;

/**
 * 写真撮影を実施する。
 *
 */
public class TakePictureState extends State {
    public static final String TAG = "TakePictureState";

    public TakePictureState(CameraStateMachine machine) {
        super(machine);
    }

    @Override
    protected void onEnter() throws CameraAccessException {
        // 写真撮影のリスナを登録
        machine.takePictureImageReader.setOnImageAvailableListener(machine.takePictureListener, machine.handler);

        // オリエンテーション取得
        machine.takePictureOrientation = Camera2Util.getOrientation(machine);

        // 静止画のキャプチャリクエスト生成する。
        CaptureRequest.Builder captureBuilder = machine.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
        captureBuilder.addTarget(machine.takePictureImageReader.getSurface());

        // AFは写真用の連続オートフォーカス
        captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

        // AETrigger: 自動露出にさせる
        captureBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH);

        // ZOOM
        float zoomScale = machine.getZoomScale();
        if (1.0f < zoomScale) {
            captureBuilder.set(CaptureRequest.SCALER_CROP_REGION, Camera2Util.makeZoomRect(machine, zoomScale));
        }

        // キャプチャセッションで静止画キャプチャリクエスト
        machine.cameraCaptureSession.capture(captureBuilder.build(), captureCallback, machine.handler);
    }

    @Override
    protected void onExit() {
        // リスナを解除
        machine.takePictureListener = null;
    }

    /**
     * 写真撮影時の、コールバック。
     */
    private final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureProgressed(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, CaptureResult captureResult) {
            onCaptureResult(captureResult, false);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, TotalCaptureResult totalCaptureResult) {
            onCaptureResult(totalCaptureResult, true);
        }

        private void onCaptureResult(CaptureResult captureResult, boolean isComplete) {
            // 写真が取れたので、プレビューステージに戻る
            if (isComplete) {
                next(new PreviewState(machine));
            }
        }
    };
}
