/*
 * Send object that makes SdeCommServer issue a POST; the map stored here becomes the form-encoded
 * body, and a null map sends an empty body.
 */
package com.zenlabex.jp.sbrowser4android.comm.sendobject;

import java.util.Map;

/**
 * POST用送信データオブジェクト
 * @Fields mValue メソッドにセットする値を保持するMap
 */
public class SdeCommPostSendObject extends SdeCommAbstractSendObject {

	/* メンバ変数定義 */

	private Map<String, String> mValue;

    /**
     * コンストラクタ
     */
    public SdeCommPostSendObject() {
        super();

    }

    /**
     * メソッドにセットする値取得メソッド
     * @return セットされた値を保持するMap
     */
	public Map<String, String> getValue() {
		return mValue;
	}

	/**
	 * メソッドにセットする値設定メソッド
	 */
	public void setValue(Map<String, String> value) {
		mValue = value;
	}

}
