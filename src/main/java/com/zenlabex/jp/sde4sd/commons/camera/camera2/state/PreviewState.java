/*
 * Starts the continuous camera preview once a capture session exists, and is the state returned to
 * after each still capture. It adjusts the TextureView transform for the stored buffer size. It
 * then sets a repeating request with continuous-picture autofocus, auto-flash exposure and the
 * current zoom crop. Its result callback does nothing, so this state never calls next itself.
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
 * プレビューを実行する。
 *
 */
public class PreviewState extends State {
    public static final String TAG = "PreviewState";

    public PreviewState(CameraStateMachine machine) {
        super(machine);
    }

    @Override
    protected void onEnter() throws CameraAccessException {
        // 長辺短辺が入れ替わる場合、調整が入る
        Camera2Util.adjustTextureViewTransform(machine, machine.previewTextureView, machine.previewBufferSize, 1.0f);


        // プレビュー信号を取得するリクエストビルダーの生成
        CaptureRequest.Builder captureRequest = machine.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        // Only the preview surface is targeted, so the ImageReader receives no frames during
        // preview.
        captureRequest.addTarget(machine.previewSurface);

        // AFは写真用の連続オートフォーカス
        captureRequest.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

        // AETrigger: 自動露出にさせる
        captureRequest.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH);

        // ZOOM
        float zoomScale = machine.getZoomScale();
        if (1.0f < zoomScale) {
            captureRequest.set(CaptureRequest.SCALER_CROP_REGION, Camera2Util.makeZoomRect(machine, zoomScale));
        }

        // カメラキャプチャセッションで連続ビューリクエスト
        machine.cameraCaptureSession.setRepeatingRequest(captureRequest.build(), captureCallback, machine.handler);
    }

    @Override
    protected void onExit() {
    }

    /**
     * プレビュー連続取得時の、コールバック。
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

        // Progressed and completed results both arrive here, told apart by isComplete. The empty
        // body ignores both.
        private void onCaptureResult(CaptureResult captureResult, boolean isComplete) {
        }
    };
}
