/*
 * Static helpers for the UI layer. getParameters turns an "&"-separated key=value string into a
 * map with lowercase keys and URL-decoded values, and checkParameter and validateParameter then
 * test keys and command names against it. Screen sizes and WebView settings come from static
 * methods of a class loaded by name through reflection. getSizeInfo, setWebViewOption and
 * doReflection catch and log any failure and return 0, do nothing, or return null instead. Other
 * helpers build the storage path, stack trace text and brace-wrapped key/value text, and delete
 * temp files.
 */
package com.zenlabex.jp.sbrowser4android.ui;

import android.content.Context;
import android.webkit.WebSettings;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnErrorManager;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnUrlEditor;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * A class that provides public methods on UI-layer.
 *
 */
public class SdeUiUtility {
	/**
	 * Directory name created under the app's files directory by getStoragePath.
	 */
	private static final String NAME_STORAGE = "localstorage";
	/**
	 * Class loaded by name whose static methods, named by the constants below, are called. If it
	 * cannot be loaded, getSizeInfo returns 0 and setWebViewOption has no effect.
	 */
	private final static String CLASS_UTILITY_PUB = "com.zenlabex.jp.sbrowser4android.pub.ui.SdeUiUtilityPub";
	private final static String METHOD_GET_AVAS_W   = "getAvailableScreenWidth";
	private final static String METHOD_GET_AVAS_H   = "getAvailableScreenHeight";
	private final static String METHOD_GET_DP_W     = "getDisplayWidth";
	private final static String METHOD_GET_DP_H     = "getDisplayHeight";
	private final static String METHOD_GET_STSBAR_H = "getStatusBarHeight";
	private final static String METHOD_SET_WEBVIEW_OPT = "setWebViewOption";
	private static final String TAG = "SdeUiUtility";

	/**
	 * Command names accepted by validateParameter. Matching is exact and case-sensitive, so
	 * "SetSize" is rejected.
	 */
	private static final String[] mList = {
		"setposition",
		"setsize",
		"setvisibility",
		"seturl",
		"setcallback",
		"cancel",
		"transition",
		"close",
		"read",
		"download",
		"remove",
		"removeall",
		"setversion",
		"getversion",
		"listdownload",
		"listremove",
		"getpath",
		"startactivity",
		"getargs",
		"getinfo"
	};

	/**
	 * Constructor.
	 */
	private SdeUiUtility() {
		// Do nothing.
	}

	/**
	 * function to exist check with the input parameter or not.
	 */
	public static boolean checkParameter(HashMap<String, String> parameters, String... keys) {
		// Starts true, so an empty keys list passes, and the first missing key ends the loop. Keys
		// from getParameters are lowercase, so a mixed-case key here will not match them.
		boolean result = true;
		SdeCmnLogTrace.d(TAG, "checkParameter#IN");

		for (String key : keys) {
			// Check parameter
			if (!parameters.containsKey(key)) {
				result = false;
				break;
			}
		}

		SdeCmnLogTrace.d(TAG, "checkParameter#OUT " + String.valueOf(result).toUpperCase());
		return result;
	}

	/**
	 * A method to get the parameters from string data valid normally.
	 */
	public static HashMap<String, String> getParameters(String data) {
			SdeCmnLogTrace.d(TAG, "getParameters#IN Data:" + data);
			HashMap<String, String> parameters = new HashMap<String, String>();
			String key, value, encodeValue;

			// Null input gives an empty map, not null.
			if (data == null) {
					SdeCmnLogTrace.d(TAG, "getParameters#OUT Data:null");
					return parameters;
			}

			// Example: "URL=a%20b&x&=v" yields one entry, url mapped to the checked form of "a b".
			// "x" has no '=' and "=v" has an empty key, so both are skipped.
			String[] dataSplit = data.split("&");

			for (int i = 0; i < dataSplit.length; i++) {
					// Only the first '=' splits the pair, so "q=a=b" gives key q and value "a=b".
					int point = dataSplit[i].indexOf("=");
					if (point == -1) {
							continue;
					}
					// Keys are trimmed and lowercased, and a repeated key overwrites the earlier
					// value.
					key = dataSplit[i].substring(0, point).trim().toLowerCase();
					encodeValue = dataSplit[i].substring(point + 1).trim();
					if (key.length() > 0) {
							try {
									// Decords value for Key.
									value = URLDecoder.decode(encodeValue, "UTF-8");
									// check URL
									if (key.compareToIgnoreCase("url") == 0){
										value = SdeCmnUrlEditor.checkUrl(value);
									}
									parameters.put(key, value);
									SdeCmnLogTrace.d(TAG, "KEY:" + key + ",VALUE:" + value);
							} catch (UnsupportedEncodingException e) {
									SdeCmnLogTrace.w(TAG, "getParameters# Decode failed", e);
									HashMap<String, String> data_hash = new  HashMap<String, String>();
									data_hash.put("parmData", e.getMessage());
									SdeCmnErrorManager.handleError(11
											  , 17
											  , data_hash);
							}
					}
			}

			SdeCmnLogTrace.d(TAG, "getParameters#OUT");
			return parameters;
	}

	/**
	 * A method to get device's display width.
	 */
	public static int getDisplayWidth(Context context) {
		SdeCmnLogTrace.d(TAG, "getDisplayWidth#IN");

		// Passing -1 as source makes getSizeInfo look up the overload that takes only a Context.
		int output = getSizeInfo(CLASS_UTILITY_PUB, METHOD_GET_DP_W, context, -1);

		SdeCmnLogTrace.d(TAG, "getDisplayWidth#OUT Width:" + output);
		return output;
	}

	/**
	 * A method to get device's display height.
	 */
	public static int getDisplayHeight(Context context) {
		SdeCmnLogTrace.d(TAG, "getDisplayHeight#IN");

		int output = getSizeInfo(CLASS_UTILITY_PUB, METHOD_GET_DP_H, context,
				-1);

		SdeCmnLogTrace.d(TAG, "getDisplayHeight#OUT Height:" + output);
		return output;
	}

	/**
	 * A method to get status bar's height.
	 */
	public static int getStatusBarHeight(Context context) {
		SdeCmnLogTrace.d(TAG, "getStatusBarHeight#IN");

		int output = getSizeInfo(CLASS_UTILITY_PUB, METHOD_GET_STSBAR_H, context,
				-1);

		SdeCmnLogTrace.d(TAG, "getStatusBarHeight#OUT Height:" + output);
		return output;
	}

	/**
	 * A method to get exception stack trace.
	 */
	public static String getExceptionTrace(Exception e) {
		// A null exception gives fixed text rather than an exception.
		if (e != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);

			return sw.toString();
		}

		return "No Exception Trace";
	}

	/**
	 * A method to get screen's width.
	 */
	public static int getAvailableScreenWidth(Context context, int source) {
		SdeCmnLogTrace.d(TAG, "getAvailableScreenWidth#IN Orientation:" + source);

		// The orientation is forwarded as an int. A source of -1 switches getSizeInfo to the
		// Context-only overload, so -1 itself is never passed on.
		int output =
				getSizeInfo(CLASS_UTILITY_PUB, METHOD_GET_AVAS_W, context, source);

		SdeCmnLogTrace.d(TAG, "getAvailableScreenWidth#OUT Width:" + output);
		return output;
	}

	/**
	 * A method to get screen's height.
	 */
	public static int getAvailableScreenHeight(Context context, int source) {
		SdeCmnLogTrace.d(TAG, "getAvailableScreenHeight#IN Orientation:" + source);

		int output =
				getSizeInfo(CLASS_UTILITY_PUB, METHOD_GET_AVAS_H, context, source);

		SdeCmnLogTrace.d(TAG, "getAvailableScreenHeight#OUT Height:" + output);
		return output;
	}

	/**
	 * A method to get storage's path.
	 */
	public static String getStoragePath(Context context) {
		SdeCmnLogTrace.d(TAG, "getStoragePath#IN");

		// Aims for <filesDir>/localstorage and creates it when missing. If mkdirs fails, the plain
		// files directory path is returned instead.
		String path = context.getFilesDir().getAbsolutePath();
		File file = new File(new File(path), NAME_STORAGE);

		if (!file.exists()) {
			if (file.mkdirs()) {
				path = file.getPath();
			}
		} else {
			path = file.getPath();
		}

		SdeCmnLogTrace.d(TAG, "getStoragePath#OUT Path:" + path);
		return path;
	}

	/**
	 * A method to validate a parameter.
	 */
	public static boolean validateParameter(String parameter) {
		SdeCmnLogTrace.d(TAG, "validateParameter#IN Parameter=" + parameter);
		boolean result = false;
		// Linear scan. A null parameter gives false, because equals(null) is false.
		for (String v : mList) {
			if (v.equals(parameter)) {
				result = true;
				break;
			}
		}
		SdeCmnLogTrace.d(TAG, "validateParameter#OUT result=" + String.valueOf(result).toUpperCase());

		return result;
	}

	/**
	 * A method to get display info.
	 */
	private static int getSizeInfo(String classname, String methodname, Context context,
			int source) {
		SdeCmnLogTrace.d(TAG, "getSizeInfo#IN");
		// Stays 0 on any failure: a missing class or method, an exception from the call, a null
		// result (toString throws) or text that is not an integer.
		int result = 0;

		try {

			Class<?> cls = Class.forName(classname);
			Method method = null;

			// The same source test picks both the signature and the call form, so lookup and
			// invoke always match.
			if (source == -1) {
				Class<?>[] params = { Context.class };
				method = cls.getMethod(methodname, params);
			} else {
				Class<?>[] params = { Context.class, Integer.TYPE };
				method = cls.getMethod(methodname, params);
			}

			Object info = null;

			if (source == -1) {
				info = method.invoke(null, context);
			} else {
				info = method.invoke(null, context, source);
			}

			// Goes through toString, so either an Integer or a numeric String result is accepted.
			result = Integer.parseInt(info.toString());

		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "getSizeInfo# Get size info failed", e);
		}

		SdeCmnLogTrace.d(TAG, "getSizeInfo#OUT");
		return result;
	}

	/**
	 * A method to set WebSettings.
	 */
	public static void setWebViewOption(String parameters, WebSettings setting) {
		SdeCmnLogTrace.d(TAG, "setWebViewOption#IN");

		try {

			// Any failure is only logged, and the settings are left as they were.
			Class<?> cls = Class.forName(CLASS_UTILITY_PUB);

			Class<?>[] params = { String.class, WebSettings.class };

			Method method = cls.getMethod(METHOD_SET_WEBVIEW_OPT, params);

			method.invoke(null, parameters, setting);

		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "setWebViewOption# setWebViewOption failed", e);
		}

		SdeCmnLogTrace.d(TAG, "setWebViewOption#OUT");
	}

	public static boolean isNullOrEmpty(String str){
		SdeCmnLogTrace.d(TAG, "isNullOrEmpty#IN Parameter = " + str);

		// Only a zero-length string counts as empty, so " " returns false.
		boolean isEmpty = (str == null || "".equals(str));

		if(str != null){
			SdeCmnLogTrace.d(TAG, "isNullOrEmpty#OUT Parameter = " + str);
		}

		return isEmpty;
	}

	/**
	 * A method to compare two string values.
	 * @param prefix
	 * @param text
	 * @return true if the second param starts with the first, ignoring case,
	 * otherwise false.
	 */
	public static boolean startWith(String prefix, String text){
		SdeCmnLogTrace.d(TAG, "startWith#IN");

		boolean result = false;

		// The method throws if either argument is null. An empty prefix matches any text.
		int targetLength = prefix.length();

		if(targetLength <= text.length()){
			if(prefix.equalsIgnoreCase(text.substring(0, targetLength))) {
				result = true;
			}
		}

		SdeCmnLogTrace.d(TAG, "startWith#OUT");

		return result;
	}

	public static Object doReflection(String className, String methodName) {
		SdeCmnLogTrace.d(TAG, "doReflection#IN Method:" + methodName);

		Object output = null;

		try {
			// Needs a public, static, no-argument method. Null comes back on failure and also when
			// the method returns null or void.
			Class<?> cls = Class.forName(className);
			Method method = cls.getMethod(methodName);
			output = method.invoke(null);
		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "getLoginInfo# Call function failed", e);
		}

		SdeCmnLogTrace.d(TAG, "doReflection#OUT");

		return output;
	}

	/**
	 * Builds text such as {a : "1", b : "2"}. Null or empty keys are skipped without adding a
	 * separator, values are inserted as they are (null prints as null), and valueArray must be at
	 * least as long as keyArray.
	 */
	public static String ChangeStringArrayToHash(String[] keyArray, String[] valueArray)
	{
		String work_param = "";
		String separate = "";
		for (int index = 0; index < keyArray.length; index++) {
			if ((keyArray[index] == null)
				|| keyArray[index].isEmpty()) {
				continue;
			}
			work_param += String.format("%s%s : \"%s\"",
					separate,
					keyArray[index],
					valueArray[index]
				);
			separate = ", ";
		}
		return String.format("{%s}", work_param);
	}

	/**
	 * Deletes files under temp folder.
	 */
	public static void deleteTempFile(File tempDir, String filter) {
		SdeCmnLogTrace.d(TAG, "deleteTempFile#IN");
		try {
			if (tempDir == null) {
				SdeCmnLogTrace.d(TAG, "deleteTempFile#OUT");
				return;
			}
			// listFiles returns null when tempDir is not a readable directory, and the resulting
			// exception is caught and logged.
			File[] files = tempDir.listFiles();
			for (File file : files) {
				// The filter is matched against the end of the absolute path, so ".tmp" removes
				// every file whose name ends that way.
				if (file.getAbsolutePath().endsWith(filter)) {
					boolean isDeleted = file.delete();
					if (isDeleted == false) {
						SdeCmnLogTrace.w(TAG, "file.delete() == false");
					}
				}
			}
		} catch (Exception e) {
			SdeCmnLogTrace.w(TAG, "deleteTempFile# delete temp failed."
				+ e.getMessage());
		}
		SdeCmnLogTrace.d(TAG, "deleteTempFile#OUT");
	}

	/**
	 * A method to check whether this SDE-Browser is cordova plugin or not
	 * @return always true (cordova plugin)
	 */
	public static boolean isCordovaPlugin(){
		// Returns true on every call.
		return true;
	}
}
