/*
 * WebView subclass for widgets that stores the widget name in the view tag, which
 * SdeUiWebViewClient reads back through getTag. initializeWidgetParam applies the per-widget
 * settings, including the profile's user agent. setWebViewClient installs the client and can also
 * keep a reference to it.
 */
package com.zenlabex.jp.sbrowser4android.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenlabex.jp.sbrowser4android.control.SdeCntlActivity;

/**
 * Webviewのインタフェースクラス
 */
public class SdeUiWebViewWrapper extends WebView {
    /**
     * Held only when setWebViewClient is called with true.
     */
    private SdeUiWebViewClient sdeUiwebViewClient = null;
    // ユーザーエージェントに付加する文字列
    private String UA_SUFFIX = "Sui";

    /**
     * コンストラクタ
     *   View（レイアウト定義）からWebViewを生成する際のインスタンス生成処理。
     * @param context   システムによって内部利用
     * @param attrs     システムによって内部利用
     */
    public SdeUiWebViewWrapper(Context context, AttributeSet attrs){
        // Layout-inflated views get no widget name; getWidgetName returns null until setWidgetName
        // is called.
        super(context, attrs);
    }

    /**
     * コンストラクタ <br>
     *   WebViewを生成する際のコンストラクタです。
     * 引数
     *   ・context : WebViewが属するActivity
     *   ・activity : ウィジェットを表示するActivity
     *   ・widgetName : ウィジェットID
     */
    public SdeUiWebViewWrapper(Context context, SdeCntlActivity activity, String widgetName) {
        super(context);
        // TagにウィジェットIDをセットする
        setWidgetName(widgetName);
    }

    /**
     * ウィジェット固有の初期化処理
     *   ウィジェット固有の各種WebSettingsの設定を行う。<br>
     *
     * @param activity
     */
    public void initializeWidgetParam(SdeCntlActivity activity) {
        // Web Settings
        // JavaScriptをONにする（Webビューの仕様）
        this.getSettings().setJavaScriptEnabled(true);
        // ChromeのGeolocationをONにする
        this.getSettings().setGeolocationEnabled(true);

        // Cacheの有効化
        this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // DOM Storageを有効にする（WEBビューの仕様）
        this.getSettings().setDomStorageEnabled(true);
        // データベースパスを設定する
        this.getSettings().setDatabasePath(SdeUiUtility.getStoragePath(super.getContext()));

        // スクロールバーの消去
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        // 仕様「パスワード保存機能の実装」
        this.getSettings().setSavePassword(false);
        // JavaScriptを有効にする
        this.getSettings().setJavaScriptEnabled(true);
        // Later settings override earlier ones here: the LOAD_DEFAULT cache mode set above is
        // replaced by LOAD_NO_CACHE below, and JavaScript is enabled twice.
        this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.getSettings().setSupportMultipleWindows(true);
        // プラグインの利用をOFFにする（セキュリティーポリシー）
        this.getSettings().setPluginState(WebSettings.PluginState.OFF);
        // WebViewでフォームデータの保存を停止する 仕様「オートコンプリート機能の非実装」
        this.getSettings().setSaveFormData(false);
        // Loadページをリモート側のスクリーンサイズに合わせる
        this.getSettings().setLoadWithOverviewMode(true);
        // 大きいビューポートの画面用に新規レイアウトを追加する
        this.getSettings().setUseWideViewPort(true);
        // cacheの設定
        this.getSettings().setCacheMode(
                WebSettings.LOAD_NO_CACHE);
        // FileAPIアクセス対応
        if (SdeUiUtility.isCordovaPlugin() && Build.VERSION.SDK_INT >= 16) {
            // File URL access is widened only when the Cordova plugin is in use and the device
            // runs API 16 or newer, where these setters exist.
            this.getSettings().setAllowFileAccessFromFileURLs(true);
            this.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }

        // zoom
        WebSettings webSettings = this.getSettings();

        webSettings.setSupportZoom(true); // ズーム機能を有効化
        webSettings.setBuiltInZoomControls(true); // ズーム機能のタッチパネル対応
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        webSettings.setDisplayZoomControls(false); // ズームコントロールを非表示
        // ユーザーエージェント
        if (activity.getmSecurityProfileParser().getUseragent() != null &&
                !activity.getmSecurityProfileParser().getUseragent().equals("")) {
            // A non-empty user agent from the profile replaces the default one.
            webSettings.setUserAgentString(activity.getmSecurityProfileParser().getUseragent());
        }
        if (getSettings().getUserAgentString().indexOf(UA_SUFFIX) == -1) {
            // The suffix is appended only when absent, so repeated initialization does not stack
            // it: "Mozilla/5.0 ..." becomes "Mozilla/5.0 ... Sui".
            webSettings.setUserAgentString(getSettings().getUserAgentString() + " " + UA_SUFFIX);
        }
        // Cookieの同期と受け入れを有効にする
        CookieSyncManager.createInstance(activity);
        // createInstance has to run first, because CookieSyncManager.getInstance throws when no
        // instance exists.
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * ウィジェットIDのゲッター
     * @return ウィジェットIDを返す
     */
    // ウィジェットに割り振られたwidgetIDのゲッター
    public String getWidgetName(){
        // Casts the view tag, which holds the widget name.
        return (String)this.getTag();
    }

    /**
     * ウィジェットIDのセッター
     * @param tabName   ウィジェットID
     */
    public void setWidgetName(String tabName){
        this.setTag(tabName);
    }

    /**
     * WebViewClientの設定と保持を行う<br>
     * (同期用)
     * @param webViewClient     WebViewClientインスタンス
     * @param isWidWebViewClient trueの場合、WebViewClientをこのクラス内で保持する
     */
    public void setWebViewClient(SdeUiWebViewClient webViewClient, boolean isWidWebViewClient) {
        // The client is installed on the WebView either way; the flag only decides whether this
        // view keeps a reference to it.
        if (isWidWebViewClient){
            this.sdeUiwebViewClient = webViewClient;
        }
        setWebViewClient(webViewClient);
    }
}
