/*
 * Prepares the outputs for a capture session on the camera that is already open, then asks the
 * device to build the session. onEnter takes the rotated TextureView size and snaps it to the
 * nearest supported JPEG output size. It wraps the view's SurfaceTexture in a preview Surface,
 * reads the maximum zoom, and creates a JPEG ImageReader of the same size. Each of these is stored
 * on the shared machine for the later states. When the session is ready, the session callback
 * moves to PreviewState; on failure it passes null to next.
 */
package com.zenlabex.jp.sde4sd.commons.camera.camera2.state;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sde4sd.commons.camera.camera2.CameraStateMachine;
import com.zenlabex.jp.sde4sd.commons.camera.camera2.util.Camera2Util;

import java.util.ArrayList;
import java.util.List;

/**
 * カメラ キャプチャ セッションを生成し前処理。
 *
 */
public class CreateSessionState extends State {
    public static final String TAG = "CreateSessionState";

    public CreateSessionState(CameraStateMachine machine) {
        super(machine);
    }

    @Override
    protected void onEnter() throws CameraAccessException {
        // プレビュー用に、TextureViewのサイズを得る
        Size previewBufferSize = getPreviewBufferSize(machine.previewTextureView);
        // Stored because PreviewState uses this size to adjust the TextureView transform.
        machine.previewBufferSize = previewBufferSize;

        // プレビュー用のサーフェスを生成する
        machine.previewSurface = createSurface(previewBufferSize);

        // カメラの最大ズーム率を取得する
        machine.previewMaxZoomScale = Camera2Util.getCameraMaxZoomScale(machine);

        // 写真撮影用のサイズを取得し、イメージリーダーを生成
        Size takePictureSize = getTakePictureSize(machine.previewTextureView);
        // The picture size equals the preview buffer size. createImageReader snaps it again, and
        // because it is already a supported JPEG size, the exact match returns it unchanged.
        machine.takePictureImageReader = createImageReader(takePictureSize, ImageFormat.JPEG);

        // セッション生成
        List<Surface> surfaces = new ArrayList<>(2);
        surfaces.add(machine.previewSurface);
        surfaces.add(machine.takePictureImageReader.getSurface());
        // Later requests can target only surfaces listed here. PreviewState and PreCaptureState
        // target the preview surface, and TakePictureState targets the reader's surface. The
        // outcome arrives on machine.handler through sessionCallback.
        machine.cameraDevice.createCaptureSession(surfaces, sessionCallback, machine.handler);
    }

    @Override
    protected void onExit() {
    }

    /**
     * TextureViewのサイズから、プレビューバッファのサイズを得る。
     *
     * @param previewTextureView TextureView
     * @return プレビューバッファサイズ
     */
    private Size getPreviewBufferSize(TextureView previewTextureView)
            throws CameraAccessException {
        Size previewSize = getSimilarSupportedSize(
                Camera2Util.getRotatedViewSize(machine, previewTextureView),
                ImageFormat.JPEG);
        return previewSize;
    }

    /**
     * TextureViewのサイズから、写真撮影バッファのサイズを得る。
     *
     * @param previewTextureView TextureView
     * @return 写真撮影バッファのサイズ
     */
    private Size getTakePictureSize(TextureView previewTextureView)
            throws CameraAccessException {
        return getPreviewBufferSize(previewTextureView);
    }

    /**
     * サーフェスを生成する。
     *
     * @param size サーフェスサイズ
     * @return サーフェス
     */
    private Surface createSurface(Size size) {
        // プレビュー用のサーフェス
        SurfaceTexture surfaceTexture = machine.previewTextureView.getSurfaceTexture();
        // Makes the camera write frames of the chosen supported size into the view's texture,
        // rather than frames of the view's own pixel size.
        surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
        Surface surface = new Surface(surfaceTexture);
        return surface;
    }

    /**
     * ImageReaderを生成する。
     *
     * @param size ImageReaderのサイズ
     * @param format 画像フォーマット
     * @return ImageReader
     */
    private ImageReader createImageReader(Size size, int format) throws CameraAccessException {
        // サポートされているサイズから、近い値に変更
        size = getSimilarSupportedSize(size, format);
        SdeCmnLogTrace.d(TAG, "create ImageReader. size is " + size.getWidth() + "x" + size.getHeight());
        // The reader holds at most two images at a time.
        ImageReader imageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), format, 2/*maxImages*/);
        return imageReader;
    }

    /**
     * 指定フォーマットでサポートされているプレビューサイズを得る。
     *
     * @param format jpegなど
     * @return サポートされているサイズ
     */
    private Size[] getSupportedPreviewSizes(int format) throws CameraAccessException {
        CameraManager manager = machine.cameraManager;
        CameraCharacteristics characteristics = manager.getCameraCharacteristics(machine.cameraDevice.getId());
        if (characteristics != null) {
            StreamConfigurationMap streamConfigurationMap = characteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Sizes come from the stream configuration of the device already stored on the
            // machine, so machine.cameraDevice must be set before this state is entered.
            return streamConfigurationMap.getOutputSizes(format);
        }
        return new Size[0];
    }

    /**
     * 指定フォーマットでサポートされているプレビューサイズの中で、最も近いものを得る。
     *
     * @param reqSize リクエストサイズ
     * @param format jpegなど
     * @return サポートされているサイズ (指定サイズと同じか近似のもの)
     */
    private Size getSimilarSupportedSize(Size reqSize, int format) throws CameraAccessException {
        Size rtnSize = null;
        Size[] sizes = getSupportedPreviewSizes(format);
        int similarDiff = Integer.MAX_VALUE;

        rtnSize = new Size(reqSize.getWidth(), reqSize.getHeight());

        // A null or empty list leaves the requested size unchanged.
        if (sizes != null && 0 < sizes.length) {
            for (Size support : sizes) {
                int widthDiff = support.getWidth() - reqSize.getWidth();
                int heightDiff = support.getHeight() - reqSize.getHeight();
                // Squared distance between sizes. For a request of 1080x1920, a supported
                // 1080x1440 scores 0+480²=230400 and 1200x1920 scores 120²+0=14400, so 1200x1920
                // wins. Because the test uses <=, a later size with an equal score replaces an
                // earlier one.
                int newDiff = widthDiff * widthDiff + heightDiff * heightDiff;
                if (newDiff <= similarDiff) {
                    similarDiff = newDiff;
                    rtnSize = support;
                }

                if (similarDiff <= 0) {
                    // ぴったり一致
                    rtnSize = support;
                    break;
                }
            }
        }

        return rtnSize;
    }

    private final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
            SdeCmnLogTrace.d(TAG, "onConfigured");

            // The session is stored only while this state is active. next also does nothing once
            // the state has exited.
            if (isActive) {
                machine.cameraCaptureSession = cameraCaptureSession;
            }
            next(new PreviewState(machine));
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
            SdeCmnLogTrace.d(TAG, "onConfigureFailed");

            // セッション生成に失敗
            next(null);
        }
    };
}
