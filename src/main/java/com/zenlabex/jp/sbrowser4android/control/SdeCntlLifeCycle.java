/*
 * Static helpers that forward activity lifecycle and setup events into the JavaScript of the app's
 * web-view widgets. onStart, onOrientationChanged, initWidgetParam and initBar target one widget.
 * onEnd, onStop, onRestart and notifyJavaScript walk every entry of the activity's widget manager
 * list and skip null entries. onStart and initWidgetParam assemble a javascript: URL themselves
 * and load it; the others go through the widget's doJavaScript. Each method returns early when its
 * target is null.
 */
package com.zenlabex.jp.sbrowser4android.control;

import android.content.Context;
import android.content.res.Configuration;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnUrlEditor;
import com.zenlabex.jp.sbrowser4android.data.SdeDataManager;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiUtility;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;
import com.zenlabex.jp.sde4sd.commons.push.SdePush;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*******************************************************************************
 * クラス名 ： SdeCntlLifeCycle
 * 概要	：ライフサイクルイベント通知
 *
 ******************************************************************************/
public class SdeCntlLifeCycle {

	/**
	 * ログカテゴリ表示用
	 */
	private static final String TAG = "SdeCntlLifeCycle";
	
	/**
	 * Names of page-side functions. A call has no effect in the page unless the loaded page
	 * defines the named function.
	 */
	private static final String FUNCTION_ON_START = "sde.smt.local.SDKOnStart";
	private static final String FUNCTION_ON_END = "sde.smt.local.SDKOnEnd";
	private static final String FUNCTION_ON_ORIENTATION_CHANGED = "sde.smt.local.SDKOnOrientationChanged";
	private static final String FUNCTION_STOP = "sde.smt.local.SDKStop";
	private static final String FUNCTION_RESTART = "sde.smt.local.SDKRestart";
	private static final String FUNCTION_INI_WIDGET = "sde.smt.local.InitWidgetParam";
	private static final String FUNCTION_INI_BAR = "sde.smt.local.InitHeadAndFoot";
	
	/**
	 * OnStart Url
	 */
	private static final String JS_FORMAT = 
			"javascript: var sdeOnStartInterval = null;    " +
   			"sdeOnStartInterval = setInterval(function () {" +
			"if (typeof %s === 'function' ) { clearInterval(sdeOnStartInterval);sdeOnStartInterval = null;%s(%s);}" +
			"}, 10);";
	/**
	 * Two JavaScript object literals separated by a comma, so the page function receives two
	 * arguments. For example, 1080, 1920, 1920, 1080, 1, 0 and base "/b/" give
	 * {screenSizePortrait:{width:1080, height:1920}, screenSizeLandscape:{width:1920,
	 * height:1080}, screenDirection:1, screenFixFlg:0}, {baseurl:'/b/'}.
	 */
	private static final String ARGUS_FORMAT =
			"{" +
					"screenSizePortrait:{width:%d, height:%d}, " +
					"screenSizeLandscape:{width:%d, height:%d}, " +
					"screenDirection:%d, " +
					"screenFixFlg:%d" +
					"}, " +
			"{" +
					"baseurl:'%s'" +
					"}";
	
	
	/**
	 * コンストラクター
	 */
	private SdeCntlLifeCycle() {
	}

	/**
	 * onStart通知
	 * @param	 mWebView Webview
	 * @param  dispOrientation 表示方向
	 * @param  screenFixFlg     画面固定フラグ
	 */
	public static void onStart(SdeUiWidgetWebView mWebView, int dispOrientation, int screenFixFlg) {
		SdeCmnLogTrace.d(TAG, "onStart#IN");

		//WebViewチェック
		if (mWebView == null) {
			SdeCmnLogTrace.w(TAG,"onStart#OUT Invalid parameter");
			return;
		}
		
		// Available sizes are measured for both orientations, not just the current one, so the
		// page gets both layouts at once.
		Context con = mWebView.mActivity.getApplicationContext();
		int portHeight = SdeUiUtility.getAvailableScreenHeight(con, Configuration.ORIENTATION_PORTRAIT);
		int portWidth = SdeUiUtility.getAvailableScreenWidth(con, Configuration.ORIENTATION_PORTRAIT);
		int landHeight = SdeUiUtility.getAvailableScreenHeight(con, Configuration.ORIENTATION_LANDSCAPE);
		int landWidth = SdeUiUtility.getAvailableScreenWidth(con, Configuration.ORIENTATION_LANDSCAPE);
		
		String argus = String.format(
				ARGUS_FORMAT,
				portWidth, 
				portHeight, 
				landWidth, 
				landHeight, 
				dispOrientation,
				screenFixFlg,
				SdeCmnUrlEditor.getBasePath());
		
		// The function name fills both %s slots in JS_FORMAT. The script polls every 10 ms until
		// the page defines that function, then clears the timer and calls it once with argus. This
		// lets the notice be sent before the page script has loaded.
		String url = String.format(JS_FORMAT, FUNCTION_ON_START, FUNCTION_ON_START, argus);
		
		//onStart通知処理
		mWebView.loadUrl(url);

		SdeCmnLogTrace.d(TAG, "onStart#OUT"
				+ " Screen:" + mWebView.mActivity.mScreenName 
				+ ", WidgetName:" + (String) mWebView.getTag());
	}
	
	
	/**
	 * onEnd通知
	 * @param  sdectlActivity アクティビティ
	 */
	public static void onEnd
	(SdeCntlActivity sdectlActivity) {
		SdeCmnLogTrace.d(TAG, "onEnd#IN");

		//SdeCntlActivityチェック
		if (sdectlActivity == null) {
			SdeCmnLogTrace.w(TAG,"onEnd#OUT Invalid parameter");
			return;
		}
		
		//全てのWebViewに通知する
		List wvlist = sdectlActivity.mWidgetManager.getWidgetList();
		
		// Each entry is cast to SdeUiWidgetWebView, so the list must contain only those or nulls;
		// nulls are skipped.
		for (int i=0; i<wvlist.size(); i+=1) {
			SdeUiWidgetWebView mWebView = (SdeUiWidgetWebView) wvlist.get(i);
			if (mWebView != null) {
				mWebView.doJavaScript(FUNCTION_ON_END, true);
			}
		}
		
		SdeCmnLogTrace.d(TAG, "onEnd#OUT Screen:" + sdectlActivity.mScreenName);

	}
	

	/**
	 * onOrientationChanged通知
	 * @param  mWebView Webview
	 * @param  intConfig 切替先のconfig orientation
	 */
	public static void onOrientationChanged(SdeUiWidgetWebView mWebView, int intConfig) {
		SdeCmnLogTrace.d(TAG, "onOrientationChanged#IN");

		//WebViewチェック
		if (mWebView == null) {
			SdeCmnLogTrace.w(TAG,"onOrientationChanged#OUT Invalid parameter");
			return;
		}
		
		//各ウィジェットスクリーンに通知する
		mWebView.doJavaScript(FUNCTION_ON_ORIENTATION_CHANGED, intConfig);

		SdeCmnLogTrace.d(TAG, "onOrientationChanged#OUT"
				+ " WidgetName:" + (String) mWebView.getTag());
	}

	/**
	 * onStop通知
	 * @param  sdectlActivity アクティビティ
	 */
	public static void onStop
			(SdeCntlActivity sdectlActivity) {
		SdeCmnLogTrace.d(TAG, "onStop#IN");

		//SdeCntlActivityチェック
		if (sdectlActivity == null) {
			SdeCmnLogTrace.w(TAG,"onStop#OUT Invalid parameter");
			return;
		}
		
		//全てのWebViewに通知する
		List wvlist = sdectlActivity.mWidgetManager.getWidgetList();
		
		// Same walk as onEnd, but calls the stop function on each widget.
		for (int i=0; i<wvlist.size(); i+=1) {
			SdeUiWidgetWebView mWebView = (SdeUiWidgetWebView) wvlist.get(i);
			if (mWebView != null) {
				mWebView.doJavaScript(FUNCTION_STOP, true);
			}
		}
		
		SdeCmnLogTrace.d(TAG, "onStop#OUT Screen:" + sdectlActivity.mScreenName);
	}
	
	/**
	 * onRestart通知
	 * @param  sdectlActivity アクティビティ
	 */
	public static void onRestart
			(SdeCntlActivity sdectlActivity) {
		SdeCmnLogTrace.d(TAG, "onRestart#IN");

		//SdeCntlActivityチェック
		if (sdectlActivity == null) {
			SdeCmnLogTrace.w(TAG,"onRestart#OUT Invalid parameter");
			return;
		}
		
		//全てのWebViewに通知する
		List wvlist = sdectlActivity.mWidgetManager.getWidgetList();
		
		// Same walk as onEnd, but calls the restart function on each widget.
		for (int i=0; i<wvlist.size(); i+=1) {
			SdeUiWidgetWebView mWebView = (SdeUiWidgetWebView) wvlist.get(i);
			if (mWebView != null) {
				mWebView.doJavaScript(FUNCTION_RESTART, true);
			}
		}
		
		SdeCmnLogTrace.d(TAG, "onRestart#OUT Screen:" + sdectlActivity.mScreenName);
	}
	
	
	/**
	 * スクリーンパラメータ、画面固定情報の受け渡し
	 * @param  mWebView Webview
	 * @param  screenFixFlg 画面固定フラグ
	 */
	public static void initWidgetParam(SdeUiWidgetWebView mWebView, String screenFixFlg, String direction, String base, HashMap<String, String> pm) {
		SdeCmnLogTrace.d(TAG, "initWidgetParam#IN");
		
		//WebViewチェック
		if (mWebView == null) {
			SdeCmnLogTrace.w(TAG,"initWidgetParam#OUT Invalid parameter");
			return;
		}
		
		// These three values are put inside single quotes without escaping; map values are escaped below.
		String url = "javascript:" + FUNCTION_INI_WIDGET + "('" + screenFixFlg + "', '" + direction + "', '" + base + "'";
		
		// The parameter object is appended only for a non-empty map. Otherwise the page function
		// gets just the three quoted strings.
		String pms = "";
		if(pm != null && !pm.isEmpty()) {
			pms = "";
			//パラメータ取得
			Set<Map.Entry<String,String>> entrys = pm.entrySet();
			for (Map.Entry<String,String> entry : entrys) {
				String paramKey = entry.getKey();
				// A value stored in the data manager under the key takes precedence; the map's own
				// value is only the fallback.
				String param = SdeDataManager.getStringData(paramKey);
				if(param == null) {
					param = entry.getValue();
				}
				// If both sources are null, param stays null and the string concatenation below
				// emits 'null'.
				if (param != null) {
					// loadUrl percent-decodes a javascript: URL, so "%" is escaped too
					param = SdePush.escapeJsString(param).replace("%", "\\u0025");
				}
				// The first entry opens the brace and later entries are comma-prefixed. Keys go
				// out unquoted, and order follows HashMap iteration, e.g. {a:'1',b:'2'}.
				if(pms.length() < 1) {
					pms = "{" + paramKey + ":'" + param + "'";
				}else {
					pms += "," + paramKey + ":'" + param + "'";
				}
			}
			pms += "}";
			url += ", " + pms;
		}
		// Example result: javascript:sde.smt.local.InitWidgetParam('1', '0', '/b/', {a:'1'}).
		url += ")";
		
		
		
		//パラメータ通知処理
		mWebView.loadUrl(url);
		
		SdeCmnLogTrace.d(TAG, "initWidgetParam# Url:" + url);
		SdeCmnLogTrace.d(TAG, "initWidgetParam#OUT"
				+ " Screen:" + mWebView.mActivity.mScreenName + ", Widget:"
				+ mWebView.getTag());
	}

	
	/**
	 * バー初期化
	 * @param  mWebView Webview
	 * @param  storageName ストレージ名
	 */
	public static void initBar(SdeUiWidgetWebView mWebView, String storageName) {
		SdeCmnLogTrace.d(TAG, "initBar#IN");
		
		//WebViewチェック
		if (mWebView == null) {
			SdeCmnLogTrace.w(TAG,"initBar#OUT Invalid parameter");
			return;
		}
		
		//各ウィジェットスクリーンに通知する
		mWebView.doJavaScript(FUNCTION_INI_BAR, true, new String[]{storageName});

		SdeCmnLogTrace.d(TAG, "initBar#OUT"
				+ " WidgetName:" + (String) mWebView.getTag());
	}


	/**
	 * JavaScript実行
	 * @param  activity アクティビティ
	 * @param  functionName 実行JavaScript関数名
	 * @param  param 引数
	 */
	public static void notifyJavaScript(SdeCntlActivity activity, String functionName, String param) {
		SdeCmnLogTrace.d(TAG, "notifyJavaScript#IN");

		//Activityチェック
		if (activity == null) {
			// A null activity returns after an empty debug log.
			SdeCmnLogTrace.d(TAG, "");
			return;
		}
		
		//指定ページをjavascriptで更新
		List wvlist = activity.mWidgetManager.getWidgetList();
		
		if(wvlist.size() > 0) {
			// Unchecked cast of the raw list. Each widget gets param as the single argument, with
			// the flag false, unlike the lifecycle notices.
			for (SdeUiWidgetWebView mWebView : (List<SdeUiWidgetWebView>) wvlist) {
				if (mWebView != null) {
					mWebView.doJavaScript(functionName, false, new String[]{param});
				}
			}
		}

		SdeCmnLogTrace.d(TAG, "notifyJavaScript#OUT");
	}
}
