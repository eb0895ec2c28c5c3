/*
 * Shows the camera preview on a surface. It opens the camera through the shared SdeCameraClass
 * when the surface appears and closes it when the surface goes. The activity's pause and resume
 * calls close and reopen it in between, and mHasSurface tells resumeSurface whether a surface
 * exists to preview on.
 */
package com.zenlabex.jp.sde4sd.commons.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.io.IOException;

/**
 * SdeCameraActivity(Camera1 API)のプレビュー用サーフェイスビュー。
 * サーフェイスがある間カメラをオープンしてプレビューし、破棄・一時停止で解放する。
 */
public class SdeCameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "SdeCameraSurfaceView";

    /**
     * openCamera reuses an open camera and closeCamera does nothing when none is open, so a pause
     * followed by surface destruction closes the camera once.
     */
    private final SdeCameraClass mSdeCameraClass;
    /** 画面の回転角度(0/90/180/270) */
    private final int mDegrees;
    /** サーフェイスが生成済みか */
    private boolean mHasSurface = false;

    /**
     * コンストラクタ。
     *
     * @param context コンテキスト
     * @param sdeCameraClass カメラ保持クラス
     * @param degrees 画面の回転角度(0/90/180/270)
     */
    public SdeCameraSurfaceView(Context context, SdeCameraClass sdeCameraClass, int degrees) {
        super(context);
        mSdeCameraClass = sdeCameraClass;
        mDegrees = degrees;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        SdeCmnLogTrace.d(TAG, "surfaceCreated#IN");
        mHasSurface = true;
        startPreview(holder);
        SdeCmnLogTrace.d(TAG, "surfaceCreated#OUT");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 他に対応することがないので何もしない
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        SdeCmnLogTrace.d(TAG, "surfaceDestroyed#IN");
        // Cleared so a resume after this point does not try to preview on a destroyed surface.
        mHasSurface = false;
        mSdeCameraClass.closeCamera();
        SdeCmnLogTrace.d(TAG, "surfaceDestroyed#OUT");
    }

    /**
     * 一時停止時にカメラを解放する。
     */
    public void pauseSurface() {
        SdeCmnLogTrace.d(TAG, "pauseSurface#IN");
        mSdeCameraClass.closeCamera();
        SdeCmnLogTrace.d(TAG, "pauseSurface#OUT");
    }

    /**
     * 再開時、サーフェイスが残っていればプレビューを再開する。
     * サーフェイスがまだ無ければ surfaceCreated で開始する。
     */
    public void resumeSurface() {
        SdeCmnLogTrace.d(TAG, "resumeSurface#IN");
        if (mHasSurface) {
            // pauseSurface closed the camera, so openCamera here opens a fresh one before the
            // preview restarts.
            startPreview(getHolder());
        }
        SdeCmnLogTrace.d(TAG, "resumeSurface#OUT");
    }

    /**
     * カメラをオープンしてプレビューを開始する。
     */
    private void startPreview(SurfaceHolder holder) {
        Camera camera = mSdeCameraClass.openCamera(mDegrees);
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // On failure the preview does not start, but the camera stays open until the next
            // close.
            SdeCmnLogTrace.e(TAG, "startPreview# IOException", e);
        }
    }
}
