/*
 * Logging front used by all the NFC classes. Every method body is empty, so calls produce no
 * output and OUT_LOG is never read.
 */
package com.zenlabex.jp.sde4sd.commons.nfcctrl;

/**
 * ログの器。
 */
class SdeDevNfcCtrlLog {
    private static final boolean OUT_LOG = false;

    /**
     * A private constructor keeps the class from being instantiated.
     */
    private SdeDevNfcCtrlLog() {
    }

    public static void v(final String tag, final String msg) {
    }

    public static void d(final String tag, final String msg) {
    }

    public static void i(final String tag, final String msg) {
    }

    public static void w(final String tag, final String msg) {
    }

    public static void e(final String tag, final String msg) {
    }
}
