/*
 * Holds the Camera2 objects for one activity and moves them through a chain of State objects.
 * nextState calls exit on the current state, swaps in the new one and calls enter on it. A
 * failure, or a move to null, ends in close, which releases the session, device, reader and
 * surface. open, takePicture, setZoomScale and setLensFacing are the public entry points; each
 * either starts a fresh state or builds a new PreviewState so that changed settings are applied.
 * Each state is constructed with this machine, so the states and the activity share its public
 * fields.
 */
package com.zenlabex.jp.sde4sd.commons.camera.camera2;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.ImageReader;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sde4sd.commons.camera.camera2.state.OpenCameraState;
import com.zenlabex.jp.sde4sd.commons.camera.camera2.state.PreCaptureState;
import com.zenlabex.jp.sde4sd.commons.camera.camera2.state.PreviewState;
import com.zenlabex.jp.sde4sd.commons.camera.camera2.state.State;
import com.zenlabex.jp.sde4sd.commons.camera.camera2.util.Camera2Util;

/**
 * カメラ操作における状態遷移(State)のマシーン
 */

public class CameraStateMachine {

    /**
     * Matched in SdeCamera2Activity.onRequestPermissionsResult to pick out the reply to the camera
     * permission request.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 256;
    public static final String TAG = "CameraStateMachine";

    /**
     * 現在の状態
     */
    public State state;


    public Activity activity;              // カメラ操作を包含するアクティビティ
    public CameraManager cameraManager;    // カメラ操作を行う基盤クラス

    public CameraDevice cameraDevice;
    public CameraCaptureSession cameraCaptureSession;
    public Surface previewSurface;         // プレビュー時にTargetになるSurface
    public Handler handler;

    public TextureView previewTextureView;
    public ImageReader takePictureImageReader;

    // 撮影指示後の撮影画像取得コールバック
    public ImageReader.OnImageAvailableListener takePictureListener;
    /**
     * Added to the device orientation when the activity rotates the captured bitmap.
     */
    public int takePictureOrientation = 0;

    public Size previewBufferSize = new Size(0,0);
    /**
     * Upper bound for previewZoomScale; both getter and setter also keep the scale at 1.0 or more.
     */
    public float previewMaxZoomScale = 1.0f;
    public float previewZoomScale = 1.0f;

    /**
     * Used as the answer of getLensFacing while no device is open, and changed only by
     * setLensFacing when a camera with that facing exists.
     */
    public int cameraLensFacing = CameraCharacteristics.LENS_FACING_BACK;

    private CameraStateMachine() {
        // DO NOTHING
    }

    /**
     * コンストラクタ
     * @param activity  カメラ操作を包含するアクティビティ
     */
    public CameraStateMachine(Activity activity) {
        this.activity = activity;
        this.cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * 状態を遷移する
     * @param nextState 次状態
     */
    public void nextState(State nextState) {

        // Kept before the swap so the log shows both the old and the new state.
        State nowState = this.state;
        SdeCmnLogTrace.d(TAG,"state: "
                + ((nowState != null) ? nowState.getClass().getSimpleName() : "(none)")
                + " -> "
                + ((nextState != null) ? nextState.getClass().getSimpleName() : "(none)"));

        // 現状態の終期処理と新状態の初期化処理
        // 遷移後の状態がnullの場合、カメラ関係のインスタンスを破棄する
        try {
            // The old state exits before the field changes, so exit runs while this.state still
            // points at it, and enter runs only after the new state is stored.
            if (this.state != null) {
                this.state.exit();
            }
            this.state = nextState;
            if (this.state != null) {
                this.state.enter();
            }
        } catch (CameraAccessException e) {
            // On any failure the state is dropped and close releases everything; because state is
            // already null, close does not call nextState again.
            SdeCmnLogTrace.w(TAG,"", e);
            this.state = null;
            this.close();
        } catch (Exception e) {
            SdeCmnLogTrace.e(TAG,"nextState# Exception", e);
            this.state = null;
            this.close();
        } finally {
            // A move to null also ends here: close sees state null, skips nextState and only
            // releases resources, so close and nextState(null) cannot loop.
            if (this.state == null) {
                this.close();
            }
        }
    }

    /**
     * カメラをオープンする
     */
    public void open() {
        // 既に動作中の場合、一旦処理を終了する
        if (this.state != null && this.state instanceof OpenCameraState) {
            SdeCmnLogTrace.w(TAG, "open() is already running...");
            return;
        }

        this.close();

        SdeCmnLogTrace.d(TAG, "open");
        this.nextState(new OpenCameraState(this));
    }

    /**
     * カメラを終了する
     */
    public void close() {
        // close with a live state runs nextState(null), whose finally calls close again; that
        // inner call finds state null and only releases the objects below.
        if (this.state != null) {
            SdeCmnLogTrace.d(TAG, "close");
            this.nextState(null);
        }
        if (this.cameraCaptureSession != null) {
            this.cameraCaptureSession.close();
            this.cameraCaptureSession = null;
        }
        if (this.cameraDevice != null) {
            this.cameraDevice.close();
            this.cameraDevice = null;
        }
        if (this.takePictureImageReader != null) {
            this.takePictureImageReader.close();
            this.takePictureImageReader = null;
        }
        if (this.previewSurface != null) {
            this.previewSurface.release();
            this.previewSurface = null;
        }
        this.takePictureListener = null;
    }

    /**
     * 撮像指示を行う
     * @param listener  撮像完了コールバック
     */
    public boolean takePicture(ImageReader.OnImageAvailableListener listener) {
        // Capture is only accepted from PreviewState; the false result lets the activity keep its
        // capture button enabled.
        if (!(this.state instanceof PreviewState)) { return false; }

        this.takePictureListener = listener;
        this.nextState(new PreCaptureState(this));
        return true;
    }

    /**
     * ズーム倍率を取得する
     * @return  ズーム倍率
     */
    public float getZoomScale() {
        // Clamps into the range 1.0 to max: with max 4.0, a stored 5.0 gives 4.0 and 0.5 gives
        // 1.0; if max were below 1.0 the result is 1.0.
        return Math.max(Math.min(this.previewZoomScale, this.previewMaxZoomScale), 1.0f);
    }

    /**
     * ズーム倍率を設定する
     * @return  適用後のズーム倍率（入力値が範囲外の場合、境界値）
     */
    public float setZoomScale(float zoomScale) {
        // The same clamp as getZoomScale is stored, and a new PreviewState is entered only while
        // previewing on a view, so the new scale can be applied.
        this.previewZoomScale = Math.max(Math.min(zoomScale, this.previewMaxZoomScale), 1.0f);
        if (this.state instanceof PreviewState && this.previewTextureView != null) {
            // プレビュー中のときだけ状態の再構築処理を行う
            this.nextState(new PreviewState(this));
        }
        return this.previewZoomScale;
    }

    /**
     * カメラの向きを取得する
     * @return  カメラの向き（未設定の場合、設定値）
     */
    public int getLensFacing() {
        // With no open device the configured facing is returned; otherwise the facing of the open
        // device is read back, or -1 if its characteristics cannot be read.
        if (this.cameraDevice == null) {
            return this.cameraLensFacing;
        }

        CameraCharacteristics characteristics = null;
        try {
            characteristics = this.cameraManager.getCameraCharacteristics(this.cameraDevice.getId());
            return characteristics.get(CameraCharacteristics.LENS_FACING);
        } catch (CameraAccessException e) {
            Log.w(TAG, e);
            return -1;
        }
    }

    /**
     * カメラの向きを設定する
     * @return  適用後のカメラの向き（使用可能なカメラが無い場合、-1）
     */
    public int setLensFacing(int lensFacing) {
        try {
            // A null id means no camera has that facing; -1 is returned and the stored facing is
            // left unchanged.
            String cameraId = Camera2Util.getCameraId(this.cameraManager, lensFacing);
            if (cameraId == null) {
                return -1;
            }
            Log.d(TAG, "Change Lens Facing" + this.cameraLensFacing + "->" + lensFacing);
            this.cameraLensFacing = lensFacing;

            // Only a live preview on a view is reopened; in any other state the new facing is just
            // stored.
            if (this.state instanceof PreviewState && this.previewTextureView != null) {
                // プレビュー中のときだけ状態の再構築処理を行う
                this.open();
            }
            return this.cameraLensFacing;
        } catch (CameraAccessException e) {
            Log.w(TAG, e);
            return -1;
        }
    }
}
