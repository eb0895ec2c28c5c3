/*
 * Singleton that asks the statically assigned SdeMDMAgent for authentication data and turns it
 * into a keyed string for callers. getAuth sets result "0" and fills auth, name and info from the
 * agent's array. If the agent call throws, including when sdeMDMAgent was never assigned, it
 * returns result "1" with every other field empty.
 */
package com.zenlabex.jp.sbrowser4android.mdm;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiUtility;

/**
 * <b>【概要】</b><br>
 * MDM(認証)インターフェイスの処理を行う<br>
 * Singleton クラス<br>
 * <p>
 * </p>
 */ 
public final class SdeMDMAuth {
	
	/** この Singletonクラスの唯一のインスタンス */
	private final static SdeMDMAuth mInstance = new SdeMDMAuth();	
	/** クラス名 */
	private final String TAG = getClass().getSimpleName();
	
	/** MDM AUTHエージェント */
	public static SdeMDMAgent sdeMDMAgent = null;
	
	/**
	 * プライベートコンストラクタ。<br>
	 * <p>
	 * Singletonクラスなので外部instanceから呼べないようにする。
	 * </p>
	 */
	private SdeMDMAuth() {
		
	}
	
	/**
	 * インスタンスの取得。<br>
	 * <p>
	 * </p>
	 */
	public static SdeMDMAuth getInstance() {
		return mInstance;
	}
	
	/**
	 * 認証情報取得<br>
	 * @return 認証情報
	 */
	public String getAuth(){
		SdeCmnLogTrace.d(TAG, "getAuth#IN");
		String[] values = {"1", "", "", ""};
		String[] keys = {"result","auth","name","info"};
		
		try{
			// Agent entries shift up by one into values, so element 0 becomes auth, 1 becomes name
			// and 2 becomes info; null or empty entries become "".
			String authData[] = sdeMDMAgent.getAuth();
			
			// null または空のパラメータは空文字とする
			values[0] = "0";
			for (int i=0;i<authData.length;i++) {
				if (authData[i] == null || authData[i].isEmpty()){
					values[i+1] = "";
				}else{
					values[i+1] = authData[i];
				}
			}
		}catch(Exception e){
			SdeCmnLogTrace.w(TAG, "getAuth# Exception",e);
			// All three fields are reset because the copy loop may have filled some of them before
			// the exception.
			values[0] = "1";
			for (int i=1;i<4;i++) {
				values[i] = "";
			}
		}

		
		// keys and values are paired by position.
		return SdeUiUtility.ChangeStringArrayToHash(keys, values);
	}
}
