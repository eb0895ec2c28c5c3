/*
 * Stand-in for the AppsFlyer attribution SDK (com.appsflyer), an ad/attribution service that is
 * not rebuilt here. It keeps the dev key, the debug flag and the started state, and sends nothing
 * anywhere.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private boolean debugLog;
    private String devKey;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    /**
     * Ignores the listener, which the real SDK reports conversion data to.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        started = devKey != null;
        if (debugLog) {
            Log.d(TAG, "start: " + (started ? "started (stand-in, nothing is sent)" : "not initialised"));
        }
    }
}
