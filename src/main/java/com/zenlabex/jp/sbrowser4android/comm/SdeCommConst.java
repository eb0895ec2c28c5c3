package com.zenlabex.jp.sbrowser4android.comm;

/**
 * 定義クラス
 */
public final class SdeCommConst {
	
	/** タイムアウト */
	protected static final int REQUEST_TIMEOUT = 4 * 60 * 1000;
	
	/** 設定値:XML_UTF8 */
	public static final int XML_UTF8		= 0;
	/** 設定値:HTML_UTF8 */
	public static final int HTML_UTF8 		= 1;
	/** 設定値:IMAGE */
	public static final int IMAGE 			= 2;
	/** 設定値:OTHERS */
	public static final int OTHERS 			= 3;
	
	/*
	 * コンストラクター
	 */
    private SdeCommConst() {
    	// デフォルトのコンストラクターだとpublic扱いになるため封印
    }
}
