package com.zenlabex.jp.sbrowser4android.ui.cooperation;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiUtility;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * SdeUiWidgetCooperation
 *
 *   A class to manipulate Javascript of the Widget WebView.
 *
 */
public class SdeUiWidgetCooperation {
	////////////////////////////////////////////////////////////////////////////////////
	// Fixed value
	///////////////////////////////////////////////////////////////////////////////////
	// Tag for Logcat
	private static final String TAG = "SdeUiWidgetCooperation";
	
	/**
	 * Private Constructor
	 *
	 */
	private SdeUiWidgetCooperation() {
	}
	
	/**
	 * call
	 *
	 *   A method to manipulate Javascript of the Widget WebView.
	 *
	 * @param from Embedded WebView to execute Javascript.
	 * @param param Parameters to invoke Javascript.
	 * return Success flag calls the method
	 */
	public static boolean callScript(SdeUiWidgetWebView from, HashMap<String, String> param) {
		SdeCmnLogTrace.d(TAG, "call#IN");
		
		// Check parameter of the JavaScript
		if (SdeUiUtility.checkParameter(param, "func") == false) {
			// "func" is required. "name" is optional and selects a single widget.
			SdeCmnLogTrace.w(TAG, "call#OUT Invalid parameters");
			return false;
		}
		
		// Get Javascript method
		String func = param.get("func");
		
		// Designate Widget
		if (param.containsKey("name")) {
			// Get Widget of the specified
			String name = param.get("name");
			// The widget is looked up through the manager of the activity that owns the calling
			// WebView.
			SdeUiWidgetWebView webview = from.mActivity.mWidgetManager.getWidget(name);
			if (webview == null){
				SdeCmnLogTrace.w(TAG, "call#OUT No widget:" + name);
				return false;
			}
			// func runs as script text in the target widget's page by being loaded as a
			// javascript: URL.
			webview.loadUrl("javascript:" + func);
		} else {
			// All of the Widget
			List<SdeUiWidgetWebView> wlist = from.mActivity.mWidgetManager.getWidgetList();
			// Without "name", the script goes to every widget in display order.
			for (int i = 0; i < wlist.size(); i++) {
				// Execute Javascript
				SdeUiWidgetWebView to = wlist.get(i);
				if (to != null) {
					to.loadUrl("javascript:" + func);
				}
	    	}
		}
		
		SdeCmnLogTrace.d(TAG, "call#OUT TRUE");
		// True only means the script was handed to the WebViews. It is also returned when there
		// are no widgets.
		return true;
	}
}
