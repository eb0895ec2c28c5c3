/*
 * Reads the stored SDK configuration dataset as XML and keeps the attributes of its native,
 * application, timeout and barcode elements as strings in public static fields, for other code to
 * read after parserConfig returns. parserConfig walks the document with a pull parser and hands
 * each matching start tag to getJsonResult, which turns that tag's attributes into a string
 * through SdeCmnDicUtility. Each call first resets all four results to "{}", so an element absent
 * from the document leaves "{}" behind.
 */
package com.zenlabex.jp.sbrowser4android.common;

import android.util.Xml;

import com.zenlabex.jp.sbrowser4android.data.SdeDataManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class SdeCmnUiSdeConfigParser {
	private static final String TAG = "SdeCmnUiSdeConfigParser";

	private static final String TAG_NATIVE = "native";
	private static final String TAG_APPLICATION = "application";
	private static final String TAG_TIMEOUT = "timeout";
	private static final String TAG_BARCODE = "barcode";

	public static String nativeResult = "";
	public static String applicationResult = "";
	public static String timeoutResult = "";
	public static String barcodeResult = "";
	public static boolean flag = true;

	/**
	 * Replaced by a fresh parser on every parserConfig call and handed to getJsonResult while it
	 * sits on a start tag.
	 */
	private static XmlPullParser parser;

	public static Boolean parserConfig() {

		Boolean ret = false;
		int eventType = 0;
		Boolean isReadEnable = false;
		String tag = "";

		nativeResult = "{}";
		applicationResult = "{}";
		timeoutResult = "{}";
		barcodeResult = "{}";

		try {
			parser = Xml.newPullParser();
			// Only the first dataset entry is read, and it must be the XML as UTF-8 bytes;
			// anything else makes the cast throw, which the catch logs.
			ArrayList<?> conList = SdeDataManager.getDataSet("sde_smt_sdk_config");
			if (conList != null) {
				byte data[] = (byte[]) (conList.get(0));

				ByteArrayInputStream bi = new ByteArrayInputStream(data);
				parser.setInput(bi, "UTF-8");

				eventType = parser.next();
				ret = false;
				while (XmlPullParser.END_DOCUMENT != eventType) {
					tag = parser.getName();
					// Text and other nameless events have a null name and are passed over.
					if (tag == null) {
						eventType = parser.next();
						continue;
					}
					if (eventType == XmlPullParser.START_TAG) {
						// A known tag has already been advanced past, so skip the advance below
						if (TAG_NATIVE.equalsIgnoreCase(tag)) {
							nativeResult = getJsonResult(parser);
							eventType = parser.next();
							isReadEnable = true;
							continue;
						} else if (TAG_APPLICATION.equalsIgnoreCase(tag)) {
							applicationResult = getJsonResult(parser);
							eventType = parser.next();
							isReadEnable = true;
							continue;
						} else if (TAG_TIMEOUT.equalsIgnoreCase(tag)) {
							timeoutResult = getJsonResult(parser);
							eventType = parser.next();
							isReadEnable = true;
							continue;
						} else if (TAG_BARCODE.equalsIgnoreCase(tag)) {
							barcodeResult = getJsonResult(parser);
							eventType = parser.next();
							isReadEnable = true;
							continue;
						}else {
							isReadEnable = false;
						}
					} else if (eventType == XmlPullParser.END_TAG) {
						// Example: for <c><native x="1"/></c>, "native" sets the flag and its own
						// END_TAG comes next, so ret becomes true; an unknown start tag clears the
						// flag first.
						if (isReadEnable == true) {
							ret = true;
						}
					}
					eventType = parser.next();
				}
			}
		} catch (Exception e) {
			// A failure part way through keeps whatever results and ret were set before it.
			SdeCmnLogTrace.w(TAG, "parseConfig# Can't parse config data", e);
		}
		SdeCmnLogTrace.d(TAG, "parseConfig#OUT " + String.valueOf(ret).toUpperCase());
		return ret;
	}

	/**
	 * Reads the attributes of the current tag without moving the parser, drops nameless ones, and
	 * keeps the first value of a repeated name; on an exception it logs and returns "".
	 */
	private static String getJsonResult(XmlPullParser parser) {
		String json = "";
		try {
			int count = parser.getAttributeCount();
			HashMap<String, String> xmlMap = new HashMap<String, String>();
			for (int i = 0; i < count; i++) {
				String attr = parser.getAttributeName(i);
				String val = parser.getAttributeValue(i);
				if (attr != null && !attr.equals("")
						&& val != null) {
					if(!xmlMap.containsKey(attr)){
						xmlMap.put(attr, val);
					}
				}
			}
			json = SdeCmnDicUtility.hashToArrayString(xmlMap);
		} catch (Exception e) {
			SdeCmnLogTrace.e(TAG, "getJsonResult# Exception", e);
		}
		return json;
	}

}
