package com.zenlabex.jp.sbrowser4android.common;

import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.util.HashMap;

/**
 * Common/IF/ContorollBase
 * IF Controller Base class
 */
public class SdeCmnIFCntBase {

    /**
     * Class Name
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * IF Servie Execute
     *
     * @param className  target class-name
     * @param methodName target method-name
     * @param webView    target webView
     * @param dataSet    target Data Hashmap
     * @return Success True or False
     */
    public boolean ExecuteIf(String className, String methodName, SdeUiWidgetWebView webView, HashMap<String, String> dataSet) {
        SdeCmnLogTrace.d(TAG, "ExecuteIf#IN");
        boolean ret = false;
        try {
            // Subclasses override both hooks. CheckIF runs first and may store state that
            // CallMethod reads, so the order must stay. The base hooks return false, so this class
            // on its own never calls anything.
            if (CheckIF(className, methodName)) {
                ret = CallMethod(className, methodName, webView, dataSet);
            }
        } catch (Exception e) {
            SdeCmnLogTrace.e(TAG, "ExecuteIf#Failed", e);
            HashMap<String, String> errorInfo = new HashMap<>();
            errorInfo.put("methodName", methodName);
            SdeCmnErrorManager.handleError(25, 19, errorInfo);
        }
        SdeCmnLogTrace.d(TAG, "ExecuteIf#OUT");
        return ret;
    }


    /**
     * Method Call
     *
     * @param className  target class-name
     * @param methodName target method-name
     * @param webView    target webView
     * @param dataSet    target Data Hashmap
     * @return Success True or False
     */
    protected boolean CallMethod(String className, String methodName, SdeUiWidgetWebView webView, HashMap<String, String> dataSet) {
        SdeCmnLogTrace.d(TAG, "CallMethod#IN");
        SdeCmnLogTrace.d(TAG, "CallMethod#OUT");
        return false;
    }

    /**
     * Check IF
     *
     * @param className  target class-name
     * @param methodName target method-name
     * @return Success True or False
     */
    protected boolean CheckIF(String className, String methodName) {
        SdeCmnLogTrace.d(TAG, "CheckIF#IN");
        SdeCmnLogTrace.d(TAG, "CheckIF#OUT");
        return false;
    }

}
