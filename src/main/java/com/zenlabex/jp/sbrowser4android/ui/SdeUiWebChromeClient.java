/*
 * Acts as the WebView chrome callback for the hosting top activity, and mostly forwards browser
 * events to it. File-chooser requests park the upload callback on the activity and start a system
 * picker. New-window requests become tabs, and progress and title events refresh the toolbar.
 * Geolocation and media permission requests go to the activity's permission flow. Console messages
 * are swallowed unless the static debug flag, shared by every instance, has been switched on
 * through setDebugMode.
 */
package com.zenlabex.jp.sbrowser4android.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlTopActivity;
import com.zenlabex.jp.sbrowser4android.ui.parts.SdeUiCustomEditText;

import java.util.Locale;

/**
 * 画面定義IwpWebChromeClient実装クラス
 */
public class SdeUiWebChromeClient extends WebChromeClient {

    //-------------------------------------------------------------------------------------------
    // 定数
    //-------------------------------------------------------------------------------------------
    /**
     * デバッグ用タグ
     */
    private static final String TAG = "SdeUiWebChromeClient";

    /**
     * アップロードファイル選択
     */
    public final static int FILECHOOSER_RESULTCODE = 2;

    /**
     * デバッグモード制御用プロパティ
     */
    private static final String DEBUG_MODE = "DebugMode";

    //-------------------------------------------------------------------------------------------
    // 静的変数
    //-------------------------------------------------------------------------------------------
    /**
     * Debug Mode
     */
    private static boolean debugMode = false;

    //-------------------------------------------------------------------------------------------
    // インスタンス変数
    //-------------------------------------------------------------------------------------------
    /**
     * 親Activity
     */
    private SdeCntlTopActivity mActivity;

    //-------------------------------------------------------------------------------------------
    // メソッド
    //-------------------------------------------------------------------------------------------

    /**
     * コンストラクタ
     * @param activity 親Activity
     */
    public SdeUiWebChromeClient(SdeCntlTopActivity activity) {
        // The activity may be null; only openFileChooser and onShowFileChooser check for this, and
        // the other callbacks dereference it directly.
        mActivity = activity;
    }

    /**
     * アップロードするファイルの選択画面を表示する
     * @param uploadMsg ValueCallback
     * @param acceptType String
     * @param capture String
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
        // The capture hint is dropped and the call goes to the two-argument form.
        openFileChooser(uploadMsg, acceptType);
    }

    /**
     * アップロードするファイルの選択画面を表示する
     * @param uploadMsg ValueCallback
     * @param acceptType String
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType){
        SdeCmnLogTrace.d (TAG, "openFileChooser#IN");
        if (mActivity != null) {
            // The callback is kept on the activity, which receives the picker's result under
            // FILECHOOSER_RESULTCODE; it must be stored before the picker starts.
            mActivity.mUploadMsg = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // acceptType is not applied, so the picker offers every MIME type.
            i.setType("*/*");
            String contentPicker = mActivity.getResources().getString(R.string.file_chooser_en);
            Locale current = Locale.getDefault();
            // Only an exact match of ja_JP or plain ja selects the Japanese picker title; any
            // other default locale, such as en_US or ja with another region, keeps the English
            // one.
            if ((current.equals(Locale.JAPAN) || current.equals(Locale.JAPANESE))){
                contentPicker = mActivity.getResources().getString(R.string.file_chooser_jp);
            }
            i = Intent.createChooser(i,contentPicker);
            // Request code 2 lets the activity tell this result apart from other activity results.
            mActivity.startActivityForResult(i, FILECHOOSER_RESULTCODE);
            
        } else {
            // Without an activity the callback is neither stored nor invoked.
            SdeCmnLogTrace.w (TAG, "openFileChooser# mActivity=null");
        }
        SdeCmnLogTrace.d(TAG, "openFileChooser#OUT");
    }
    
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        SdeCmnLogTrace.d(TAG, "openFileChooser#IN");
        // The empty accept type has no effect, because the two-argument form ignores it.
        openFileChooser(uploadMsg, "");
        SdeCmnLogTrace.d(TAG, "openFileChooser#OUT");
    }

    /**
     * アップロードするファイルの選択画面を表示する(API 21以降のWebViewが呼ぶ形)
     */
    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // This adapts the single-Uri flow to the array callback. A picked Uri u becomes {u}, and
        // null stays null, which the WebView treats as a cancelled selection.
        openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            }
        });
        // Returning true promises the WebView that the callback will be called; false reports that
        // no picker was started.
        return mActivity != null;
    }

    public boolean onCreateWindow (WebView view,
                                      boolean dialog,
                                      boolean userGesture,
                                      Message resultMsg){
        SdeCmnLogTrace.d(TAG, "onCreateWindow#IN userGesture = " + userGesture);
        
        // The WebView supplies a WebViewTransport in resultMsg.obj to receive the new window's
        // view.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        // WebViewの生成及びWebView更新依頼処理
        if (mActivity.addTabWidgetNoLoadURL()) {
            mActivity.refreshDispStatusToolBar();
            transport.setWebView(mActivity.getmWidgetWebView());
            // Sending the message delivers the transport, so the page's new window is bound to
            // that view.
            resultMsg.sendToTarget();
            
            SdeCmnLogTrace.d(TAG, "onCreateWindow#OUT true");
            return true;
        }else{
            SdeCmnLogTrace.d(TAG, "onCreateWindow#OUT false");
            return false;
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage){
        // In debug mode the default handling runs and returns false, so the message is logged as
        // usual. Otherwise returning true marks it as handled, which suppresses it.
        if (debugMode) {
            return super.onConsoleMessage(consoleMessage);
        }
        else {
            return true;
        }
    }

    /**
     *  読み込みの進捗状況が更新されたときに通知を受け取る。<br>
     *  表示中のWebViewの場合のみ、プログレスバーとボタンの表示を更新する。<br>
     *
     * @param view WebView
     * @param newProgress 進捗率
     */
    @Override
    public void onProgressChanged (WebView view,
            int newProgress){
        SdeCmnLogTrace.d (TAG, "onProgressChanged#IN newProgress = " + newProgress);
        super.onProgressChanged(view, newProgress);
        
        // 現在表示中のWebViewではない場合は処理しない
        if(!mActivity.getmWidgetWebView().equals(view)){
            SdeCmnLogTrace.d (TAG, "onProgressChanged#OUT background webview");
            return;
        }
        if(mActivity.mWidgetWebView != null){
            // Alpha is restored to 1 because it is set to 0 when a load completes.
            mActivity.mProgressBar.setAlpha(1);
            mActivity.mProgressBar.setVisibility(View.VISIBLE);
            mActivity.mProgressBar.setProgress(newProgress);

            // A profile value of 1 keeps the reload and delete buttons in the layout as INVISIBLE
            // during loading; any other value removes the delete button with GONE.
            if(mActivity.getmSecurityProfileParser().getDispf_reload_btn() == 1){
                mActivity.mImageBtnReload.setVisibility(View.INVISIBLE);
                mActivity.mImageBtnDeleteUrl.setVisibility(View.INVISIBLE);
            }else{
                mActivity.mImageBtnDeleteUrl.setVisibility(View.GONE);
            }
            mActivity.mImageBtnCancelLoad.setVisibility(View.VISIBLE);
            
            // With a bar maximum of 100, a progress value of 100 hides the bar and ends the
            // loading state; 99 keeps the bar and the cancel button showing.
            if(newProgress == mActivity.mProgressBar.getMax()){
                mActivity.mProgressBar.setAlpha(0);
                mActivity.mProgressBar.setVisibility(View.INVISIBLE);
                if(mActivity.getmSecurityProfileParser().getDispf_reload_btn() == 1){
                    mActivity.mImageBtnCancelLoad.setVisibility(View.INVISIBLE);
                    mActivity.mImageBtnDeleteUrl.setVisibility(View.INVISIBLE);
                    // With the profile value 1, reload replaces cancel once loading is done;
                    // otherwise all three buttons are removed.
                    mActivity.mImageBtnReload.setVisibility(View.VISIBLE);
                }else{
                    mActivity.mImageBtnCancelLoad.setVisibility(View.GONE);
                    mActivity.mImageBtnDeleteUrl.setVisibility(View.GONE);
                    mActivity.mImageBtnReload.setVisibility(View.GONE);
                }
            }
        }
        SdeCmnLogTrace.d (TAG, "onProgressChanged#OUT");
    }


    /**
     *  本メソッドは、タイトルがブラウザーに戻されるときに通知される。
     * @param view WebView
     * @param title title
     */
    @Override
    public void onReceivedTitle (WebView view,
            String title){
        SdeCmnLogTrace.d (TAG, "onReceivedTitle#IN title = " + title);
        // The title is stored through a static setter without checking which view sent it, so
        // background tabs update it too.
        SdeUiCustomEditText.setTitle(title);
        mActivity.refreshDispStatusToolBar();
        SdeCmnLogTrace.d (TAG, "onReceivedTitle#OUT");
    }


    /**
     * ウィンドウを閉じる要求の通知を受け取り、該当するタブを閉じる。<br>
     *@param window ウィンドウ
     */
    @Override
    public void onCloseWindow (WebView window){
        SdeCmnLogTrace.d (TAG, "onCloseWindow#IN");
        // The cast requires the closing window to be a SdeUiWidgetWebView; any other WebView type
        // throws ClassCastException.
        mActivity.closeTabWidgetQuietly((SdeUiWidgetWebView)window);
        SdeCmnLogTrace.d (TAG, "onCloseWindow#OUT");
    }
    
    /**
     * デバッグモード(DebugMode)のみコンソールに出力する
     * @param mode デバッグモードか判定
     */
    public static void setDebugMode(String mode){
        SdeCmnLogTrace.d (TAG, "setDebugMode#IN");
        
        // The comparison ignores case, so "debugmode" enables debug mode, while null or any other
        // string disables it.
        if (DEBUG_MODE.equalsIgnoreCase(mode)){
            debugMode=true;
        }else{
            debugMode=false;
        }
        SdeCmnLogTrace.d (TAG, "setDebugMode#OUT " + String.valueOf(debugMode));
    }
    
    /**
     * Tell the client to show a geolocation permissions prompt.<br>
     * GPSが無効なら拒否し、位置情報の権限がなければ権限を要求する。<br>
     *
     * @param origin geolocation を要求するウェブ ページの URL
     * @param callback 許可/拒否の結果を返すコールバック
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin,
            final GeolocationPermissions.Callback callback){
        // The GPS provider is checked first. When it is off, the page is denied without a runtime
        // permission prompt.
        LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        GeoPermissionRequest request = new GeoPermissionRequest(origin, callback);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // GPS provider disabled
            request.deny();
            return;
        }
        // Before API 23 there are no runtime permissions, so grant runs at once and invokes the
        // callback with allow true.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            // < 23
            request.grant(request.getResources());
            return;
        }

        // An existing fine-location grant allows the origin directly. Retain false means the
        // WebView will ask again on a later request.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // got GPS permission
            callback.invoke(origin, true, false);
            return;
        }

        // A fresh wrapper with the same origin and callback is passed to the activity, which later
        // calls grant or deny on it.
        GeoPermissionRequest request2 = new GeoPermissionRequest(origin, callback);
        boolean fgCallbackNeeded = false;
        mActivity.requestPermissionsForPage(request2, fgCallbackNeeded);
        return;
    }

    /**
     * Wraps a geolocation callback as a PermissionRequest so the activity's shared permission flow
     * can answer both kinds of request. Grant and deny each call the callback once with retain
     * false, and grant ignores the resources it is given.
     */
    private static class GeoPermissionRequest extends PermissionRequest {
        private String mOrigin;
        private GeolocationPermissions.Callback mCallback;

        public GeoPermissionRequest(String origin, GeolocationPermissions.Callback callback) {
            mOrigin = origin;
            mCallback = callback;
        }

        @Override
        public Uri getOrigin() {
            // Uri.parse does not validate, so any origin string yields a Uri.
            return Uri.parse(mOrigin);
        }

        @Override
        public String[] getResources() {
            // This single label only reports the request's kind; grant never reads it.
            return new String[]{"RESOURCE_GEO"};
        }

        @Override
        public void grant(String[] resources) {
            mCallback.invoke(mOrigin, true, false);
        }

        @Override
        public void deny() {
            mCallback.invoke(mOrigin, false, false);
        }
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        SdeCmnLogTrace.d (TAG, "onPermissionRequest#IN");
        // Before API 23 every requested resource is granted without asking the user.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            // < 23
            request.grant(request.getResources());
        } else {
            // The activity's single-argument overload is responsible for eventually granting or
            // denying the request.
            mActivity.requestPermissionsForPage(request);
        }
        SdeCmnLogTrace.d (TAG, "onPermissionRequest#OUT");
        return;
    }

    /**
     * Returning a 10x10 ARGB_8888 bitmap, which starts fully transparent, replaces the WebView's
     * default poster shown before a video starts.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        // dummy poster image
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

}
