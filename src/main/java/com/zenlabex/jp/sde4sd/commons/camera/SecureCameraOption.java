package com.zenlabex.jp.sde4sd.commons.camera;

import android.hardware.camera2.CameraCharacteristics;

/**
 * セキュアカメラの起動オプション。
 * SdeCamera2Activity が起動Intentの "facing" / "viewfinderimage" から設定する。
 */
public class SecureCameraOption {
    /** 使用するレンズ(CameraCharacteristics.LENS_FACING_*)。既定は背面カメラ */
    public int lensFacing = CameraCharacteristics.LENS_FACING_BACK;

    /** ビューファインダー画像の指定。空文字のときは表示しない */
    public String viewFinderImage = "";
}
