/*
 * Reads the barcode reader device name from the "sde_smt_sdk_config" data set into a static field
 * that getName returns. parseConfig clears the old name, parses the set's first byte array with an
 * XmlPullParser, stores the name attribute of each barcode start tag, and returns true at the
 * first barcode end tag reached while the flag is still set. A failure is reported to
 * SdeCmnErrorManager and returns false; a name read before it stays set.
 */
package com.zenlabex.jp.sbrowser4android.common;

import android.util.Xml;

import com.zenlabex.jp.sbrowser4android.data.SdeDataManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * バーコードリーダ接続依存部定義データ取得モジュール。
 * 
 */
public class SdeCmnBarcodeReaderParser {

	// 定数定義
	private static final String TAG = "SdeCmnBarcodeReaderParser";
	
	// タグ名
	private static final String TAG_CONFIG = "config";
	private static final String TAG_SDE = "sde";
	private static final String TAG_BARCODE = "barcode";
	private static final String KEY_NAME = "name";
	
	// 解析クラス
	private static XmlPullParser parser;
	
	// バーコードデータ
	private static String DEVICE_NAME;
	
	/**
	 * バーコードコンフィグ情報解析
	 * @return true=成功/ false=失敗
	 */
	public static boolean parseConfig() {
		SdeCmnLogTrace.d(TAG, "parseConfig#IN ");
		
		boolean found = false;
		boolean isInConfig = false;
		
		// Cleared first so a read that stores no name does not return one from an earlier call.
		clearData();
		
		try {
			
			// XMLパーサ生成
			parser = Xml.newPullParser();
			
			// バーコード設定データ取得
			ArrayList list = SdeDataManager.getDataSetWait("sde_smt_sdk_config");

			// A null list returns false with no error report; an empty list throws at get(0) and
			// goes to the catch.
			if (list != null) {

				byte[] bytes = (byte[]) list.get(0);
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				
				// パーサにストリーム指定 
				parser.setInput(bais, "UTF-8");
				
				int eventType = parser.next();
				
				while (eventType != XmlPullParser.END_DOCUMENT) {
				
					String tagName = parser.getName();
					
					// タグ名がない場合、次の解析へ進む
					if(tagName == null) {
						eventType = parser.next();
						continue;
					}
					
					if (eventType == XmlPullParser.START_TAG) {

						// Because barcode sets the flag itself, config and sde around it are not
						// required.
						if(TAG_CONFIG.equalsIgnoreCase(tagName)) {
							
							isInConfig = true;
							eventType = parser.next();
							continue;
							
						} else if(TAG_SDE.equalsIgnoreCase(tagName)) {
							
							isInConfig = true;
							eventType = parser.next();
							continue;
							
						} else if(TAG_BARCODE.equalsIgnoreCase(tagName)) {
							
							DEVICE_NAME = SdeCmnDicUtility.getValue(parser, KEY_NAME);
							
							isInConfig = true;
							eventType = parser.next();
							continue;
							
						} else {
							
							// Any other start tag clears the flag: for <barcode
							// name="a"><x/></barcode> the end tag does not count, a stays stored,
							// and the walk goes on.
							isInConfig = false;
							
						}
						
					} else if (eventType == XmlPullParser.END_TAG) {
						if (isInConfig && TAG_BARCODE.equalsIgnoreCase(tagName)) {
							found = true;
							break;
						}
					}
					
					eventType = parser.next();
				}
			}
		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "parseConfig# Can't parse config data", e);
			final HashMap<String, String> tmpInfo = new HashMap<String, String>();
			tmpInfo.put("exceptionMsg", e.getMessage());
			SdeCmnErrorManager.handleError(30, 17, tmpInfo);
		}

		SdeCmnLogTrace.d(TAG, "parseConfig#OUT " + String.valueOf(found).toUpperCase());
		return found;
	}

	/**
	 * 保持するデータ群をクリアする
	 * 
	 * @return true
	 */	
	public static boolean clearData() {

		SdeCmnLogTrace.d(TAG, "clearData#IN");
		
		if (DEVICE_NAME != null) {
			DEVICE_NAME = null;
		}
		
		SdeCmnLogTrace.d(TAG, "clearData#OUT");
		
		return true;
	}
	
	/**
	 * バーコードリーダ名取得
	 * 
	 * @return バーコードリーダ名
	 */	
	public static String getName() {
		SdeCmnLogTrace.d(TAG, "getName#IN");
		SdeCmnLogTrace.d(TAG, "getName#OUT");
		return DEVICE_NAME;
	}
}
