/*
 * Reads application parameters from an XML stream whose XmlPullParser the caller has already set
 * up. getAppParam advances the parser to the first appextension start tag, then hands the same
 * parser to getParam. getParam reads the rest of the document and collects param elements whose
 * name attribute is one of the requested keys. The collected map is turned into a string by
 * SdeCmnDicUtility.hashToArrayString. Parse failures are logged and reported to SdeCmnErrorManager
 * with the exception message.
 */
package com.zenlabex.jp.sbrowser4android.pub.common;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnDicUtility;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnErrorManager;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * SdeCmnGetAppParamPub
 */
public class SdeCmnGetAppParamPub {

    /** TAG for debug */
    private static final String TAG = "SdeCmnGetAppParamPub";

    /** XmlPullParser(Tag) : extension */
    private static String TAG_APPEXTENSION = "appextension";

    /** XmlPullParser(Tag) : param */
    private static String TAG_PARAM = "param";

    /** XmlPullParser(Attribute) : key */
    private static String attrkey = "name";

    /** XmlPullParser(Attribute) : value */
    private static String attrvalue = "value";

    /**
     * Get Values of Specified Key
     *
     * @param keys keys
     * @param parser XMLPullParser XmlPullParser(Don't use this API at process
     *            which is comletely done analyzing from xml file by
     *            XmlPullParser)
     * @return values( ex."{"a":"b"}" )
     */
    public static String getAppParam(String[] keys, XmlPullParser parser) {
        SdeCmnLogTrace.d(TAG, "getAppParam#IN ");
        boolean ret = false;
        // Stays "{}" when no appextension tag is found, or when parsing fails before one is
        // reached.
        String param = "{}";
        try {
            int eventType = parser.next();
            while(eventType != XmlPullParser.END_DOCUMENT){
                String name = parser.getName();
                // Events such as the document start or text carry no name, so they are skipped
                // before the tag check.
                if (name == null) {
                    eventType = parser.next();
                    continue;
                }
                if (eventType == XmlPullParser.START_TAG) {
                    if (TAG_APPEXTENSION.equalsIgnoreCase(name)){
                        ret = true;
                        HashMap<String, String> paramMap = getParam(keys, parser);
                        param = SdeCmnDicUtility.hashToArrayString(paramMap);
                        // Leaves the loop at once, because getParam has already read the parser to
                        // the end of the document. Only the first appextension is used.
                        break;
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception ex){
            SdeCmnLogTrace.w(TAG, "getAppParam# Can't parse config data", ex);

            final HashMap<String, String> exInfo = new HashMap<String, String>();
            exInfo.put("configfile",
                    ex.getMessage());
            SdeCmnErrorManager.handleError(19,
                    15, exInfo);
        }
        SdeCmnLogTrace.d(TAG, "getAppParam#OUT " + String.valueOf(ret).toUpperCase());
        return param;
    }

    /**
     * Get param corresponding to the specified key
     *
     * @param keys keys
     * @param parser XmlPullParser
     * @return Values get
     */
    private static HashMap<String, String> getParam(String[] keys, XmlPullParser parser) {
        SdeCmnLogTrace.d(TAG, "getParam#IN ");
        HashMap<String, String> paramMap = new HashMap<String, String>();
        try{
            // Reading starts right after the appextension start tag and does not stop at its end
            // tag, so param elements that come later in the document are collected too.
            int eventType = parser.next();
            while(eventType != XmlPullParser.END_DOCUMENT){
                String name = parser.getName();
                if (name == null) {
                    eventType = parser.next();
                    continue;
                }
                if (eventType == XmlPullParser.START_TAG) {
                    if (TAG_PARAM.equalsIgnoreCase(name)) {
                        String key = SdeCmnDicUtility.getValue(parser, attrkey);
                        String value = SdeCmnDicUtility.getValue(parser, attrvalue);
                        // A param needs a non-empty name and a value attribute; an empty value
                        // string is still accepted.
                        if (key != null && !"".equals(key) && value != null) {
                            // put parameter from local config.xml
                            for (String tmpKey : keys) {
                                // The first occurrence of a key wins: with keys {"a"} and params
                                // a=1 then a=2, the map holds a=1.
                                if (tmpKey.equals(key) && !paramMap.containsKey(key)) {
                                    paramMap.put(key, value);
                                    break;
                                }
                            }
                        }
                    }
                }
                eventType = parser.next();
            }
        } catch(Exception ex) {
            SdeCmnLogTrace.w(TAG, "getParam# Can't parse config data", ex);

            final HashMap<String, String> exInfo = new HashMap<String, String>();
            exInfo.put("configfile",
                    ex.getMessage());
            SdeCmnErrorManager.handleError(19,
                    15, exInfo);
        }
        // Logs FALSE whatever the outcome. After an exception the map holds the params read before
        // it failed.
        SdeCmnLogTrace.d(TAG, "getParam#OUT " + String.valueOf(false).toUpperCase());
        return paramMap;
    }
}
