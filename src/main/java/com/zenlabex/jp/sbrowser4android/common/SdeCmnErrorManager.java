/*
 * Forwards each error report to an application-side handler found by reflection. The public
 * handleError wraps category, number and extra map in an SdeCmnErrorInfo, and the private overload
 * loads the class named in CLASS_ERR_PUB and invokes its handleError(SdeCmnErrorInfo). A missing
 * class or method, or an exception from the call, is caught as Exception and only logged as a
 * warning.
 */
package com.zenlabex.jp.sbrowser4android.common;

import com.zenlabex.jp.sbrowser4android.extend.SdeCmnErrorInfo;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Error処理クラス
 *
 */
public class SdeCmnErrorManager {

    /**
     * 本クラス名
     */
    private static final String TAG = "SdeCmnErrorManager";

    /**
     * SdeCmnErrorManager
     */
    private static final String CLASS_ERR_PUB = "com.zenlabex.jp.sbrowser4android.pub.common.SdeCmnErrorManagerPub";

    /**
     * Processing Send Error
     */
    private static final String METHOD_SEND_ERR = "handleError";

    /**
     * コンストラクタ
     */
    public SdeCmnErrorManager() {
        // no impl.
    }

    /**
     * Error処理インターフェース
     * @param category カテゴリ
     * @param errNum エラー番号
     * @param args 拡張情報
     */
    public static void handleError(final int category, final int errNum, final HashMap<String, String> args) {

        SdeCmnLogTrace.d(TAG, "handleError#IN");
        // アプリ向けエラー通知
        handleError(CLASS_ERR_PUB, METHOD_SEND_ERR, new SdeCmnErrorInfo(category, errNum, args));
        SdeCmnLogTrace.d(TAG, "handleError#OUT");
    }

    /**
     * Error送信処理の呼び出し
     * @param className アプリ側ログ実装クラス名
     * @param method アプリ側ログ実装メソッド名
     * @param msg 表示ログ情報
     */
    private static void handleError(final String className, final String method, final SdeCmnErrorInfo msg) {

        SdeCmnLogTrace.d(TAG, "handleError#IN");

        try {
            // アプリ側ログ実装クラスのロード
            final Class<?> clazz = Class.forName(className);
            final Method method2 = clazz.getMethod(method, SdeCmnErrorInfo.class);
            // invoke(null, ...) needs the target method to be static; a non-static one throws and
            // lands in the catch.
            method2.invoke(null, msg);

        } catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "handleError# Send errorInfo failed", e);
        }

        SdeCmnLogTrace.d(TAG, "handleError#OUT");
    }

}
