/*
 * Routes the widget WebViews' navigations, page events and resource requests through the top
 * activity's security profile. shouldOverrideUrlLoading sorts URLs by scheme. Tel, mailto and
 * ex-browser links launch outside apps, and sde-smt-fw calls go to the screen that hosts the
 * widget. Web, file and offline URLs must pass the default-browser and whitelist checks before the
 * WebView may load them. shouldInterceptRequest serves offline URLs from the contents directory,
 * and the error, SSL and HTTP authentication callbacks show dialogs or an error page. A timeout
 * timer shares the isGet flag with shouldOverrideUrlLoading, which sets it so that the next
 * startTimer picks the GET timeout.
 */
package com.zenlabex.jp.sbrowser4android.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.Base64;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.comm.SdeCommSaveSession;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnDefaultBrowserUrl;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnDialog;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnErrorManager;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnJSAllow;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogOperation;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnTimeOutParser;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnWhiteList;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlActivity;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlTopActivity;
import com.zenlabex.jp.sbrowser4android.pub.common.SdeCmnSettingManagerPub;
import com.zenlabex.jp.sbrowser4android.ui.parts.SdeUiCustomEditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FilenameUtils;

//カスタムWebViewClientクラス
public class SdeUiWebViewClient extends WebViewClient {
    private final String TAG = this.getClass().getSimpleName();                     // 自クラス名
    /**
     * Owning top activity, which supplies the security profile, the widget manager and the dialog
     * context. It stays null with the protected constructor, so every method that uses it needs
     * the public constructor.
     */
    private SdeCntlTopActivity mActivity = null;

    private static final String SCHEME_SDE = "sde-smt-fw";
    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";
    private static final String SCHEME_FILE = "file";
    /**
     * Public so that other code can match offline URLs; shouldInterceptRequest serves these from
     * local files instead of the network.
     */
    public static final String SCHEME_OFFLINE = "offline";
    /**
     * メールアプリ起動に使用するパッケージ名
     */
    private static final String LINK_MAIL_PACKAGE_NAME = "com.google.android.gm";
    /**
     * コンストラクタ
     *
     * @param activity
     */
    public SdeUiWebViewClient(SdeCntlTopActivity activity)
    {
        mActivity = activity;
    }
    protected SdeUiWebViewClient() {
        mActivity = null;
    }
    /**
     * shouldOverrideUrlLoading（）　オーバーライド
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        SdeCmnLogTrace.d(TAG, "shouldOverrideUrlLoading#IN URL:" + url);

        SdeCmnLogOperation.transition(view.getContext(), url);
        // Marks the coming load as a GET so the next startTimer uses the GET timeout; startTimer
        // clears the flag again.
        isGet = true;

        //tel/mailto/ex-browserスキームの場合は対応するアプリを起動する。
        try {
            // Case-insensitive prefix test. Launching an app does not return early, so these URLs
            // continue below. There their scheme matches no branch and the method returns true,
            // unless URI parsing fails first and returns false.
            String lowerUrl = url.toLowerCase();
            if (!lowerUrl.startsWith("http:") && !lowerUrl.startsWith("https:")) {
                if (lowerUrl.startsWith("tel:")) {
                    launchTelApp(url);
                } else if (lowerUrl.startsWith("mailto:")) {
                    launchMailApp(url);
                } else if (lowerUrl.startsWith("ex-browser:")) {
                    launchBrowser(url);
                }
            }
        } catch (Exception e) {
            // A failure while launching is only logged, so URL handling goes on.
            SdeCmnLogTrace.e(TAG, e.getMessage());
        }

        URI uri = null;
        try {
            // java.net.URI is strict; a URL it cannot parse, such as one with an unescaped space,
            // is handed back to the WebView by returning false.
            uri = new URI(url);
        } catch (URISyntaxException uriE) {
            SdeCmnLogTrace.w(TAG, "shouldOverrideUrlLoading#OUT Create URI failed", uriE);
            return false;
        }
        try {
            // トリガーファイル実行時はスキーマが sde-smt-fw なのでそこから取得
            if (uri.getScheme().compareTo(SCHEME_SDE) == 0) {
                // タグからウィジェット名を取得
                String widgetName = (String) view.getTag();
                // 小文字変換
                String hostStr = uri.getHost().toLowerCase();
                String contentsName = uri.getPath().substring(1).toLowerCase();
                String parameter = uri.getRawQuery();

                if("sdedemo".equals(hostStr) && "finish".equals(contentsName)){
                    mActivity.finish();
                }
                // ウィジェットの確認 (ウィジェットを表示している画面)
                SdeCntlActivity screen = (SdeCntlActivity) view.getContext();
                // Only widgets known to the hosting screen's manager receive commands; the name
                // comes from the view tag that SdeUiWebViewWrapper.setWidgetName stores.
                if(screen.mWidgetManager.isWidget(widgetName)) {
                    // 表示中のURLでJavaScript連携が許可されているか確認する
                    SdeUiWidgetWebView webView = (SdeUiWidgetWebView) view;
                    SdeCmnLogTrace.d(TAG, "js_allow_url#checkUrl: " + webView.getUrl() );
                    // The check uses the page currently shown, not the sde-smt-fw URL, so only
                    // pages on the allowed list can send commands.
                    if( SdeCmnJSAllow.checkUrl(mActivity, webView.getUrl() )==false){
                        SdeCmnLogTrace.d(TAG, "js_allow_url#checkUrl:false");
                        // On refusal a short toast appears, and processMessage receives null host,
                        // contents and parameter, which ends the pending call.
                        Toast.makeText(mActivity, R.string.warning_msg_not_allowed_js_url, Toast.LENGTH_SHORT).show();

                        // キャンセルにして処理を戻す
                        screen.processMessage(widgetName, null, null, null);
                    } else {
                        SdeCmnLogTrace.d(TAG, "js_allow_url#checkUrl:true");
                        // The host and contents are lower-cased, while the query stays raw and
                        // still percent-encoded.
                        screen.processMessage(widgetName, hostStr, contentsName, parameter);
                    }
                }
            }
            // A-2 URLスキームによる制御。
            else if (uri.getScheme().compareTo(SCHEME_HTTP) == 0 || uri.getScheme().compareTo(SCHEME_HTTPS) == 0
                    || uri.getScheme().compareTo(SCHEME_FILE) == 0 || uri.getScheme().compareTo(SCHEME_OFFLINE) == 0) {
                // デフォルトブラウザで開くURLの判定
                if (SdeCmnDefaultBrowserUrl.execDefaultBrowserUrl(mActivity, url, view)) {
                    // Handled by the default browser, so the method returns true and the WebView
                    // does not navigate. A tab whose WebView has no URL yet, or whose edit text
                    // has no title, is closed.
                    SdeUiWidgetWebView webView = (SdeUiWidgetWebView) view;
                    String wv_url = webView.getUrl();
                    String edt_url = SdeUiCustomEditText.getTitle();
                    if (wv_url == null || edt_url == null) {
                        mActivity.closeTabWidget(webView);
                    }
                    return true;
                }
                // ホワイトリストチェック
                else if (SdeCmnWhiteList.execWhiteList(mActivity, url, view)) {
                    // ホワイトリストで許可された場合は通常の遷移を行う
                    return false;
                } else {
                    // Blocked by the whitelist, so navigation is cancelled. An empty tab is closed
                    // only when the profile's whitelist error URL is empty.
                    SdeUiWidgetWebView webView = (SdeUiWidgetWebView) view;
                    String wv_url = webView.getUrl();
                    String edt_url = SdeUiCustomEditText.getTitle();
                    if ((wv_url == null || edt_url == null)
                            && mActivity.getmSecurityProfileParser().getWhitelistErrorUrl().isEmpty()) {
                        mActivity.closeTabWidget(webView);
                    }
                    return true;
                }
            } else {
                /*
                 * A-3 ブランク画面の場合は全処理抜けて、何もせずに処理を戻す
                 */
                if (url.equals("about:blank")) {
                    // about:blank returns false so the WebView loads it itself.
                    SdeCmnLogTrace.d(TAG, "shouldOverrideUrlLoading#OUT about:blank");
                    return false;
                }
                /*
                 * DB-1 スキーム判定(httpとfileスキーム)でNGの場合
                 */
                SdeCmnLogTrace.w(TAG, "shouldOverrideUrlLoading# Screen:" + mActivity.mScreenName
                        + ", Invalid url:" + url);
            }
        }
        catch(Exception e){
            // A runtime failure in the checks, including a null scheme or host, is reported as
            // error 14 with detail 999999, and the navigation is still cancelled.
            SdeCmnLogTrace.w(TAG, "shouldOverrideUrlLoading# Exception", e);
            HashMap<String, String> message = new HashMap<String, String>();
            message.put("exceptionMsg", e.getMessage());
            SdeCmnErrorManager.handleError(14,
                    999999, message);
        }
        SdeCmnLogTrace.d(TAG, "shouldOverrideUrlLoading#OUT TRUE");
        return true;
    }

    /**
     * Opens the mailto URL with ACTION_VIEW when the profile's mailto_link value is non-zero; zero
     * shows a notice instead. If no app can handle the intent, an error dialog appears.
     */
    private void launchMailApp(String url) {
        // リンク押下が許可されている時
        if(mActivity.getmSecurityProfileParser().getMailto_link()!=0){
            // テキストのパースはURI側の処理に従う
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                mActivity.startActivity(intent);
            }
            catch (ActivityNotFoundException e) {
                SdeCmnLogTrace.e(TAG, "openMail#exception = " + e.getMessage());
                SdeCmnDialog.showAlertDialog(mActivity, R.string.error, R.string.error_msg_mail_start);
            }
        } else {
            // リンク押下が許可されていない時はエラー処理・ログ処理
            SdeCmnDialog.showAlertDialog(mActivity, R.string.notice, R.string.warning_msg_mail_start);
        }
    }

    /**
     * Uses ACTION_DIAL, which opens the dialer with the number filled in but does not place the
     * call. This is allowed only when the profile's tel link value is non-zero.
     */
    private void launchTelApp(String url) {
        SdeCmnLogTrace.d(TAG, "launchTelApp#IN");
        // HTML Linkタグによる遷移のcheck
        if (mActivity.getmSecurityProfileParser().getTelLink() != 0) {
            SdeCmnLogTrace.d(TAG, "launchTelApp#tel link");
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                mActivity.startActivity(intent);
            } catch (Exception e) {
                SdeCmnLogTrace.e(TAG, "shouldOverrideUrlLoading# Exception", e);
                SdeCmnDialog.showAlertDialog(mActivity, R.string.error, R.string.error_msg_phone_start);
            }
        } else {
            SdeCmnLogTrace.d(TAG, "launchTelApp#tel link err");
            SdeCmnDialog.showAlertDialog(mActivity, R.string.notice, R.string.warning_msg_tel_start);
        }
        SdeCmnLogTrace.d(TAG, "launchTelApp#OUT");
    }

    private void launchBrowser(String url) {
        String path = url.substring(13);
        try {
            Uri uri = Uri.parse(URLDecoder.decode(path, "UTF-8"));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Wraps the intent in a chooser so the user picks the browser, even when a default
            // browser is set.
            mActivity.startActivity(Intent.createChooser(
                    intent,
                    "ブラウザーを選んでください。"
            ));
        } catch (UnsupportedEncodingException e) {
            SdeCmnLogTrace.e(TAG, "openMail#exception = " + e.getMessage());
            SdeCmnDialog.showAlertDialog(mActivity, R.string.error, R.string.error_msg_browser_start);
        } catch (ActivityNotFoundException e) {
            SdeCmnLogTrace.e(TAG, "openMail#exception = " + e.getMessage());
            SdeCmnDialog.showAlertDialog(mActivity, R.string.error, R.string.error_msg_browser_start);
        }
    }

    /**
     * The single pending timeout timer; startTimer replaces it and stopTimer clears it.
     */
    private Timer timer = null;
    /**
     * Set true by shouldOverrideUrlLoading and consumed by startTimer to choose between the GET
     * and POST timeouts.
     */
    private boolean isGet = false;
    final Handler mHandler = new Handler();
    /**
     * When a load starts in a managed widget other than the one shown, brings that widget's
     * WebView to the front and resumes it. WebViews whose widget name the manager does not know
     * are ignored.
     */
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        SdeCmnLogTrace.d(TAG, "onPageStarted#IN");
        super.onPageStarted(view, url, favicon);
        // WidgetManagerインスタンス取得
        SdeUiWidgetManager wm = mActivity.getmWidgetManager();
        // イベントの発生したWebViewを取得
        SdeUiWidgetWebView webView = (SdeUiWidgetWebView)view;
        // HTML読み込みが開始したウィジェットがシステムで使用されているものか確認
        if(!wm.isWidget(webView.getWidgetName())){
            // システム管理外なので、何もせずリターン
            return;
        }
        // 現在表示中のWebViewと同じでなければ表示させる
        SdeUiWidgetWebView currentWebView = mActivity.getmWidgetWebView();

        if((currentWebView != null) && (webView != null)){
            if(!currentWebView.getWidgetName().equals(webView.getWidgetName())){
                // 表示するwebViewをセット
                mActivity.dispTabWidget(webView);
                mActivity.getmWidgetWebView().onResume();
            }
        }

        SdeCmnLogTrace.d(TAG, "onPageStarted#OUT");
    }

    /**
     * Only stops the timeout timer, so a failed load is not also reported as a timeout; the
     * default error handling is kept.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        SdeCmnLogTrace.d(TAG, "onReceivedError#IN");
        super.onReceivedError(view, errorCode, description, failingUrl);
        // タイムアウトを停止
        stopTimer();
        SdeCmnLogTrace.d(TAG, "onReceivedError#OUT");

    }

    @TargetApi(Build.VERSION_CODES.N)
    public final void onReceivedHttpError(WebView view,
                                          WebResourceRequest request,
                                          WebResourceResponse errorResponse) {
        SdeCmnLogTrace.d(TAG, "onReceivedHttpError#IN");

        // @TargetApi only affects lint. This runtime check is what keeps devices below API 24 from
        // calling request.isRedirect().
        if(android.os.Build.VERSION.SDK_INT >= 24){
            if (errorResponse.getStatusCode() == 404) {
                //エラーページに遷移する
                SdeCmnLogTrace.d(TAG, "onReceivedHttpError#isRedirect:" + request.isRedirect());
                // Only a main-frame 404 with the profile's err_transition enabled loads the
                // configured error URL; 404s for images or scripts are left alone.
                if (mActivity.getmSecurityProfileParser().getErr_transition() != 0 &&
                        request.isForMainFrame()) {
                    view.loadUrl(mActivity.getmSecurityProfileParser().
                            getErr_transition_url());
                }
            }
        }
        SdeCmnLogTrace.d(TAG, "onReceivedHttpError#OUT");
    }

    /**
     * After each load, refreshes the toolbar, tells the hosting screen the widget finished when
     * the view carries a widget name tag, and saves the session.
     */
    public void onPageFinished(WebView view, String url) {
        SdeCmnLogTrace.d(TAG, "onPageFinished#IN");
        super.onPageFinished(view, url);
        mActivity.refreshDispStatusToolBar();
        // 表示中のウィジェットWebViewのタグからウィジェット名を取得
        String widgetName = (String)view.getTag();
        // ページ完了処理をウィジェットを表示している画面に通知
        if(widgetName != null)  ((SdeCntlActivity) view.getContext()).notifyScript(widgetName);

        // セッションを記録させる
        SdeCommSaveSession.saveSession();

        SdeCmnLogTrace.d(TAG, "onPageFinished#OUT");
    }

    @TargetApi(8)
    public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error)
    {

        // A profile value of 0 keeps WebViewClient's default handling, which cancels the load; any
        // other value lets the user choose.
        if(mActivity.getmSecurityProfileParser().getSsl_security_warning() == 0){
            // 証明書エラーは既定の処理に任せる
            super.onReceivedSslError(view, handler, error);
        }
        else{
            // ダイヤログを表示して続行するか聞く
            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
            // Not cancelable, so the dialog can only be closed through one of its two buttons.
            alert.setCancelable(false);
            alert.setTitle(R.string.security_warning);
            alert.setMessage(R.string.ssl_warnings_header);
            alert.setIconAttribute(android.R.attr.alertDialogIcon);
            alert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed() ;
                }
            });
            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel closes the dialog and stops the page load.
                    dialog.cancel();
                    view.stopLoading();
                }
            });
            // Showing a dialog on a finishing activity fails with a window error, so the dialog is
            // not shown then.
            if(!mActivity.isFinishing()){
                alert.show();
            }


        }
    }

    /**
     * Each authentication challenge opens the credential dialog, with title, name and password
     * passed as null.
     */
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                          String host, String realm)
    {
        // 認証情報入力ダイアログを表示する
        showHttpAuthDialog(handler, host, realm, null, null, null);
    }

    /**
     * shouldInterceptRequest implements for offline contents
     * @param view      WebView
     * @param url       target url
     * @return          response for the offline content file, or null
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
        SdeCmnLogTrace.d(TAG, "shouldInterceptRequest#IN URL = " + url);

        try {
            // Only offline URLs are served here; returning null for any other scheme lets the
            // WebView fetch normally.
            URI uri = new URI(url);

            if (uri.getScheme().equals(SdeUiWebViewClient.SCHEME_OFFLINE)) {
                if (FilenameUtils.getName(uri.getPath()).length() == 0) {
                    uri = uri.resolve("./index.html");
                }

                File contentsDir = SdeCmnSettingManagerPub.getContentsDirectory(mActivity);
                // The URI path is taken relative to the contents directory.
                File dataFile = new File(contentsDir, uri.getPath());

                // The canonical-path test rejects paths that leave the directory through .. or
                // symbolic links, such as /../secret.txt. The trailing separator also rejects a
                // sibling folder whose name begins with the same text.
                try {
                    // コンテンツディレクトリ外のファイルは返さない
                    if (!dataFile.getCanonicalPath().startsWith(contentsDir.getCanonicalPath() + File.separator)) {
                        SdeCmnLogTrace.w(TAG, "shouldInterceptRequest# path outside contents directory");
                        return null;
                    }
                    // ストリームはWebViewが読み込み後に閉じる
                    InputStream fisData = new FileInputStream(dataFile);
                    // The MIME type comes from the file extension, so page.html gives text/html
                    // and an unknown extension gives null; the encoding argument is null.
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                    );
                    return new WebResourceResponse(
                            mimeType,
                            null,
                            fisData
                    );
                } catch (IOException ioE){
                    // A missing or unreadable file returns null, and the WebView falls back to its
                    // own handling of the URL.
                    SdeCmnLogTrace.e(TAG, "shouldInterceptRequest# URISyntaxException", ioE);
                    return null;
                }
            }
        } catch (URISyntaxException uriE) {
            // A malformed URL is only logged and also yields null.
            SdeCmnLogTrace.e(TAG, "shouldInterceptRequest# URISyntaxException", uriE);
        }
        return  null;
    }

    /**
     * startTimer
     * タイマー処理
     */
    public final void startTimer(){
        SdeCmnLogTrace.d(TAG, "startTimer#IN");

        // タイマー処理停止
        stopTimer();

        // タイマー生成
        timer = new Timer();

        // タイムアウト時間
        int timerTime = 0;

        // isGet is true only after shouldOverrideUrlLoading ran, so other loads get the POST
        // timeout. Values are seconds, so a getTimeout of 30 schedules the task after 30000 ms.
        if(isGet) {
            // GET時
            timerTime = SdeCmnTimeOutParser.getTimeout;
        } else {
            // 他メソッド時
            timerTime = SdeCmnTimeOutParser.postTimeout;
        }

        // Reset so the flag applies to one timer only.
        isGet = false;

        // A timeout of 0 or less schedules nothing, and the new Timer stays idle until the next
        // stopTimer.
        if( timerTime > 0 ) {
            // イベントハンドラ生成
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the UI thread; it stops the timer and
                    // reports error 28 with detail 27.
                    stopTimer();
                    SdeCmnLogTrace.e(TAG, "startTimer#Timeout");
                    HashMap<String, String> message = new HashMap<String, String>();
                    message.put("timout", "timeout");
                    SdeCmnErrorManager.handleError(28,
                            27, message);
                }
            };

            // スケジューリング
            timer.schedule(task, timerTime * 1000L);
        }

        SdeCmnLogTrace.d(TAG, "startTimer#OUT");
    }

    /**
     * 認証情報入力ダイアログを表示する
     * @param handler       httpHandler
     * @param host          ホスト
     * @param realm         認証領域
     * @param title         タイトル
     * @param name          ユーザ名
     * @param password		パスワード
     */
    private void showHttpAuthDialog(final HttpAuthHandler handler,final String host,final String realm,
                                    final String title,final String name,final String password) {

        // Builds a two-field form in code: a user name field and a masked password field.
        final LinearLayout mMainView = new LinearLayout(mActivity);
        final EditText mUserName = new EditText(mActivity);
        final EditText mPassword = new EditText(mActivity);
        mMainView.setOrientation(LinearLayout.VERTICAL);
        mUserName.setHint(R.string.label_username_input);
        mPassword.setHint(R.string.label_password_input);
        mMainView.addView(mUserName);
        mMainView.addView(mPassword);

        // 入力種別の設定
        mUserName.setInputType(InputType.TYPE_CLASS_TEXT);
        mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.user_authenticate)
                .setView(mMainView)
                .setCancelable(false)
                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String strUserName = mUserName.getText().toString();
                        String strPassword = mPassword.getText().toString();
                        // The entered values are joined as user:password and Base64-encoded, the
                        // form a Basic Authorization header uses. The result is stored under the
                        // host in the activity's auth list.
                        String usernamePassword = strUserName + ":" + strPassword;
                        String encodedUsernamePassword = Base64.encodeToString(usernamePassword.getBytes(), Base64.DEFAULT);

                        // BASIC認証を追加する
                        SdeCntlTopActivity.BasicAuthInfo basicAuthInfo = new SdeCntlTopActivity.BasicAuthInfo();
                        basicAuthInfo.setName(host);
                        basicAuthInfo.setValue(encodedUsernamePassword);
                        mActivity.getmAuthList().add(basicAuthInfo);
                        mActivity.getmWidgetWebView().setHttpAuthUsernamePassword(host, realm, name, password);
                        // proceed resumes the waiting request with the typed credentials; the
                        // cancel button aborts it instead.
                        handler.proceed(strUserName, strPassword);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                }).create();

        // 無理やりソフトキーボードを表示する
        dialog.getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        // Focus goes to the user name field, so the forced keyboard types there first.
        mUserName.requestFocus();
    }

    /**
     * stopTimer
     * タイマー停止
     */
    public final void stopTimer(){
        SdeCmnLogTrace.d(TAG, "stopTimer#IN");
        // Cancelling and then clearing the reference makes repeated calls harmless; startTimer and
        // the timeout task both call this.
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        SdeCmnLogTrace.d(TAG, "stopTimer#OUT");
    }

    /**
     * Builds filesDir/logs/ plus today's date in yyyy-MM-dd form plus .txt, creating the folder
     * and the file when absent. Creation failures are only logged, and the path is returned either
     * way.
     */
    private String getLogFilePath() {

        // アプリ内部ログファイル出力ディレクトリ
        String logFilePath = mActivity.getBaseContext().getFilesDir() + File.separator + "logs"+ File.separator;
        // ディレクトリがなければ作成する
        File logDirectory = new File(logFilePath);
        if(!logDirectory.exists()){
            if(!logDirectory.mkdir()){
                SdeCmnLogTrace.d(TAG, "Make logDir failed");
            }

            new Runnable() {
                @Override
                public void run() {
                    SdeCmnDialog.showAlertDialog(mActivity, R.string.notice, R.string.warning_msg_not_allowed_url);
                    SdeCmnLogTrace.d(new Throwable().getStackTrace());
                }
            };

            new Runnable() {
                @Override
                public void run() {

                    mActivity.closeTabWidget(mActivity.getmWidgetWebView());
                }
            };

        }
        // ログファイル名設定（yyyy-MM-dd形式、日単位）
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String logFileFullName = sdf.format(cal.getTime()) + ".txt";
        logFilePath += logFileFullName;
        // ファイル作成
        File file = new File(logFilePath);
        if(file.exists() == false) {
            try {
                if(file.createNewFile() == false){
                    SdeCmnLogTrace.w(TAG, "file.createNewFile() == false");
                }
            } catch (Exception fileE) {
                SdeCmnLogTrace.d(TAG, "Make logFile failed");
            }
        }

        return logFilePath;
    }
}
