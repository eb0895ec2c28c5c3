/*
 * Dispatches a JavaScript interface call to a class and method taken at run time from a list
 * published by a settings class. CheckIF must run first: on a match it stores the class's full
 * name and the method's listed spelling in the two fields. CallMethod then uses those fields, not
 * its own name arguments, to build the instance and run sdeExecute.
 */
package com.zenlabex.jp.sbrowser4android.common;

import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Common/IF/Contoroll/IfExt
 * IF Contoroll IfExt Class
 */
public class SdeCmnIFCntIFExt extends SdeCmnIFCntBase {
    /**
     * Use Class Name
     */
    private static final String CLASS_NAME = "com.zenlabex.jp.sbrowser4android.pub.common.SdeCmnSettingManagerPub";
    /**
     * Use Method Name
     */
    private static final String METHOD_GET_LIST = "getExIfInfo";
    /**
     * Class Name
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Full class name from the list. It is set once the simple name matches, even if no method
     * then matches.
     */
    protected String mclass = null;

    /**
     * Method name as spelled in the list, so the exact-case lookup in sdeExecute can find it.
     */
    protected String mMethodName = "";

    /**
     * Method Call
     *
     * @param className  target class-name
     * @param methodName target method-name
     * @param webView    target webView
     * @param dataSet    target Data Hashmap
     * @return Success True or False
     */
    @Override
    protected boolean CallMethod(String className, String methodName, SdeUiWidgetWebView webView, HashMap<String, String> dataSet) {
        SdeCmnLogTrace.d(TAG, "CallMethod#IN");
        boolean ret;

        try {

            // The class needs a public no-argument constructor and must extend SdeCmnIFBase.
            // Otherwise, or with mclass still unset, the catch below returns false.
            SdeCmnIFBase clazz = (SdeCmnIFBase) Class.forName(this.mclass).newInstance();
            clazz.setWebview(webView);

            SdeCmnIFParam param = new SdeCmnIFParam();

            Set<String> keys = dataSet.keySet();
            for (String key : keys) {
                param.addParam(key, dataSet.get(key));
            }

            ret = clazz.sdeExecute(mMethodName, param);

        } catch (Exception e) {
            SdeCmnLogTrace.e(TAG, "CallMethod#Failed", e);

            HashMap<String, String> errorInfo = new HashMap<>();
            errorInfo.put("methodName", methodName);
            SdeCmnErrorManager.handleError(25, 19, errorInfo);
            ret = false;
        }

        SdeCmnLogTrace.d(TAG, "CallMethod#OUT");
        return ret;
    }

    /**
     * Check IF
     *
     * @param className  target class-name
     * @param methodName target method-name
     * @return Success True or False
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected boolean CheckIF(String className, String methodName) {
        SdeCmnLogTrace.d(TAG, "CheckIF#IN");
        try {

            // getExIfInfo is invoked with a null target, so it has to be static. It maps full
            // class names to their allowed method names.
            Class<?> pub_clazz = Class.forName(CLASS_NAME);
            Method pub_method = pub_clazz.getMethod(METHOD_GET_LIST);

            Map<String, String[]> List = (Map<String, String[]>) pub_method.invoke(null);

            Set<String> keys = List.keySet();

            for (String key : keys) {
                // Each listed class is loaded to read its simple name; one that cannot be loaded
                // ends the whole search as false.
                Class<?> user_clazz = Class.forName(key);

                // Names compare case-insensitively: a className of "foo" selects a listed class
                // whose simple name is Foo.
                if (user_clazz.getSimpleName().equalsIgnoreCase(className)) {

                    mclass = key;

                    String[] Methods = List.get(key);
                    for (int i = 0; i < Methods.length; i++) {
                        if (methodName.equalsIgnoreCase(Methods[i])) {
                            mMethodName = Methods[i];
                            SdeCmnLogTrace.d(TAG, "CheckIF#OUT mMethodName" + mMethodName);
                            return true;
                        }
                    }
                }
            }

        } catch (Exception e) {

            SdeCmnLogTrace.w(TAG, "CheckIF# Call function failed", e);

            HashMap<String, String> errorParam = new HashMap<>();
            errorParam.put("methodName", methodName);
            SdeCmnErrorManager.handleError(25, 19, errorParam);

        }

        SdeCmnLogTrace.i(TAG, "CheckIF# The method or the class is not exist");
        SdeCmnLogTrace.d(TAG, "CheckIF#OUT");
        return false;
    }

}
