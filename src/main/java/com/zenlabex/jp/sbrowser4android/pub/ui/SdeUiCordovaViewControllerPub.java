package com.zenlabex.jp.sbrowser4android.pub.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlTopActivity;
import com.zenlabex.jp.sbrowser4android.data.SdeDataManager;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWebChromeClient;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiVarSpec;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWebViewClient;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.ICordovaCookieManager;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.json.JSONException;

/**
 * SdeUiCordovaViewControllerPub
 *
 *   Creates the widget WebView of a tab as a Cordova web view: Cordova's
 *   CordovaWebViewImpl runs over an SdeUiWidgetWebView through the engine below, and
 *   the browser's own SdeUiWebViewClient / SdeUiWebChromeClient handle its navigations.
 */
public class SdeUiCordovaViewControllerPub {
	// Tag for Logcat
	private static final String TAG = "SdeUiCordovaViewControllerPub";

	/** Cordova configuration (res/xml/config.xml) */
	private static ConfigXmlParser sConfig = new ConfigXmlParser();

	/** Cordova web view of the widget */
	private CordovaWebViewImpl mCordovaWebView = null;
	/** Widget WebView */
	private CordovaWidgetWebView mWebView = null;

	/**
	 * Loads the Cordova view configuration file.
	 *
	 * @param activity activity that shows the Cordova views
	 */
	public static void loadConfig(Activity activity) {
		SdeCmnLogTrace.d(TAG, "loadConfig#IN");
		// The configuration is parsed into a local parser and published only after the intent
		// extras are applied, so sConfig never holds a half-filled configuration.
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(activity);
		// The launching intent's extras are also consulted as preferences.
		parser.getPreferences().setPreferencesBundle(activity.getIntent().getExtras());
		sConfig = parser;
		// The SDK configuration file the preference names is read as the sdk-config data set
		SdeDataManager.setData(SdeUiVarSpec.NAME_SDK_CONFIG, parser.getPreferences().getString("SdkConfigUrl", null));
		SdeCmnLogTrace.d(TAG, "loadConfig#OUT");
	}

	/**
	 * Creates the Cordova web view of a widget.
	 *
	 * @param activity browser screen
	 * @param layout widget layout
	 * @param widgetName widget name
	 * @param threadCount number of threads for the plug-ins
	 */
	public SdeUiCordovaViewControllerPub(SdeCntlTopActivity activity, RelativeLayout layout,
										 String widgetName, int threadCount) {
		SdeCmnLogTrace.d(TAG, "SdeUiCordovaViewControllerPub#IN " + widgetName);
		try {
			// The WebView belongs to the screen that shows the widget layout
			CordovaWidgetWebView webView = new CordovaWidgetWebView(layout.getContext());
			// The engine must exist before CordovaWebViewImpl, which calls the engine's init from
			// its own init below.
			CordovaWebViewImpl cordovaWebView = new CordovaWebViewImpl(new Engine(webView, activity));
			WidgetCordovaInterface cordovaInterface = new WidgetCordovaInterface(activity,
					java.util.concurrent.Executors.newFixedThreadPool(threadCount));
			// The state is restored before onCordovaInit, which needs it when the plug-ins start.
			if (activity.getSavedInstanceState() != null) {
				cordovaInterface.restoreInstanceState(activity.getSavedInstanceState());
			}
			// These are set before init so the web view and interface can be reached from the view
			// as soon as the plug-ins start.
			webView.mCordovaWebView = cordovaWebView;
			webView.mCordovaInterface = cordovaInterface;
			cordovaWebView.init(cordovaInterface, sConfig.getPluginEntries(), sConfig.getPreferences());
			cordovaInterface.onCordovaInit(cordovaWebView.getPluginManager());
			// The fields are assigned only on full success. After any failure both stay null, and
			// getWebView returns null.
			mCordovaWebView = cordovaWebView;
			mWebView = webView;
		} catch (Exception e) {
			SdeCmnLogTrace.e(TAG, "SdeUiCordovaViewControllerPub# Exception", e);
		}
		SdeCmnLogTrace.d(TAG, "SdeUiCordovaViewControllerPub#OUT");
	}

	/**
	 * @return the widget WebView (not attached to a parent), or null when it could not be created
	 */
	public SdeUiWidgetWebView getWebView() {
		return mWebView;
	}

	/**
	 * Loads a page into the Cordova web view.
	 *
	 * @param url URL
	 * @param recreatePlugins true to recreate the plug-ins
	 */
	public void loadUrlIntoView(String url, boolean recreatePlugins) {
		SdeCmnLogTrace.d(TAG, "loadUrlIntoView#IN " + url);
		mCordovaWebView.loadUrlIntoView(url, recreatePlugins);
	}

	/**
	 * Widget WebView of a Cordova web view.
	 */
	public static class CordovaWidgetWebView extends SdeUiWidgetWebView implements CordovaWebViewEngine.EngineView {
		private CordovaWebViewImpl mCordovaWebView;
		private CordovaInterfaceImpl mCordovaInterface;

		public CordovaWidgetWebView(Context context) {
			super(context, null);
		}

		@Override
		public CordovaWebView getCordovaWebView() {
			return mCordovaWebView;
		}

		public CordovaInterfaceImpl getCordovaInterface() {
			return mCordovaInterface;
		}
	}

	/**
	 * Cordova interface of a widget: the "exit" message of a destroyed widget must not end
	 * the browser screen, which shows the other tabs.
	 */
	public static class WidgetCordovaInterface extends CordovaInterfaceImpl {
		public WidgetCordovaInterface(Activity activity, java.util.concurrent.ExecutorService threadPool) {
			super(activity, threadPool);
		}

		@Override
		public Object onMessage(String id, Object data) {
			// An exit request from a widget is dropped so the shared browser screen stays open;
			// every other message goes to Cordova.
			return "exit".equals(id) ? null : super.onMessage(id, data);
		}
	}

	/**
	 * Cordova engine over the widget WebView.
	 */
	private static class Engine implements CordovaWebViewEngine {
		private final CordovaWidgetWebView mView;
		private final SdeCntlTopActivity mActivity;
		private CordovaWebView mParent;
		private Client mClient;
		private CordovaBridge mBridge;

		Engine(CordovaWidgetWebView view, SdeCntlTopActivity activity) {
			mView = view;
			mActivity = activity;
		}

		@Override
		public void init(CordovaWebView parentWebView, final CordovaInterface cordova, Client client,
						 CordovaResourceApi resourceApi, PluginManager pluginManager,
						 NativeToJsMessageQueue nativeToJsMessageQueue) {
			mParent = parentWebView;
			mClient = client;
			// cordova.js picks a bridge mode by its index (setNativeToJsBridgeMode), so the order
			// of these two additions is part of that contract.
			nativeToJsMessageQueue.addBridgeMode(new NativeToJsMessageQueue.OnlineEventsBridgeMode(
					new NativeToJsMessageQueue.OnlineEventsBridgeMode.OnlineEventsBridgeModeDelegate() {
				@Override
				public void setNetworkAvailable(boolean value) {
					mView.setNetworkAvailable(value);
				}

				@Override
				public void runOnUiThread(Runnable r) {
					cordova.getActivity().runOnUiThread(r);
				}
			}));
			nativeToJsMessageQueue.addBridgeMode(new NativeToJsMessageQueue.EvalBridgeMode(this, cordova));
			// The bridge is created before the clients are set, because both clients dereference
			// mBridge on every page start and prompt.
			mBridge = new CordovaBridge(pluginManager, nativeToJsMessageQueue);
			// cordova.js looks for its native API under this name.
			mView.addJavascriptInterface(new JsApi(mBridge), "_cordovaNative");
			mView.setWebViewClient(new WebViewClient(this));
			mView.setWebChromeClient(new ChromeClient(this));
		}

		@Override
		public CordovaWebView getCordovaWebView() {
			return mParent;
		}

		@Override
		public ICordovaCookieManager getCookieManager() {
			// A new wrapper is made on each call, but every wrapper acts on the process-wide
			// CookieManager shared by all widgets.
			return new ICordovaCookieManager() {
				@Override
				public void setCookiesEnabled(boolean accept) {
					CookieManager.getInstance().setAcceptCookie(accept);
				}

				@Override
				public void setCookie(String url, String value) {
					CookieManager.getInstance().setCookie(url, value);
				}

				@Override
				public String getCookie(String url) {
					return CookieManager.getInstance().getCookie(url);
				}

				@Override
				public void clearCookies() {
					// This runs asynchronously, with no completion callback.
					CookieManager.getInstance().removeAllCookies(null);
				}

				@Override
				public void flush() {
					CookieManager.getInstance().flush();
				}
			};
		}

		@Override
		public View getView() {
			return mView;
		}

		@Override
		public void loadUrl(String url, boolean clearNavigationStack) {
			mView.loadUrl(url);
		}

		@Override
		public void stopLoading() {
			mView.stopLoading();
		}

		@Override
		public String getUrl() {
			return mView.getUrl();
		}

		@Override
		public void clearCache() {
			mView.clearCache(true);
		}

		@Override
		public void clearHistory() {
			mView.clearHistory();
		}

		@Override
		public boolean canGoBack() {
			return mView.canGoBack();
		}

		@Override
		public boolean goBack() {
			// Answers false when there is no history, so the caller knows no navigation happened.
			if (mView.canGoBack()) {
				mView.goBack();
				return true;
			}
			return false;
		}

		@Override
		public void setPaused(boolean value) {
			if (value) {
				mView.onPause();
				// pauseTimers and resumeTimers act on every WebView in the process, not only this
				// widget's.
				mView.pauseTimers();
			} else {
				mView.onResume();
				mView.resumeTimers();
			}
		}

		@Override
		public void destroy() {
			mView.destroy();
		}

		@Override
		public void evaluateJavascript(String js, ValueCallback<String> callback) {
			mView.evaluateJavascript(js, callback);
		}
	}

	/**
	 * The browser's WebViewClient, which also tells Cordova about page loads.
	 */
	private static class WebViewClient extends SdeUiWebViewClient {
		private final Engine mEngine;

		WebViewClient(Engine engine) {
			super(engine.mActivity);
			mEngine = engine;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The bridge is reset on each new page, so queued messages and the previous page's
			// bridge secret are dropped.
			mEngine.mBridge.reset();
			mEngine.mClient.onPageStarted(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mEngine.mClient.onPageFinishedLoading(url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mEngine.mClient.onReceivedError(errorCode, description, failingUrl);
		}
	}

	/**
	 * The browser's WebChromeClient, which also answers the prompts of cordova.js.
	 */
	private static class ChromeClient extends SdeUiWebChromeClient {
		private final Engine mEngine;

		ChromeClient(Engine engine) {
			super(engine.mActivity);
			mEngine = engine;
		}

		@Override
		public boolean onJsPrompt(WebView view, String origin, String message, String defaultValue,
								  JsPromptResult result) {
			String handled = mEngine.mBridge.promptOnJsPrompt(origin, message, defaultValue);
			// The result is non-null only for prompts from cordova.js; other prompts fall through
			// to the browser's handling.
			if (handled != null) {
				result.confirm(handled);
				return true;
			}
			return super.onJsPrompt(view, origin, message, defaultValue, result);
		}
	}

	/**
	 * The JavaScript API of cordova.js (_cordovaNative).
	 */
	private static class JsApi implements ExposedJsApi {
		private final CordovaBridge mBridge;

		JsApi(CordovaBridge bridge) {
			mBridge = bridge;
		}

		/**
		 * The bridge refuses each call unless bridgeSecret matches the current page's secret.
		 */
		@JavascriptInterface
		public String exec(int bridgeSecret, String service, String action, String callbackId,
						   String arguments) throws JSONException, IllegalAccessException {
			return mBridge.jsExec(bridgeSecret, service, action, callbackId, arguments);
		}

		@JavascriptInterface
		public void setNativeToJsBridgeMode(int bridgeSecret, int value) throws IllegalAccessException {
			mBridge.jsSetNativeToJsBridgeMode(bridgeSecret, value);
		}

		@JavascriptInterface
		public String retrieveJsMessages(int bridgeSecret, boolean fromOnlineEvent) throws IllegalAccessException {
			return mBridge.jsRetrieveJsMessages(bridgeSecret, fromOnlineEvent);
		}
	}
}
