/*
 * Base class for the per-card-type adapters that read and write tag memory and return an empty
 * string on success or an error message. SdeDevNfcCtrl creates the subclass for the detected type
 * and calls read or write. The helpers convert between strings and fixed-size byte arrays and send
 * exception messages to SdeCmnErrorManager.
 */
package com.zenlabex.jp.sde4sd.commons.nfcctrl;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnErrorManager;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 読み取りや書き込みを行う為の基底クラス。
 */
abstract class SdeDevNfcCtrlAdapter {
    private static final String LOG_TAG = "SdeDevNfcCtrlAdapter";
    private static final Charset CHARSET = Charset.forName("UTF-8");


    /**
     * 読み取り処理
     * @param params JS側で受け取ったparamsをMap化。
     * @param data 読み取り結果
     * @return 成功時は空文字、失敗時はエラーメッセージを設定してください。
     */
    public abstract String read(Map<String, Object> params, Map<Object, Object> data);

    /**
     * 書き込み処理
     * @param params JS側で受け取ったparamsをMap化。
     * @return 成功時は空文字、失敗時はエラーメッセージを設定してください。
     */
    public abstract String write(Map<String, Object> params);

    /**
     * 文字列をバイト配列にして返す。
     * @param s 文字列
     * @param size size分のサイズを取得する。0取得しない。-1は全てを取得する。
     *             サイズを超える領域は0で初期化する。
     * @param isMultibyteFixedSize マルチバイト領域に対するサイズの取り方
     *                             true：バイト数で取得 false：文字数で取得
     * @return バイト配列
     */
    protected byte[] getBytes(String s, int size, boolean isMultibyteFixedSize) {
        SdeDevNfcCtrlLog.d(LOG_TAG, "getBytes#IN s:" + s + ", size:" + size + ", multibyte:" + isMultibyteFixedSize);
        if (null == s) {
            SdeDevNfcCtrlLog.d(LOG_TAG, "getBytes#OUT");
            return null;
        }
        char[] source = s.toCharArray();
        int length = source.length;

        // Output is produced for a positive size, or for a negative size with a non-empty string.
        // Size 0, or a negative size with an empty string, returns an empty array.
        if (0 < size || 0 > size && 1 <= length) {
            byte[] buffer = s.getBytes(CHARSET);
            // With a negative size the length is the UTF-8 byte count in multibyte mode and the
            // char count otherwise. A positive size then overrides either.
            if (isMultibyteFixedSize) {
                length = buffer.length;
            }
            if (0 < size) {
                length = size;
            }
            byte[] result = new byte[length];
            int sIndex = 0;
            int rIndex = 0;
            // Traced for "aé" with size -1 in multibyte mode: the length is 3, 'a' fills byte 0
            // and é's two UTF-8 bytes fill 1 and 2. Without multibyte the length is 2 and é keeps
            // only its low byte 0xE9.
            while (rIndex < result.length) {
                if (sIndex < source.length) {
                    if (isMultibyteFixedSize) {
                        /* 1byte以上の場合も加味して取得する。 */
                        byte ch[] = String.valueOf(source[sIndex]).getBytes(CHARSET);
                        if (1 < ch.length) {
                            // A multibyte char is cut off when the buffer is full. With size 2,
                            // "aé" gives 'a' and the first byte of é.
                            for (int i = 0; i < ch.length && rIndex < result.length; i++, rIndex++) {
                                result[rIndex] = ch[i];
                            }
                        } else {
                            // A char whose UTF-8 form is one byte has the same value as its low
                            // byte, so a plain cast is enough.
                            result[rIndex++] = (byte) source[sIndex];
                        }
                    } else {
                        /* 1byte変換 */
                        result[rIndex++] = (byte) source[sIndex];
                    }
                } else {
                    /* 余剰分は0で設定 */
                    result[rIndex++] = 0;
                }
                sIndex++;
            }
            SdeDevNfcCtrlLog.d(LOG_TAG, "getBytes#OUT");
            return result;
        }
        SdeDevNfcCtrlLog.d(LOG_TAG, "getBytes#OUT");
        return new byte[0];
    }

    /**
     * バイトデータから文字列を取得する。値は途中で終わっても良い。
     * @param bytes バイトデータ
     * @return 文字列
     */
    protected String getString(byte[] bytes) {
        SdeDevNfcCtrlLog.d(LOG_TAG, "getString#IN");
        // -1 selects the whole array.
        String result = getString(bytes, -1);
        SdeDevNfcCtrlLog.d(LOG_TAG, "getString#OUT");
        return result;
    }

    /**
     * バイトデータから文字列を取得する。
     * @param bytes バイトデータ
     * @param size 負数はデータ領域全てを取得する。0は空文字を返す。
     * @return 文字列
     */
    protected String getString(byte[] bytes, int size) {
        SdeDevNfcCtrlLog.d(LOG_TAG, "getString#IN size:" + size);
        if (null == bytes) {
            SdeDevNfcCtrlLog.d(LOG_TAG, "getString#OUT");
            return null;
        }
        int length = bytes.length;
        // Size 0 or an empty array gives "", while a null array gives null.
        if (0 == size || 1 > length) {
            SdeDevNfcCtrlLog.d(LOG_TAG, "getString#OUT");
            return "";
        }
        if (0 < size) {
            length = Math.min(size, length);
        }
        char ch[] = new char[length];
        for (int i = 0; i < length; i++) {
            // Each byte becomes one char from 0 to 255, so zero padding comes back as NUL chars
            // and the UTF-8 bytes C3 A9 come back as two chars.
            ch[i] = (char)(bytes[i] & 0xff);
        }
        String result = new String(ch);
        SdeDevNfcCtrlLog.d(LOG_TAG, "getString#OUT");
        return result;
    }

    /**
     * エラーログの出力を行う。
     * @param e 例外
     */
    protected void logException(Throwable e) {
        SdeDevNfcCtrlLog.d(LOG_TAG, "logException#IN");
        HashMap<String, String> map = new HashMap<>();
        map.put("exceptionMsg", e.getMessage());
        // Passes the exception message under the key "exceptionMsg", with fixed codes, to
        // SdeCmnErrorManager.handleError.
        SdeCmnErrorManager.handleError(16, 5, map);
        SdeDevNfcCtrlLog.d(LOG_TAG, "logException#OUT");
    }
}
