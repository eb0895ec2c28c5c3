/*
 * Receive-data type filled in by SdeCommServer.execute; it adds nothing to
 * SdeCommReceiveObjectBase.
 */
package com.zenlabex.jp.sbrowser4android.comm.receiveobject;

import com.zenlabex.jp.sbrowser4android.extend.SdeCommReceiveObjectBase;

/**
 *　通信モジュールの受信データ
 *
 */
public class SdeCommReceiveObject extends SdeCommReceiveObjectBase {

    /**
     * コンストラクタ
     */
    public SdeCommReceiveObject() {
        super();
    }

}
