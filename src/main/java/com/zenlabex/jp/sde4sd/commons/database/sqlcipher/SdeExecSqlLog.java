package com.zenlabex.jp.sde4sd.commons.database.sqlcipher;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

/**
 * ログの器。
 * <p>
 * Like the other package loggers (nfcctrl, signaturedialog) output is off: with OUT_LOG false
 * every level is silent. Setting it to true forwards each call to SdeCmnLogTrace.
 */
class SdeExecSqlLog {
    /**
     * This is a constant false, so no method here ever reaches SdeCmnLogTrace.
     */
    private static final boolean OUT_LOG = false;

    /**
     * The class only has static methods and is never instantiated.
     */
    private SdeExecSqlLog() {
    }

    /**
     * Verbose output goes to SdeCmnLogTrace at debug level.
     */
    public static void v(final String tag, final String msg) {
        if (OUT_LOG) {
            SdeCmnLogTrace.d(tag, msg);
        }
    }

    public static void d(final String tag, final String msg) {
        if (OUT_LOG) {
            SdeCmnLogTrace.d(tag, msg);
        }
    }

    public static void i(final String tag, final String msg) {
        if (OUT_LOG) {
            SdeCmnLogTrace.i(tag, msg);
        }
    }

    public static void w(final String tag, final String msg) {
        if (OUT_LOG) {
            SdeCmnLogTrace.w(tag, msg);
        }
    }

    public static void e(final String tag, final String msg) {
        if (OUT_LOG) {
            SdeCmnLogTrace.e(tag, msg);
        }
    }
}
