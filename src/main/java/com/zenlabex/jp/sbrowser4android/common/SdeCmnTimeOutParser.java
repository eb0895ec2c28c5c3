package com.zenlabex.jp.sbrowser4android.common;

import android.util.Xml;

import com.zenlabex.jp.sbrowser4android.data.SdeDataManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * This class is an out-of-the-box processing configuration file of communication timeout setting.
 *
 */
public class SdeCmnTimeOutParser{

	/** private static String TAG */
	private static final String TAG ="SdeCmnTimeOutParser";
	/** private static String TAG_NETWORK */
	private static final String TAG_NETWORK = "network";
	/** private static String TAG_TIMEOUT */
	private static final String TAG_TIMEOUT = "timeout";
	/** private static String KEY_POST */
	private static final String KEY_POST = "post";
	/** private static String KEY_GET */
	private static final String KEY_GET = "get";
	/** int getTimeout */
	public static int getTimeout = 0;
	/** int postTimeout */
	public static int postTimeout = 0;
	/** Others Module using*/
	private static XmlPullParser parser;


	/**
	 * Parses the communication timeout settings from the SDK config.
	 *
 	 * @return boolean
	 */
	public static boolean parseConfig() {
		SdeCmnLogTrace.d(TAG, "parseConfig#IN");
		boolean isSetFlg = false;
		boolean isConfigFlg = false;

		try {
			parser = Xml.newPullParser();

			ArrayList<byte[]> configData = SdeDataManager.getDataSetWait("sde_smt_sdk_config");
			if (null != configData) {
				// Only the first data set is read, and an empty list throws, which goes to the
				// catch.
				byte[] cnfg = configData.get(0);
				InputStream xmlInput = new ByteArrayInputStream(cnfg);
				parser.setInput(xmlInput, "UTF-8");
				int eventType = parser.next();
				while(eventType != XmlPullParser.END_DOCUMENT) {
					String name = parser.getName();
					// Events without a name, such as text and the document start, are skipped here
					// before the switch runs.
					if (null == name) {
						eventType = parser.next();
						continue;
					}
					switch(eventType) {
						case XmlPullParser.START_TAG:
							if (TAG_NETWORK.equalsIgnoreCase(name)) {
								eventType = parser.next();
								continue;
							}
							else if (TAG_TIMEOUT.equalsIgnoreCase(name)) {
							// set timeout flg.
							getTimeout = getIntValue(KEY_GET);
							postTimeout = getIntValue(KEY_POST);
							isSetFlg = true;
							}
							break;
						case XmlPullParser.END_TAG:
							// Parsing stops at the first closing timeout tag that follows a parsed
							// one, and later timeout tags are ignored.
							if (isSetFlg && TAG_TIMEOUT.equalsIgnoreCase(name)) {
							//file is over.
							isConfigFlg = true;
							}
							break;
						default:
							break;
					}// end switch()
					if (isConfigFlg) {
					break;
					}
					eventType = parser.next();
				}// end while()
			} // end if (null != configData)
		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "parseConfig#Exception", e);
	    	HashMap<String, String> errorInfo = new HashMap<>();
	    	errorInfo.put("exceptionMsg", e.getMessage());
	        SdeCmnErrorManager.handleError(28, 17, errorInfo);

		}

		SdeCmnLogTrace.d(TAG, "parseConfig#OUT " + String.valueOf(isConfigFlg).toUpperCase());
		// Returns false when there is no config or no complete timeout element. The static fields
		// then keep their earlier values.
		return isConfigFlg;
	}

	/**
	 * int limit is obtaining from the maintenance area (supports only int values).
	 *
	 * @param Name atribute string
	 * @return Attribute value
	 */
	private static int getIntValue(String Name) {
		SdeCmnLogTrace.d(TAG, "getIntValue#IN AttributeName:"+ Name);

		int value = 0;
		String defaultData = "0";

		// Get the attribute value(int) Of specified key name
		try{
			// This relies on the shared static parser being positioned on the current timeout
			// start tag.
			String strvalue = SdeCmnDicUtility.getValue(parser, Name);

			value = Integer.parseInt(strvalue);
			SdeCmnLogTrace.d(TAG, "timeout is "+value);
		} catch (NumberFormatException e){
			//Cause parseInt() fails when no Attribute for the key Name, return the default value.
			SdeCmnLogTrace.e(TAG, "getIntValue#Not int value,return default value");
			value = Integer.parseInt(defaultData);
		}

		SdeCmnLogTrace.d(TAG, "getIntValue#OUT AttributeValue:" + value);
		return value;
	}// End function
}// End class
