/*
 * Looks up a string resource by its name at run time: the name is turned into an id in the app's
 * own package, then the text is read. Any failure is logged and reported to the error manager, and
 * the caller gets an empty string.
 */
package com.zenlabex.jp.sbrowser4android.common;

import android.content.Context;
import android.content.res.Resources;

import com.zenlabex.jp.sbrowser4android.control.SdeCntlActivity;

import java.util.HashMap;

/**
 * This class provides the methods to get string resources.
 *
 */
public class SdeCmnResourceManager {

    /**private static String TAG */
    private static final String TAG = "SdeCmnResourceManager";
    /**
     * Filled on the first call and then reused by every later call.
     */
    private static Context context;

    /**
     *
     * @param strName string name
     * @return string
     */
    public static String getString(String strName){
        SdeCmnLogTrace.d(TAG, "getString#In");

        int id = 0;
        String value = "";

        if (context == null){
            context = SdeCntlActivity.getContext();
        }

        try {
            Resources resources = context.getResources();
            String pkg = context.getPackageName();
            // An unknown name yields id 0, so the next line throws and the empty default is
            // returned.
            id = resources.getIdentifier(strName, "string", pkg);
            value = context.getString(id);
        } catch (Exception e) {
            SdeCmnLogTrace.e(TAG, "getString#exception : " + e.getMessage());
            HashMap<String, String> errorInfo = new HashMap<>();
            errorInfo.put("exceptionMsg", e.getMessage());
            SdeCmnErrorManager.handleError(22, 28, errorInfo);
        }

        SdeCmnLogTrace.d(TAG, "getString#OUT");
        return value;
    }
}
