package com.zenlabex.jp.sbrowser4android.data;

/**
 * 
 * カメラで撮影した結果の画像イメージを保持しておくクラス
 *
 */
public class SdeCameraImageData {
	/** 結果として格納するBase64データ */
	public String base64Data;

	/** 幅 */
	public int width;
	
	/** 高さ */
	public int height;

}
