package com.zenlabex.jp.sbrowser4android.common;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;

/**
 * This class is an out-of-the-box processing configuration file.
 *
 */
public class SdeCmnUiAppConfigParser{


	/** private static String TAG */
	private static final String TAG ="SdeUiAppConfigParser";
	/** Method name called in the pub class */
	private static String methodPath = "getAppParam";

	private static XmlPullParser parser;
	/**
	 * Holds the output of the last callFunction and is reset to empty on each configParserByNames
	 * call. It is shared state and not thread-safe.
	 */
	public static String jasonResult ="";

    /** Class Path */
    private static final String PUB_CLASS_NAME = "com.zenlabex.jp.sbrowser4android.pub.common.SdeCmnGetAppParamPub";


	/**
	 * Parses the application parameters for the given node names.
	 *
	 * @param names Node name
	 * @param addressStart not used
	 * @param strSystemConfig String of the application parameters
 	 * @return boolean
	 */
    public static Boolean configParserByNames(String[] names, String addressStart, byte[] strSystemConfig) {
		SdeCmnLogTrace.d(TAG, "configParserByNames#IN");
		// Cleared first so that a failed call leaves an empty result rather than a stale one.
		jasonResult = "";
		try {
			parser = Xml.newPullParser();

			InputStream xmlInput = new ByteArrayInputStream(strSystemConfig);
			parser.setInput(xmlInput, "UTF-8");

			boolean configJason = false;//default value is false
			configJason = callFunction(names, methodPath, parser);//jason create
			SdeCmnLogTrace.d(TAG, "configParserByNames#OUT");
			return configJason;
		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "configParserByNames#Exception: " + e.getMessage());
		}
		return false;
    }

    /**
     * Get jason string function.
     *
     * @param names
     * @param methodPath
     * @param parser
     * @return boolean
     */
	public static boolean callFunction(String[] names, String methodPath, XmlPullParser parser) {
		SdeCmnLogTrace.d(TAG, "callFunction#IN");
		boolean ret = false;
		try {
	        Class<?> work = Class.forName(PUB_CLASS_NAME);
			// A new instance is made by reflection on each call, so the pub class needs a public
			// no-argument constructor.
			Object collectObject = work.newInstance();
			Method jason = work.getMethod(methodPath, String[].class, XmlPullParser.class);
			// getMethod throws rather than returning null, so a missing method always ends in the
			// catch.
			if (jason!= null) {
				jasonResult = (String) jason.invoke(collectObject, names, parser);
				ret = true;
            }else{
                SdeCmnLogTrace.w(TAG, "callFunction# No method:" + methodPath);
            }
		} catch(Exception e) {
			SdeCmnLogTrace.w(TAG, "callFunction# Call function failed", e);
		}
    	SdeCmnLogTrace.d(TAG, "callFunction#OUT " + String.valueOf(ret).toUpperCase());
		return ret;
	}
}
