/*
 * Gives the signature dialog classes static logging calls, one per level, that take a tag and a
 * message and discard them. It also offers ex, which hands an exception's message to the shared
 * error handler under a given category and type.
 */
package com.zenlabex.jp.sde4sd.commons.signaturedialog;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnErrorManager;

import java.util.HashMap;
import java.util.Map;

public class SdeSignatureDialogLog {

    private final static boolean OUT_LOG = false;

    /**
     * Private constructor; the class is used only through its static methods.
     */
    private SdeSignatureDialogLog() {
    }

    // ログ出力は無効
    public static void v(String tag, String message) {
    }

    public static void d(String tag, String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void w(String tag, String message) {
    }

    public static void e(String tag, String message) {
    }

    /**
     * Exceptionの情報を、簡単なパラメータと共に共通のエラー処理へと
     * 移譲する。
     *
     * @param e
     *            通知する例外
     * @param category
     *            エラーカテゴリ
     * @param type
     *            エラータイプ
     */
    public static void ex(Throwable e, int category, int type) {
        // e must be non-null; a null message is stored as a null value under "exceptionMsg".
        HashMap<String, String> initParams = new HashMap<>();
        initParams.put("exceptionMsg", e.getMessage());
        SdeCmnErrorManager.handleError(category, type, initParams);
    }
}
