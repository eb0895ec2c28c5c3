/*
 * Runs a repeating preview request before a still capture so that autofocus and auto exposure can
 * settle, then moves to TakePictureState. The first request uses auto flash and a 100 ms deadline.
 * If AE reports that flash is required, the request is replaced once by one that turns on the
 * torch, with a 3 s deadline. The state advances when AF and AE have both stayed stable long
 * enough, or when the deadline has passed.
 */
package com.zenlabex.jp.sde4sd.commons.camera.camera2.state;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sde4sd.commons.camera.camera2.CameraStateMachine;
import com.zenlabex.jp.sde4sd.commons.camera.camera2.util.Camera2Util;

/**
 * プレキャプチャ用のリクエストを送信する。
 *
 */
public class PreCaptureState extends State {
    public static final String TAG = "PreCaptureState";

    public PreCaptureState(CameraStateMachine machine) {
        super(machine);
    }

    /**
     * Time of the last unstable result. The state advances only after 50 ms with no unstable
     * result.
     */
    private long latestUnstableTime = 0l;
    /**
     * Zero until the torch request starts, then its start time. Stable results within 1000 ms of
     * that start are not accepted.
     */
    private long startFlushTime = 0l;
    /**
     * Wall-clock time after which the state advances whatever AF and AE report.
     */
    private long stateTimeoutTime = 0l;

    @Override
    protected void onEnter() throws CameraAccessException {
        setPreCaptureRepeatingRequest(false);
    }

    @Override
    protected void onExit() {
    }

    /**
     * プレキャプチャ用のエンドレスリクエストを送信する。
     *
     * @param flush フラッシュ使用
     */
    private void setPreCaptureRepeatingRequest(boolean flush) throws CameraAccessException {
        CaptureRequest.Builder captureRequest = machine.cameraDevice.createCaptureRequest(
                CameraDevice.TEMPLATE_PREVIEW);

        captureRequest.addTarget(machine.previewSurface);

        // AFは写真用の連続オートフォーカス
        captureRequest.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

        long nowTime = System.currentTimeMillis();
        if (flush) {
            startFlushTime = nowTime;
            stateTimeoutTime = nowTime + 3000l;
            // AETrigger: 自動露出にし、フラッシュをトーチで点灯する
            captureRequest.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
            captureRequest.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
        } else {
            stateTimeoutTime = nowTime + 100l;
            // AETrigger: 事前キャプチャ中に、自動露出
            captureRequest.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH);
        }

        // ZOOM
        float zoomScale = machine.getZoomScale();
        // A crop region is set only when zoomed in. At 1.0 or below, the template's crop is left
        // as it is.
        if (1.0f < zoomScale) {
            captureRequest.set(CaptureRequest.SCALER_CROP_REGION, Camera2Util.makeZoomRect(machine, zoomScale));
        }

        // Replaces the repeating request already running, such as the preview started by
        // PreviewState or the earlier non-flash pre-capture request.
        machine.cameraCaptureSession.setRepeatingRequest(captureRequest.build(), captureCallback, machine.handler);
    }

    /**
     * イベントリスナ。
     */
    private final CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureProgressed(CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, CaptureResult captureResult) {
            onCaptureResult(captureResult, false);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            onCaptureResult(result, true);
        }

        private void onCaptureResult(CaptureResult result, boolean isComplete) {
            // AF状態を取得
            Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);

            // AE状態を取得
            Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);

            // Results can still arrive after this state has exited, because its repeating request
            // keeps running until PreviewState replaces it. Such results are ignored here.
            if (!isActive) {
                return;
            }

            // While the torch is on, AE may keep reporting FLASH_REQUIRED. The flash request is
            // started only once; later such results count as unsettled until the deadline.
            if (null != aeState && CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED == aeState
                    && 0l == startFlushTime) {
                // フラッシュガ必要
                try {
                    // フラッシュを使って再度プレキャプチャを行う
                    setPreCaptureRepeatingRequest(true);
                } catch (CameraAccessException e) {
                    SdeCmnLogTrace.w(TAG, "", e);
                    // 例外が出た場合、カメラは破棄する。
                    machine.close();
                }
                return;
            }

            // 状態が取得できない場合は安定とみなす
            boolean isAfStable = null == afState
                    || CaptureResult.CONTROL_AF_STATE_INACTIVE == afState
                    || CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED == afState;
            boolean isAeStable = null == aeState
                    || CaptureResult.CONTROL_AE_STATE_INACTIVE == aeState
                    || CaptureResult.CONTROL_AE_STATE_CONVERGED == aeState;
            long nowTime = System.currentTimeMillis();
            boolean isStable = isAfStable && isAeStable;
            // Example without flash, entered at t=0: a result at t=101 ms advances even while AF
            // is still scanning. In that case startFlushTime is 0, so its 1000 ms test always
            // passes on epoch times. Example with the torch started at t=0 (deadline 3000): stable
            // results before t=1001 cannot advance. A stable result at t=1200 advances only if the
            // last unstable result came before t=1150.
            boolean ignoreError = stateTimeoutTime < nowTime;
            boolean nextState = isStable
                    && latestUnstableTime + 50l < nowTime
                    && startFlushTime + 1000l < nowTime;

            if (ignoreError || nextState) {
                // AE と AF が安定したか、タイムアウトしたら、次のステージへ
                next(new TakePictureState(machine));

            } else if (!isStable) {
                // 未だ安定していない
                latestUnstableTime = nowTime;
            }
        }
    };
}
