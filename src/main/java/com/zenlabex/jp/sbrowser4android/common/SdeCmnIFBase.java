package com.zenlabex.jp.sbrowser4android.common;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.zenlabex.jp.sbrowser4android.data.SdeDataManager;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiViewManager;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Common/IF/Base
 * JavaScript I/F Base Class
 */
public class SdeCmnIFBase {

    /**
     * Class Name
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * webView
     */
    private SdeUiWidgetWebView webView;

    /**
     * Method Call
     *
     * @param methodName target method-name
     * @param param      target method parameter
     * @return true:success or false
     */
    public boolean sdeExecute(String methodName, SdeCmnIFParam param) {
        // Only public methods with a single SdeCmnIFParam parameter, including inherited ones, can
        // be reached, and the name must match exactly, case included. A missing name makes
        // getMethod throw, so the catch below handles it.
        SdeCmnLogTrace.d(TAG, "sdeExecute#IN" + methodName);
        boolean ret = false;
        try {
            Class<?>[] param_class = new Class[]{SdeCmnIFParam.class};
            Method func = this.getClass().getMethod(methodName, param_class);

            if (func != null) {
                // The target's return value is discarded, so true only means the call finished
                // without throwing. An exception inside the target reaches the catch wrapped by
                // reflection, and ret stays false.
                func.invoke(this, param);
                ret = true;
            } else {
                SdeCmnLogTrace.w(TAG, "sdeExecute# No method:" + methodName);
            }
        } catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "sdeExecute# Call function failed", e);
            HashMap<String, String> errorInfo = new HashMap<>();
            errorInfo.put("methodName", methodName);
            SdeCmnErrorManager.handleError(25, 19, errorInfo);
        }

        SdeCmnLogTrace.d(TAG, "sdeExecute#OUT " + String.valueOf(ret).toUpperCase());
        return ret;
    }

    /**
     * Set WebView Instance
     *
     * @param webview WebView
     */
    public void setWebview(SdeUiWidgetWebView webview) {
        SdeCmnLogTrace.d(TAG, "setWebview#IN");
        this.webView = webview;
        SdeCmnLogTrace.d(TAG, "setWebview#OUT");
    }

    /**
     * Get WebView Instance
     *
     * @return webView Instance
     */
    public SdeUiWidgetWebView getWebview() {
        return this.webView;
    }

    /**
     * Get Context
     *
     * @return Context
     */
    protected Context sdeGetContext() {
        SdeCmnLogTrace.d(TAG, "sdeGetContext#IN");
        SdeCmnLogTrace.d(TAG, "sdeGetContext#OUT");
        // This and the view, parts and callback helpers need setWebview to have been called first;
        // otherwise they throw NullPointerException.
        return this.webView.mActivity;
    }

    /**
     * Return value callback
     *
     * @param script JavaScript function name added javascript: headers
     * @return Success True
     */
    protected boolean sdeCallBackJavaScript(String script) {
        SdeCmnLogTrace.d(TAG, "sdeCallBackJavaScript#IN");
        boolean ret = true;
        // A null or empty script runs nothing and still returns true.
        if (null != script && !script.isEmpty()) {
            try {
                // evaluateJavascript exists from API 19. Older versions run the script by loading
                // it as a javascript: URL, so callers pass the script without that prefix.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, null);
                } else {
                    script = "javascript:" + script;
                    webView.loadUrl(script);
                }
            } catch (Exception e) {
                ret = false;
                SdeCmnLogTrace.w(TAG, "sdeCallBackJavaScript#FAIL", e);

                HashMap<String, String> errorInfo = new HashMap<>();
                // On older versions the reported url already carries the javascript: prefix.
                errorInfo.put("url", script);
                SdeCmnErrorManager.handleError(25, 19, errorInfo);
            }
        }
        SdeCmnLogTrace.d(TAG, "sdeCallBackJavaScript#OUT");
        return ret;
    }

    /**
     * Return value callback
     *
     * @param widgetName widget name
     * @param script     JavaScript function name added javascript: headers
     * @return Success True
     */
    protected boolean sdeCallBackJavaScript(String widgetName, String script) {
        SdeCmnLogTrace.d(TAG, "sdeCallBackJavaScript#IN widgetName:" + widgetName);
        boolean ret = true;
        // Nothing runs, and true is still returned, when the script is empty, the activity is null
        // or no widget has that name. This variant always uses loadUrl with the prefix, whatever
        // the API level.
        if (null != script && !script.isEmpty()) {
            try {
                if (webView.mActivity != null) {
                    SdeUiWidgetWebView target = webView.mActivity.mWidgetManager.getWidget(widgetName);
                    if (null != target) {
                        script = "javascript:" + script;
                        target.loadUrl(script);
                    }
                }
            } catch (Exception e) {

                HashMap<String, String> errorInfo = new HashMap<>();
                errorInfo.put("url", script);
                SdeCmnErrorManager.handleError(25, 19, errorInfo);

                ret = false;
                SdeCmnLogTrace.w(TAG, "sdeCallBackJavaScript#FAIL", e);
            }
        }
        SdeCmnLogTrace.d(TAG, "sdeCallBackJavaScript#OUT widgetName:" + widgetName);
        return ret;
    }

    /**
     * View add
     *
     * @param v Target View
     */
    protected void sdeAddView(View v) {
        // Android's addView throws if v already has a parent, so a view must be removed before it
        // is added again.
        webView.mWidgetLayout.addView(v);
    }

    /**
     * View remove
     *
     * @param v Target View
     */
    protected void sdeRemoveView(View v) {
        webView.mWidgetLayout.removeView(v);
    }

    /**
     * UI View registration
     *
     * @param partsID target Parts ID
     * @param view    target View
     */
    protected void sdeSetParts(String partsID, SdeUiViewManager view) {
        webView.mActivity.mWidgetManager.setPartsOrDevice(partsID, view);
    }

    /**
     * Get UI View
     *
     * @param partsID target Parts ID
     * @return target View
     */
    protected SdeUiViewManager sdeGetParts(String partsID) {
        return webView.mActivity.mWidgetManager.getPartsOrDevice(partsID);
    }

    /**
     * UI View unregister
     *
     * @param partsID target Parts ID
     */
    protected void sdeRemoveParts(String partsID) {
        webView.mActivity.mWidgetManager.deletePartsOrDevice(partsID);
    }

    /**
     * Wait Get Data
     *
     * @param downloadID DownloadID
     * @return Downloaded Data(ArrayList of byte[])
     */
    protected ArrayList<byte[]> sdeGetData(String downloadID) {
        // Calls for one download should share the same downloadID across sdeDownloadData,
        // sdeGetData and sdeDeleteData.
        return SdeDataManager.getDataSetWait(downloadID);
    }

    /**
     * Download Data
     *
     * @param downloadID DownloadID
     * @param url        Download URL
     * @return Success True
     */
    protected boolean sdeDownloadData(String downloadID, String url) {
        return SdeDataManager.setData(downloadID, url);
    }

    /**
     * Download Data Reset
     *
     * @param downloadID DownloadID
     * @return Success True
     */
    protected boolean sdeDeleteData(String downloadID) {
        return SdeDataManager.deleteData(downloadID);
    }
}
