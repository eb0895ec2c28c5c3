/*
 * Maps a type key to a communication object: SIMPLE_COMMUNI yields an SdeCommSimple, and any other
 * value, null included, logs a warning and returns null, so callers must check the result.
 */
package com.zenlabex.jp.sbrowser4android.comm;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * 通信クラス生成クラス
 */
public final class SdeCommFactory {
	
    public static final String SIMPLE_COMMUNI 	= "SIMPLE_COMMUNI";

    /** タグ */
    public static final String TAG = "SdeCommFactory";

	
    /**
     * Private so the factory is used only through its static method.
     */
    private SdeCommFactory(){
        //コンストラクタは非公開
    }
    
    /**
     * 通信クラス生成処理
     */
    public static SdeCommProcessingOriginal createInstance(String value){

        SdeCmnLogTrace.d(TAG, "createInstance#IN value:" + value);
        SdeCommProcessingOriginal returnValue = null;

        //引数判定-> 引数値による切り分けを行う
        if(SIMPLE_COMMUNI.equals(value)){
            returnValue = new SdeCommSimple();
        }else{
            SdeCmnLogTrace.w(TAG, "createInstance# factory param err");
        }
        if(returnValue != null){
            SdeCmnLogTrace.d(TAG, "createInstance#OUT returnValue:" + returnValue);
        }
        return returnValue;
    }
}
