package com.zenlabex.jp.sbrowser4android.common;

import java.util.HashMap;

/**
 * Common/IF/Parameter
 * JavaScript I/F use Parameter
 */
public class SdeCmnIFParam {

    /**
     * Class Name
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * HashMap
     */
    private HashMap<String, String> parameters = new HashMap<>();

    /**
     * Add Param Data
     *
     * @param name  Param Name
     * @param value Param Value
     */
    public void addParam(String name, String value) {
        SdeCmnLogTrace.d(TAG, "addParam#IN");
        // A repeated name replaces the earlier value.
        this.parameters.put(name, value);
        SdeCmnLogTrace.d(TAG, "addParam#OUT");
    }

    /**
     * Get Param Data
     *
     * @param key Param Name
     * @return Value
     */
    public String getStringParam(String key) {
        SdeCmnLogTrace.d(TAG, "getStringParam#IN");

        // Returns null both for a missing key and for a stored null; checkParam tells the two
        // apart.
        String ret = this.parameters.get(key);

        SdeCmnLogTrace.d(TAG, "getStringParam#OUT");
        return ret;
    }

    /**
     * Check exist Param Data
     *
     * @param key Param Name
     * @return data is exist, True
     */
    public boolean checkParam(String key) {
        SdeCmnLogTrace.d(TAG, "checkParam#IN");

        boolean ret = this.parameters.containsKey(key);

        SdeCmnLogTrace.d(TAG, "checkParam#OUT");
        return ret;
    }

    public boolean isEmpty() {
        SdeCmnLogTrace.d(TAG, "isEmpty#IN");

        boolean ret = this.parameters.size() == 0 ? true : false;

        SdeCmnLogTrace.d(TAG, "isEmpty#OUT");
        return ret;
    }
}
