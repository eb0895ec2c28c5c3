/*
 * Marks a GET request; it adds nothing to SdeCommAbstractSendObject.
 */
package com.zenlabex.jp.sbrowser4android.comm.sendobject;

/**
 * GET用送信データオブジェクト
 *
 */
public class SdeCommGetSendObject extends SdeCommAbstractSendObject {

    /**
     * コンストラクタ
     */
    public SdeCommGetSendObject() {
        super();
    }

}
