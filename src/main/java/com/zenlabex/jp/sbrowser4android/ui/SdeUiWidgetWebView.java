/*
 * Acts as a WebView widget that bridges page JavaScript and native features. dispatchMessage
 * receives a host, a path and a query string, maps the host to a numeric ID through getHostID, and
 * routes the request to helpers for parts and devices, screens, offline files, MDM, configuration
 * and extension interfaces. It then calls the page's reception-flag function on both of its return
 * paths. Results go back to the page by loading javascript: URLs built by doJavaScript. The class
 * also keeps a scaled thumbnail of the visible page and handles downloads, including blob: URLs
 * through the AndroidBlob interface. It applies the security profile's extension whitelist,
 * copy-paste setting and URL whitelist to long presses and link menus, and asks for storage
 * permission when file: URLs load. initializeWidgetParam must run before any of this, since it
 * sets the activity, layout, handler, thumbnail size and listeners.
 */
package com.zenlabex.jp.sbrowser4android.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnIFCntIFExt;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnUiAppConfigParser;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnUiSdeConfigParser;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnWhiteList;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlTopActivity;
import com.zenlabex.jp.sbrowser4android.data.SdeDataManager;
import com.zenlabex.jp.sbrowser4android.mdm.SdeMDMAuth;
import com.zenlabex.jp.sbrowser4android.mdm.SdeMDMFile;
import com.zenlabex.jp.sbrowser4android.offline.SdeOfflineFileManager;
import com.zenlabex.jp.sbrowser4android.offline.SdeOfflineModeRetention;
import com.zenlabex.jp.sbrowser4android.offline.SdeOfflineVersionManager;
import com.zenlabex.jp.sbrowser4android.sys.SdeSysResourceInfo;
import com.zenlabex.jp.sbrowser4android.ui.cooperation.SdeUiWidgetCooperation;
import com.zenlabex.jp.sbrowser4android.ui.parts.SdeUiDownloadFileView;
import com.zenlabex.jp.sbrowser4android.ui.parts.SdeUiWebView;
import com.zenlabex.jp.sbrowser4android.ui.screen.SdeUiScreenController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SdeUiWidgetWebView extends SdeUiWebViewWrapper  implements DownloadListener, View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener,
        View.OnLongClickListener {

    /**
     * Prefix that makes loadUrl run the rest of the string as script in the current page; every
     * doJavaScript overload builds its URL from it.
     */
    public static final String URL_PREFIX_JS = "javascript:";

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Owning activity, set by initializeWidgetParam or the setters; the AttributeSet constructor
     * leaves it null until one of them runs.
     */
    public SdeCntlTopActivity mActivity = null;

    /**
     * Container layout that setvisibility shows or hides together with this view.
     */
    public RelativeLayout mWidgetLayout = null;

    /**
     * Path values compared exactly by partsOrDeviceAccess (create, destroy) and screenAccess
     * (dialog, show, hide); sdkControl compares PATH_SET_ONLINE ignoring case.
     */
    private final String PATH_CREATE = "create";

    private final String PATH_DESTROY = "destroy";

    private final String PATH_DIALOG = "alertdialog";

    private final String PATH_SHOW = "showpageloading";

    private final String PATH_HIDE = "hidepageloading";

    private final String PATH_SET_ONLINE = "setonline";

    /**
     * Host names that getHostID maps to numeric IDs with exact, case-sensitive comparison; for
     * example "ui.webview" becomes 1 and "mdm.file" becomes 19.
     */
    private final String HOST_MDM_AUTH = "mdm.auth";

    private final String HOST_MDM_FILE = "mdm.file";

    private final String HOST_WEBVIEW = "ui.webview";

    private final String HOST_SCREEN = "ui.screen";

    private final String HOST_COOPERATION = "ui.cooperation";

    private final String HOST_PDFVIEW = "ui.pdfview";

    private final String HOST_BARCODE = "device.barcode";

    private final String HOST_DOWNLOAD = "data.download";

    private final String HOST_HASHTABLE = "data.hashtable";

    private final String HOST_CONTROL = "sdk.control";

    private final String HOST_OFFLINE_CONFIG = "offline.configfile";

    private final String HOST_OFFLINE_FILE = "offline.predownloadcontentsfile";

    private final String HOST_OFFLINE_LAYOUT = "offline.layoutfile";

    private final String HOST_OFFLINE_VERSION = "offline.filemanager";

    private final String HOST_OFFLINE_STORAGE = "offline.contentsfile";

    private final String HOST_SYS_RESOURCE = "system.resource";

    private final String HOST_LOGAPPENDER = "common.logappender";

    private final String HOST_CONFIG = "common.config";

    /**
     * Paths handled by ParseConfig for the common.config host; only getappparam reads the name
     * parameter.
     */
    private final String PATH_APPPARAM = "getappparam";

    private final String PATH_SDENATIVELOGPARAM = "getsdenativelogparam";

    private final String PATH_SDEAPPLICATIONLOGPARAM = "getsdeapplicationlogparam";

    private final String PATH_SDETIMEOUTPARAM = "getsdetimeoutparam";

    private final String PATH_SDEBARCODEPARAM = "getsdebarcodeparam";

    private final String PATH_LOG_LOGOUT = "logout";

    private final String PATH_LOG_SENDREQUEST = "sendrequest";

    private final String PATH_LOG_EXPORTLOG = "exportlog";

    private final String PATH_LOG_DELETEFILE = "deletefile";

    /**
     * Path of sdk.control that makes sdkControl call FUNCTION_ON_START_END in the page.
     */
    private final String PATH_ON_START_END = "onstartend";

    /**
     * Page functions called with no arguments; the reception-flag function is invoked at the end
     * of dispatchMessage, including its invalid-parameter return.
     */
    private final String FUNCTION_SET_NATIVE_RECEPTION_FLG = "sde.smt.local.SetNativeReceptionFlg";

    private final String FUNCTION_ON_START_END = "sde.smt.local.OnStartEnd";

    /**
     * Host for which getHostID returns 15; dispatchMessage has no case for 15, so these requests
     * go to doExIF.
     */
    private final String HOST_ACO = "intent.function";

    private final String PATH_ACO_START_ACTIVITY = "startactivity";

    private final String PATH_ACO_GET_ARGS = "getargs";

    /**
     * Paths of mdm.file, matched by doMDM after it lowercases the path.
     */
    private final String PATH_MDM_FILE_CHECK  = "check";

    private final String PATH_MDM_FILE_UPDATE  = "update";

    /**
     * Message code that mHandler turns into a capture() call; capture() removes any copies still
     * queued.
     */
    private static final int MSG_CAPTURE = 42;

    /**
     * Shared paint with the CLEAR transfer mode, used by capture() to wipe a one-pixel frame
     * around the thumbnail.
     */
    private static Paint sAlphaPaint = new Paint();

    /**
     * Item IDs of the two link context-menu entries.
     */
    private static final int CONTEXT_MENU_OPEN = 11;
    private static final int CONTEXT_MENU_OPEN_IN_NEW_TAB = 12;

    /**
     * Thumbnail bitmap guarded by synchronized(this) in getScreenshot and
     * updateShouldCaptureThumbnails, and replaced by a new one on each update.
     */
    private Bitmap mCapture;

    /**
     * Thumbnail size in pixels, read from dimension resources chosen by whether the activity
     * reports a tablet.
     */
    private int mCaptureWidth;

    private int mCaptureHeight;

    private Handler mHandler;

    /**
     * Set to true during initialization; updateShouldCaptureThumbnails draws the page only while
     * it is true.
     */
    private boolean mInForeground;

    /**
     * Items from the most recent context menu; onMenuItemClick tells them apart by object
     * identity.
     */
    private MenuItem menuOpenItem;
    private MenuItem menuOpenInNewTabItem;

    /**
     * View linked to this one through setParentWebView; within this class it is only stored and
     * returned.
     */
    private SdeUiWidgetWebView mParentWebView = null;

    /**
     * Intent extra key under which the link URL travels from onCreateContextMenu to
     * onMenuItemClick.
     */
    private final String EXTRA_ID_URL = "EXTRA_ID_URL";

    static {
        // CLEAR sets destination pixels to zero wherever the paint draws, whatever its colour.
        sAlphaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        sAlphaPaint.setColor(0);
    }

    /**
     * Inflation constructor. It skips initializeWidgetParam, so the activity, layout, handler and
     * listeners stay unset until that method is called.
     */
    public SdeUiWidgetWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Programmatic constructor: passes the window name to the wrapper and then runs the full
     * initialization.
     */
    public SdeUiWidgetWebView(Context context, SdeCntlTopActivity activity,
                              RelativeLayout parent, String windowName) {
        super(context, activity, windowName);
        initializeWidgetParam(activity, parent);
    }

    /**
     * Sets the widget name on the wrapper before initializing, for instances built through the
     * inflation constructor.
     */
    public void initializeWidgetParam(SdeCntlTopActivity activity,
                                      RelativeLayout parent, String windowName) {
        super.setWidgetName(windowName);
        initializeWidgetParam(activity, parent);
    }

    /**
     * Binds the view to its activity and layout and wires up capture, listeners and clients. It
     * must run before thumbnails, downloads, menus or dispatch are used.
     */
    public void initializeWidgetParam(SdeCntlTopActivity activity, RelativeLayout parent) {

        super.initializeWidgetParam(activity);

        mActivity = activity;

        mWidgetLayout = parent;

        // The no-argument Handler binds to the Looper of the thread running this method, so
        // MSG_CAPTURE is handled on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CAPTURE:
                        capture();
                        return;
                }
                // Other message codes fall through to the default handling.
                super.handleMessage(msg);
            }
        };

        // if device is a tablet get bigger size for thumbnail
        if (mActivity.isTablet()) {
            mCaptureWidth = activity.getResources().getDimensionPixelSize(R.dimen.tab_thumbnail_width_tablet);
            mCaptureHeight = activity.getResources().getDimensionPixelSize(R.dimen.tab_thumbnail_height_tablet);
        } else {
            mCaptureWidth = activity.getResources().getDimensionPixelSize(R.dimen.tab_thumbnail_width);
            mCaptureHeight = activity.getResources().getDimensionPixelSize(R.dimen.tab_thumbnail_height);
        }

        // Capture starts enabled, so the call below both allocates the white thumbnail and draws
        // the page into it if content already has height.
        mInForeground = true;
        updateShouldCaptureThumbnails();

        // This view is its own download, context-menu and long-click listener, and onLongClick may
        // consume a press before any menu appears. The AndroidBlob name registered next is what
        // the blob download script calls back into.
        setDownloadListener(this);
        setOnCreateContextMenuListener(this);
        setOnLongClickListener(this);

        // add interface to get blob data from html page
        this.addJavascriptInterface(this, "AndroidBlob");

        // Under a Cordova plugin the existing clients are kept; otherwise this widget installs its
        // own chrome and view clients built on the activity.
        if (!SdeUiUtility.isCordovaPlugin()) {
            setWebChromeClient(new SdeUiWebChromeClient(mActivity));
            setWebViewClient(new SdeUiWebViewClient(mActivity));
        }
    }

    /**
     * Builds a new-tab name from a resource prefix and the current time in milliseconds; two calls
     * within the same millisecond return the same name.
     */
    public static String getNewTabWidgetName (Context context) {
        return context.getString(R.string.prefix_newtabopen_windowname) + System.currentTimeMillis();
    }

    /**
     * Builds and loads "javascript:function(args)". With IsAddQuotes true each argument is wrapped
     * in single quotes as it is, so f with "a","b" gives javascript:f('a','b'). With false the
     * arguments must already be script expressions such as JSON text. No arguments give f().
     */
    public void doJavaScript(String function, boolean IsAddQuotes, String... args) {
        SdeCmnLogTrace.d(TAG, "doJavaScript#IN");
        String url = URL_PREFIX_JS + function + "(";
        String arg = "";

        for (String str : args) {
            if (IsAddQuotes) {
                str = "'" + str + "'";
            }
            if (arg.length() == 0) {
                arg = str;
            } else {
                arg += "," + str;
            }
        }
        url += arg + ")";
        loadUrl(url);

        SdeCmnLogTrace.d(TAG, "doJavaScript#OUT Url:" + url);
    }

    /**
     * Calls function with a bare numeric argument, for example javascript:cb(0).
     */
    public void doJavaScript(String function, int resultCode) {
        SdeCmnLogTrace.d(TAG, "doJavaScript#IN");
        String url = URL_PREFIX_JS + function + "(" + resultCode + ")";
        loadUrl(url);
        SdeCmnLogTrace.d(TAG, "doJavaScript#OUT Url:" + url);
    }

    /**
     * Passes the first value quoted and the second as a number, for example javascript:cb('[...]',
     * 1).
     */
    public void doJavaScript(String function, String array, int failed) {
        SdeCmnLogTrace.d(TAG, "doJavaScript#IN");
        String url = URL_PREFIX_JS + function + "('" + array + "', " + failed
                + ")";
        loadUrl(url);
        SdeCmnLogTrace.d(TAG, "doJavaScript#OUT Url:" + url);
    }

    /**
     * Entry point for a native request from the page: host selects a subsystem, path the
     * operation, and arg is a query string parsed into parameters. Returns whether the chosen
     * handler succeeded.
     */
    public boolean dispatchMessage(String host, String path, String arg) {
        SdeCmnLogTrace.d(TAG, "dispatchMessage#IN Host:" + host + ",Path:" + path + ",Query:" + arg);
        boolean result = false;
        // A null or empty host or path is rejected, but the page is still told that the request
        // was received.
        if (host == null || host.length() < 1 || path == null
                || path.length() < 1) {
            SdeCmnLogTrace
                    .w(TAG, "dispatchMessage#OUT Invalid parameter");
            doJavaScript(FUNCTION_SET_NATIVE_RECEPTION_FLG, true);
            return result;
        }
        // Parameters are parsed once here and passed to whichever handler is chosen below.
        HashMap<String, String> params = SdeUiUtility.getParameters(arg);
        // IDs with no case here (4, 15, 21, and -1 for an unknown host) go to the default branch
        // and are offered to the extension interface.
        int id = getHostID(host);
        switch (id) {
            // ui.webview and device.barcode share one handler; the ID tells it which instance type
            // to expect.
            case 1:
            case 5:
                result = partsOrDeviceAccess(path, this, id, params);
                break;
            case 2:
                result = screenAccess(path, params);
                break;
            case 3:
                result = widgetCooperation(params);
                break;
            // data.download and data.hashtable go straight to SdeDataManager with the raw host and
            // path.
            case 6:
            case 7:
                result = SdeDataManager.request(this, host, path, params);
                break;
            case 8:
                result = sdkControl(path, params);
                break;
            // All five offline hosts share doOffline, which splits them again by ID.
            case 9:
            case 10:
            case 11:
            case 13:
            case 12:
                result = doOffline(path, id, this, params);
                break;
            case 14:
                result = doResource(this, path, params);
                break;
            case 17:
                result = ParseConfig(path, params);
                break;
            case 18:
            case 19:
                result = doMDM(path, id, this, params);
                break;
            default:
                // Anything not handled above, including unknown hosts, is passed to the extension
                // interface with the original host and path; only a false result is logged.
                result = doExIF(host, path, this, params);
                if (!result) {
                    SdeCmnLogTrace.w(TAG,
                            "dispatchMessage# Unknown id:" + id);
                }
                break;
        }
        // Sent after every routed request whatever the result, as
        // javascript:sde.smt.local.SetNativeReceptionFlg().
        doJavaScript(FUNCTION_SET_NATIVE_RECEPTION_FLG, true);
        SdeCmnLogTrace.d(TAG, "dispatchMessage#OUT " + String.valueOf(result).toUpperCase());
        return result;
    }
    /**
     * Answers a common.config request by calling the page's callback with JSON text, inserted
     * unquoted so the callback receives an object. Only getappparam can return true; the other
     * paths reply with stored parser results and return false.
     */
    private boolean ParseConfig(String path, HashMap<String, String> params) {
        boolean result = false;
        String results = "{}";
        String callback = params.get("callback");

        // Uses the first entry of the stored SDK configuration data set; when that entry is null
        // or empty the callback receives "{}".
        byte[] sdkConfigData = SdeDataManager.getDataSet("sde_smt_sdk_config").get(0);

        if (sdkConfigData == null || sdkConfigData.length == 0) {
            // No config data: the callback receives an empty object
        } else if (path.compareTo(PATH_APPPARAM) == 0) {
            // Without a name parameter, getappparam replies "{}" and returns false.
            String names = params.get("name");
            if (names != null) {
                String[] names_array = SelectStringArray(names);
                result = SdeCmnUiAppConfigParser.configParserByNames(names_array, path, sdkConfigData);
                results = SdeCmnUiAppConfigParser.jasonResult.toString();
            }
        } else if (path.compareTo(PATH_SDENATIVELOGPARAM) == 0) {
            // These paths reply with results the parser already holds and do not read
            // sdkConfigData here; an unrecognised path replies "{}".
            results = SdeCmnUiSdeConfigParser.nativeResult.toString();
        } else if (path.compareTo(PATH_SDEAPPLICATIONLOGPARAM) == 0) {
            results = SdeCmnUiSdeConfigParser.applicationResult.toString();
        } else if (path.compareTo(PATH_SDETIMEOUTPARAM) == 0) {
            results = SdeCmnUiSdeConfigParser.timeoutResult.toString();
        } else if (path.compareTo(PATH_SDEBARCODEPARAM) == 0) {
            results = SdeCmnUiSdeConfigParser.barcodeResult.toString();
        }

        doJavaScript(callback, false, results);
        return result;
    }

    /**
     * Splits a comma list into trimmed, distinct names. The -1 limit keeps trailing empty fields,
     * so "a, b,a," gives a, b and an empty name. The HashSet drops duplicates but does not keep
     * input order.
     */
    private String[] SelectStringArray(String namelist)
    {
        // parse names
        String[] namelists = null;
        String[] nameArray = null;
        Set<String> nameSet = new HashSet<String>();
        namelists = namelist.split(",", -1);

        for (int i = 0; i < namelists.length; i++) {
            nameSet.add(namelists[i].trim());
        }

        nameArray = nameSet.toArray(new String[0]);

        return nameArray;
    }

    /**
     * Creates, calls or destroys a named part or device for hosts 1 and 5, and a name is required.
     * For ui.webview, a name that is not registered as a part is tried as a widget name, and the
     * path is then called as a method on that widget.
     */
    private boolean partsOrDeviceAccess(String path, SdeUiWidgetWebView webView, int id,
                                        HashMap<String, String> params) {
        SdeCmnLogTrace.d(TAG, "partsOrDeviceAccess#IN");
        boolean result = false;
        String name = params.get("name");
        if (name == null || name.length() < 1) {
            SdeCmnLogTrace.w(TAG, "partsOrDeviceAccess#OUT Invalid name:" + name);
            return false;
        }
        if (PATH_CREATE.equals(path)) {
            // The new instance is registered under the name only if the builder returns one.
            SdeUiViewManager viewManager = SdeUiInstanceBuilder.createPartsOrDevice(webView, id, params);
            if (viewManager == null) {
                SdeCmnLogTrace.w(TAG, "partsOrDeviceAccess# Create failed");
            } else {
                mActivity.mWidgetManager.setPartsOrDevice(name, viewManager);
                result = true;
            }
        } else {
            String key = params.get("name");
            SdeUiViewManager viewManager = mActivity.mWidgetManager.getPartsOrDevice(key);
            if (viewManager == null) {
                // Only ui.webview requests fall back to widgets; a missing barcode device returns
                // false.
                if (id == 1) {
                    SdeCmnLogTrace.d(TAG, "partsOrDeviceAccess# Access widget:" + key);
                    SdeUiWidgetWebView backwindow = mActivity.mWidgetManager.getWidget(key);
                    if (backwindow != null) {
                        result = backwindow.callFunction(path, params);
                    }
                }
            } else if (checkInstance(viewManager, id)) {
                // Reached only after checkInstance confirmed the instance matches the host type.
                // destroy releases it and removes its registration; any other path is forwarded to
                // it by name.
                if (!PATH_DESTROY.equals(path)) {
                    result = viewManager.callFunction(path, params);
                } else {
                    viewManager.destroy();
                    mActivity.mWidgetManager.deletePartsOrDevice(name);
                    result = true;
                }
            }
        }
        SdeCmnLogTrace.d(TAG, "partsOrDeviceAccess#OUT " + String.valueOf(result).toUpperCase());
        return result;
    }

    /**
     * Hands the parameters to the cooperation module with this view as the source and returns its
     * result.
     */
    private boolean widgetCooperation(HashMap<String, String> params) {
        SdeCmnLogTrace.d(TAG, "widgetCooperation#IN");
        boolean result = SdeUiWidgetCooperation.callScript(this, params);
        SdeCmnLogTrace.d(TAG, "widgetCooperation#OUT " + String.valueOf(result).toUpperCase());
        return result;
    }

    /**
     * Handles sdk.control paths, compared ignoring case; any other path returns false.
     */
    private boolean sdkControl(String path, HashMap<String, String> params) {
        SdeCmnLogTrace.d(TAG, "sdkControl#IN " + "path\uff1a" + path);
        boolean result = false;
        if (PATH_ON_START_END.equalsIgnoreCase(path)) {
            doJavaScript(FUNCTION_ON_START_END, true);
            result = true;
        } else if (PATH_SET_ONLINE.equalsIgnoreCase(path)) {
            String stat = params.get("mode");
            // The mode string is passed on unchanged, including null when it is absent.
            SdeOfflineModeRetention.setOnline(stat);
            result = true;
        }

        SdeCmnLogTrace.d(TAG, "sdkControl#OUT " + String.valueOf(result).toUpperCase());
        return result;
    }

    /**
     * Three paths are handled by the activity; every other path is forwarded to the screen
     * controller singleton, which decides the result.
     */
    private boolean screenAccess(String path, HashMap<String, String> params) {
        SdeCmnLogTrace.d(TAG, "screenAccess#IN");
        boolean result = false;
        if (PATH_DIALOG.equals(path)) {
            result = mActivity.showSdeDialog(this, params);
        } else if (PATH_SHOW.equals(path)) {
            result = mActivity.showPageLoading(params);
        } else if (PATH_HIDE.equals(path)) {
            result = mActivity.hidePageLoading();
        } else {
            result = SdeUiScreenController.getInstance().callFunction(this,
                    path, params);
        }
        SdeCmnLogTrace.d(TAG, "screenAccess#OUT " + String.valueOf(result).toUpperCase());
        return result;
    }

    /**
     * Routes offline requests. The config, pre-download, layout and contents-file hosts (9, 10,
     * 11, 13) go to the file manager with their ID; the file-manager host (12) goes to the version
     * manager.
     */
    private boolean doOffline(String path, int id, SdeUiWidgetWebView webViewPamam, HashMap<String, String> params) {
        SdeCmnLogTrace.d(TAG, "doOffline#IN");

        boolean result = false;
        switch (id) {
            case 9:
            case 10:
            case 13:
            case 11:
                result = SdeOfflineFileManager.getInstance().callFunction(path, id, webViewPamam, params);
                break;
            case 12:
                result = SdeOfflineVersionManager.getInstance().callFunction(path, webViewPamam, params);
                break;
            default:
                break;

        }
        SdeCmnLogTrace.d(TAG, "doOffline#OUT " + String.valueOf(result).toUpperCase());
        return result;
    }

    /**
     * Serves MDM requests only when a callback parameter is present and returns false otherwise.
     * mdm.auth replies with the auth string. mdm.file handles check and update with the path
     * lowercased, so "Check" also matches.
     */
    private boolean doMDM(String path, int id, SdeUiWidgetWebView webViewPamam, HashMap<String, String> params) {
        SdeCmnLogTrace.d(TAG, "doMDM#IN ");
        String callback;
        boolean result = false;
        if(SdeUiUtility.checkParameter(params, "callback")){
            if(id == 18) {
                doJavaScript(params.get("callback"), false , SdeMDMAuth.getInstance().getAuth());
                result = true;
            }else if(id == 19){
                callback = params.get("callback");
                String lowerpath = path.toLowerCase();
                if(lowerpath.compareTo(PATH_MDM_FILE_CHECK) == 0){
                    doJavaScript(callback, false, SdeMDMFile.getInstance().checkFileUpdate());
                    result = true;
                }else if(lowerpath.compareTo(PATH_MDM_FILE_UPDATE) == 0){
                    result = true;
                    // The update result goes through the numeric overload, so the callback
                    // receives a bare number rather than a quoted string; result is already true
                    // at this point.
                    doJavaScript(callback, SdeMDMFile.getInstance().requestFileUpdate());
                }
            }
        }
        SdeCmnLogTrace.d(TAG, "doMDM#OUT " + String.valueOf(result).toUpperCase());
        return result;
    }

    /**
     * Confirms that a registered instance suits the host. ID 1 needs an SdeUiWebView and ID 5 a
     * class whose simple name is exactly SdeDevBarcodeReaderPub; any other ID fails.
     */
    private boolean checkInstance(SdeUiViewManager manager, int type) {
        SdeCmnLogTrace.d(TAG, "checkInstance#IN " + manager.getClass().getName() + ",ID:" + type);
        boolean result = true;
        switch (type) {
            case 1:
                if (!(manager instanceof SdeUiWebView)) {
                    result = false;
                }
                break;
            case 5:
                if (!"SdeDevBarcodeReaderPub".equals(manager.getClass()
                        .getSimpleName())) {
                    result = false;
                }
                break;
            default:
                SdeCmnLogTrace.w(TAG, "checkInstance# Unknown parts or device");
                result = false;
                break;
        }
        SdeCmnLogTrace.d(TAG, "checkInstance#OUT " + String.valueOf(result).toUpperCase());
        return result;
    }

    /**
     * Maps a host name to the numeric ID used by dispatchMessage and its helpers, with -1 for
     * unknown hosts. The IDs do not follow host order: for example the contents-file host is 13
     * while the layout-file host is 11.
     */
    private int getHostID(String host) {
        SdeCmnLogTrace.d(TAG, "getPartsID#IN Host:" + host);
        int result = -1;
        if (host.compareTo(HOST_WEBVIEW) == 0) {
            result = 1;
        } else if (host.compareTo(HOST_SCREEN) == 0) {
            result = 2;
        } else if (host.compareTo(HOST_COOPERATION) == 0) {
            result = 3;
        } else if (host.compareTo(HOST_PDFVIEW) == 0) {
            result = 4;
        } else if (host.compareTo(HOST_BARCODE) == 0) {
            result = 5;
        } else if (host.compareTo(HOST_DOWNLOAD) == 0) {
            result = 6;
        } else if (host.compareTo(HOST_HASHTABLE) == 0) {
            result = 7;
        } else if (host.compareTo(HOST_CONTROL) == 0) {
            result = 8;
        } else if (host.compareTo(HOST_OFFLINE_CONFIG) == 0) {
            result = 9;
        } else if (host.compareTo(HOST_OFFLINE_FILE) == 0) {
            result = 10;
        } else if (host.compareTo(HOST_OFFLINE_STORAGE) == 0) {
            result = 13;
        } else if (host.compareTo(HOST_OFFLINE_LAYOUT) == 0) {
            result = 11;
        } else if (host.compareTo(HOST_OFFLINE_VERSION) == 0) {
            result = 12;
        } else if (host.compareTo(HOST_MDM_AUTH) == 0) {
            result = 18;
        }else if (host.compareTo(HOST_MDM_FILE) == 0) {
            result = 19;
        } else if (host.compareTo(HOST_ACO) == 0) {
            result = 15;
        } else if (host.compareTo(HOST_SYS_RESOURCE) == 0) {
            result = 14;
        }else if (host.compareTo(HOST_CONFIG) == 0) {
            result = 17;
        }else if(host.compareTo(HOST_LOGAPPENDER) == 0){
            result = 21;
        }else {
            SdeCmnLogTrace.w(TAG, "getPartsID# Unknown host");
        }
        SdeCmnLogTrace.d(TAG, "getPartsID#OUT ID:" + result);
        return result;
    }

    /**
     * Reached through callFunction with path "seturl"; needs a url parameter and loads it through
     * the overridden loadUrl.
     */
    public boolean seturl(HashMap<String, String> params) {
        SdeCmnLogTrace.d(TAG, "setUrl#IN");
        if (!SdeUiUtility.checkParameter(params, "url")) {
            SdeCmnLogTrace.w(TAG, "setUrl#OUT Invalid parameter");
            return false;
        }
        String val = params.get("url");
        loadUrl(val);
        SdeCmnLogTrace.d(TAG, "setUrl#OUT TRUE");
        return true;
    }

    /**
     * Reached through callFunction with path "setvisibility"; applies the same visibility to this
     * view and to its container layout.
     */
    public boolean setvisibility(HashMap<String, String> params) {
        SdeCmnLogTrace.d(TAG, "setVisibility#IN");
        if (!SdeUiUtility.checkParameter(params, "visibility")) {
            SdeCmnLogTrace.w(TAG, "setVisibility#OUT Invalid parameter");
            return false;
        }
        int mode = getVisibilityInfo(params);
        setVisibility(mode);
        mWidgetLayout.setVisibility(mode);
        SdeCmnLogTrace.d(TAG, "setVisibility#OUT TRUE");
        return true;
    }

    /**
     * Looks up a public method of the runtime class that is named by function and takes one
     * HashMap, and invokes it with params. getMethod throws rather than returning null when
     * nothing matches, so an unknown name ends in the catch and returns false. true means the call
     * completed; the invoked method's own return value is ignored.
     */
    public boolean callFunction(String function, HashMap<String, String> params) {
        SdeCmnLogTrace.d(TAG, "callFunction#IN");
        boolean result = false;
        if (!SdeUiUtility.validateParameter(function)) {
            SdeCmnLogTrace.d(TAG, "callFunction#OUT Invalid function name");
            return false;
        }
        try {
            Method method = this.getClass().getMethod(function, HashMap.class);
            if (method != null) {
                method.invoke(this, params);
                result = true;
            } else {
                SdeCmnLogTrace.w(TAG, "callFunction# No method:" + function);
            }
        } catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "callFunction# Call function failed", e);
        }
        SdeCmnLogTrace.d(TAG, "callFunction#OUT " + String.valueOf(result).toUpperCase());
        return result;
    }

    /**
     * 0 equals View.VISIBLE. Only "false", in any letter case, gives INVISIBLE; any other value,
     * such as "no", leaves the view visible.
     */
    private int getVisibilityInfo(HashMap<String, String> params) {
        SdeCmnLogTrace.d(TAG, "getVisibilityInfo#IN");
        int result = 0;
        if (params.get("visibility") != null
                && "false"
                .equalsIgnoreCase(params.get("visibility"))) {
            result = INVISIBLE;
        }

        SdeCmnLogTrace.d(TAG, "getVisibilityInfo#OUT Visible:" + result);
        return result;
    }

    /**
     * Delegates system.resource requests to a fresh SdeSysResourceInfo on each call.
     */
    private boolean doResource(SdeUiWidgetWebView webViewPamam, String path, HashMap<String, String> params) {
        SdeCmnLogTrace.d(TAG, "doResource#IN");
        boolean result = new SdeSysResourceInfo().getInfo(webViewPamam, path, params);
        SdeCmnLogTrace.d(TAG, "doResource#OUT");
        return result;
    }

    /**
     * The first two parameters receive dispatchMessage's host and path, in that order, and are
     * passed through unchanged.
     */
    private boolean doExIF(String backwindow, String host, SdeUiWidgetWebView webViewPamam,HashMap<String, String> params) {
        SdeCmnLogTrace.d(TAG, "doExIF#IN " + backwindow + "." + host);
        boolean result = new SdeCmnIFCntIFExt().ExecuteIf(backwindow, host, webViewPamam, params);
        SdeCmnLogTrace.d(TAG, "doExIF#OUT " + backwindow + "." + host);
        return result;
    }

    /**
     * Get the latest view screenshot.
     *
     * @return Bitmap The bitmap representing the screenshot. Can be null.
     */
    public Bitmap getScreenshot() {
        SdeCmnLogTrace.d(TAG, "getScreenshot#IN");
        // Locks on this so the read pairs with updateShouldCaptureThumbnails, which swaps the
        // bitmap under the same lock.
        synchronized (this) {
            SdeCmnLogTrace.d(TAG, "getScreenshot#OUT");
            return mCapture;
        }
    }

    /**
     * Recreate the thumbnail bitmap and capture it when in foreground.
     */
    public void updateShouldCaptureThumbnails() {
        synchronized (this) {
            // A new RGB_565 bitmap is allocated on every call and filled with opaque white, so the
            // thumbnail stays white when capture() returns early.
            mCapture = Bitmap.createBitmap(mCaptureWidth, mCaptureHeight,
                    Bitmap.Config.RGB_565);

            mCapture.eraseColor(0xFFFFFFFF);
            if (mInForeground) {
                capture();
            }
        }
    }

    /**
     * Draw the current page into the thumbnail bitmap.
     */
    protected void capture() {
        SdeCmnLogTrace.d(TAG, "capture#IN");
        if (mCapture == null) {
            return;
        }
        // Nothing is drawn before the page has content height, and the bitmap keeps whatever it
        // already held.
        if (super.getContentHeight() <= 0) {
            return;
        }

        Canvas c = new Canvas(mCapture);
        int sx = super.getScrollX();
        int sy = super.getScrollY();
        int count = c.save();
        // Translating by the scroll offset and then scaling about that same point maps the visible
        // top-left of the page to the bitmap's origin. The scale fits the view width to the
        // thumbnail width, for example 270 / 1080 = 0.25, and whatever falls below the bitmap's
        // height is cut off.
        c.translate(-sx, -sy);
        float scale = (float) mCaptureWidth / (float) super.getWidth();
        c.scale(scale, scale, sx, sy);

        super.draw(c);
        c.restoreToCount(count);
        // With the transform restored, four one-pixel rectangles along the left, right, top and
        // bottom edges are cleared with sAlphaPaint.
        c.drawRect(0, 0, 1, mCapture.getHeight(), sAlphaPaint);
        c.drawRect(mCapture.getWidth() - 1, 0, mCapture.getWidth(),
                mCapture.getHeight(), sAlphaPaint);
        c.drawRect(0, 0, mCapture.getWidth(), 1, sAlphaPaint);
        c.drawRect(0, mCapture.getHeight() - 1, mCapture.getWidth(),
                mCapture.getHeight(), sAlphaPaint);
        // Detaches the bitmap from the canvas once drawing is done.
        c.setBitmap(null);

        // Drops any queued MSG_CAPTURE so that a pending request does not redraw the thumbnail
        // just drawn.
        mHandler.removeMessages(MSG_CAPTURE);
        SdeCmnLogTrace.d(TAG, "capture#OUT");
    }

    /**
     * Replaces a generic octet-stream type with the type the platform maps to the file extension;
     * a name ending in .pdf gives application/pdf. With no extension the given type is returned,
     * and an extension the map does not know gives null.
     */
    private String getOctetStreamMimeType(String url, String contentDisposition, String mimetype){
        SdeCmnLogTrace.d(TAG, "getOctetStreamMimeType#IN url = "+url
            +" contentDisposition = "+contentDisposition
            +" mimetype = "+mimetype);
        String extension =  getUriExtension(url, contentDisposition, mimetype);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        if( extension != null){
            mimetype = mimeTypeMap.getMimeTypeFromExtension(extension);
        }
        SdeCmnLogTrace.d(TAG, "getOctetStreamMimeType#OUT mimetype = "+mimetype);
        return mimetype;
    }

    /*
     * check whether the uri can be downloaded
     *
     * @param url - download url
     * @param contentDisposition - content disposition of the response
     * @param mimetype - mime type of a file
     * @return true if the extension is white listed, false if is not
     */
    public boolean checkCanDownload(String url,String contentDisposition ,String mimetype){
        SdeCmnLogTrace.d(TAG, "checkCanDownload#IN url = "+url
                +" contentDisposition = "+contentDisposition
                +" mimetype = "+mimetype);
        if(url.toLowerCase().startsWith("offline://")){
            // offline contents are always allowed
            return true;
        } else if(mActivity.getmSecurityProfileParser().getExtension_white_list_setting() != 0) {
            // With the whitelist setting on, a download is allowed only when the derived extension
            // is contained in the profile's extension list.
            String extension = getUriExtension(url, contentDisposition, mimetype);
            if(mActivity.getmSecurityProfileParser().getExtensionWhiteList().contains(extension)){
                return true;
            } else {
                SdeCmnLogTrace.d(TAG, "checkCanDownload#OUT");
                return false;
            }
        } else {
            // A setting of 0 turns the check off and allows every download.
            return true;
        }
    }

    /**
     * Extension of the file name guessed for a download, without the dot; report.tar.gz gives gz.
     * A name with no dot, or whose only dot is the first character as in .htaccess, gives null.
     */
    public String getUriExtension(String url,String contentDisposition ,String mimetype){
        SdeCmnLogTrace.d(TAG, "getUriExtension#IN url = "+url
                +" contentDisposition = "+contentDisposition
                +" mimetype = "+mimetype);
        String filename = getDownloadFileName(url, contentDisposition, mimetype);
        int posLastDot = filename.lastIndexOf(".");
        String extension = null;
        if(posLastDot > 0){
            extension = filename.substring(posLastDot + 1);
        }
        SdeCmnLogTrace.d(TAG, "getUriExtension#OUT extension = "+extension);
        return extension;
    }

    public static String getFileName(String url) {
        String filename = new File(url).getName();
        int indexOfQ = filename.indexOf("?");
        if(indexOfQ!= -1) {
            filename = filename.substring(0, indexOfQ);
        }
        return filename;
    }

    /**
     * Text after the last dot, lowercased with the English locale so the result does not vary by
     * device language; a.PDF gives pdf. With no dot, lastIndexOf is -1 and the whole string comes
     * back lowercased.
     */
    public static String getUriExtension(String url) {
        int posLastDot = url.lastIndexOf(".");
        String extension = url.substring(posLastDot + 1).toLowerCase(Locale.ENGLISH);
        return extension;
    }

    /**
     * Uses the platform's file-name guess from URL, content disposition and type. When the type
     * makes the guess end in .bin, it guesses again without the type, so only the URL and header
     * decide the name.
     */
    private String getDownloadFileName(String url,String contentDisposition ,String mimetype) {
        SdeCmnLogTrace.d(TAG,"getUriExtension#IN url = "+url
                +" contentDisposition = "+contentDisposition
                +" mimetype = "+mimetype);
        String name = URLUtil.guessFileName(url, contentDisposition, mimetype);
        if (name.endsWith(".bin")) {
            name = URLUtil.guessFileName(url, contentDisposition, null);
        }
        if (name == null) {
            name = new File(url).getName();
        }
        return name;
    }

    /**
     * Builds Open and Open-in-new-window items for link hits only; the clicked item is then
     * handled by onMenuItemClick.
     */
    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        SdeCmnLogTrace.d(TAG,"onCreateContextMenu#IN url = "+this.getUrl());
        final  WebView.HitTestResult result = ((WebView)v).getHitTestResult();
        int type = result.getType();
        // Only link hits get a menu; an email or phone hit shows an error toast, and any other hit
        // adds no items.
        if (type != WebView.HitTestResult.ANCHOR_TYPE
                && type != WebView.HitTestResult.IMAGE_ANCHOR_TYPE
                && type != WebView.HitTestResult.SRC_ANCHOR_TYPE
                && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            if(type == WebView.HitTestResult.EMAIL_TYPE ||
                    type == WebView.HitTestResult.PHONE_TYPE) {
                Toast.makeText(mActivity, getResources().getString(R.string.error_longtap), Toast.LENGTH_LONG).show();
            }
        } else {
            // One intent carries the link URL for both items, with FLAG_ACTIVITY_NEW_TASK set on
            // it.
            Intent item = new Intent();
            item.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // For an image inside a link, the hit's extra is the image source, so the link's href
            // is requested from the WebView. The href arrives in the message's url entry and is
            // put into the intent only when that handler runs, after this method has returned.
            if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        String getUrl = msg.getData().getString("url");
                        item.putExtra(EXTRA_ID_URL, getUrl);
                    }
                };
                Message message = handler.obtainMessage();
                ((WebView) v).requestFocusNodeHref(message);
            } else{
                item.putExtra(EXTRA_ID_URL, result.getExtra());
            }
            menuOpenItem = menu.add(0, CONTEXT_MENU_OPEN, 0,
                    R.string.open);
            menuOpenItem.setIntent(item);
            menuOpenItem.setOnMenuItemClickListener(this);

            menuOpenInNewTabItem = menu.add(0, CONTEXT_MENU_OPEN_IN_NEW_TAB, 0,
                    R.string.open_window);
            menuOpenInNewTabItem.setIntent(item);
            menuOpenInNewTabItem.setOnMenuItemClickListener(this);
            // The header shows the hit's extra, which for an image link is the image source rather
            // than the link.
            menu.setHeaderTitle(result.getExtra());
        }
        SdeCmnLogTrace.d(TAG, "onCreateContextMenu#OUT");
    }
    /*
     * download a file
     *
     * (non-Javadoc)
     * @see android.webkit.DownloadListener#onDownloadStart(java.lang.String, java.lang.String, java.lang.String, java.lang.String, long)
     */
    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {
        SdeCmnLogTrace.d(TAG, "onDownloadStart#IN url = " + url
                + " userAgent = " + userAgent
                + " contentDisposition = " + contentDisposition
                + " mimetype = " + mimetype
                + " contentLength = " + contentLength);
        // if mimetype is octet-stream, guess the real mime type from the file extension.
        if(mimetype.equals("application/octet-stream")) {
            // getOctetStreamMimeType may turn the type into null when the extension is not in the
            // platform map.
            mimetype = getOctetStreamMimeType(url, contentDisposition, mimetype);
        }
        //check whether the uri can be downloaded
        if (checkCanDownload(url,contentDisposition, mimetype)) {
            // blob: URLs are resolved by the page itself; the loaded script reads the data and
            // passes it to getBase64FromBlobData, so nothing more happens here.
            if (url.startsWith("blob:")) {
                // Convert blob url to base64 string. And then call the interface to save it to file.
                String blobjs = getBase64StringFromBlobUrl(url, mimetype);
                loadUrl(blobjs);
                return;
            } else {
                // Other URLs go to the download view with the guessed file name, the declared
                // length as text, the possibly corrected type and the raw disposition.
                HashMap<String, String> arguments = new HashMap<String, String>();
                arguments.put("url", url);
                arguments.put("filename", getDownloadFileName(url, contentDisposition, mimetype));
                arguments.put("filesize", String.valueOf(contentLength));
                arguments.put("mimetype", mimetype);
                arguments.put("contentDisposition", contentDisposition);

                SdeUiDownloadFileView downloadFileView = new SdeUiDownloadFileView(mActivity);
                downloadFileView.startDownloadAndViewer(this, arguments);
            }
        }else{
            // A refused download shows a toast and then closes this view if it is an empty child
            // window.
            Toast.makeText(mActivity, R.string.error_download_file, Toast.LENGTH_LONG).show();
            // if there is a empty child webview, close it
            SdeUiDownloadFileView.closeEmptyWidgetWebView(this);
        }
        SdeCmnLogTrace.d(TAG, "onDownloadStart#OUT");
    }

    // Get base64 encoded string of blob data from javascript function by interface.
    // Need to prevent the function from being obfuscated. Must be public, and annotated with @JavascriptInterface.
    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data, String mimetype) throws IOException {
        // Called by the page script through AndroidBlob, and WebView runs it on its own background
        // thread rather than the UI thread. The data arrives as a FileReader data URL, including
        // its data: prefix. With no URL or header, the extension check and the file name rely on
        // the type alone.
        if (!checkCanDownload("", "", mimetype)) {
            return;
        }
        // url is empty, and base64blob carries the data, passed with this view to
        // saveBase64StringToBinary.
        HashMap<String, String> arguments = new HashMap<String, String>();
        arguments.put("url", "");
        arguments.put("filename", getDownloadFileName("", "", mimetype));
        arguments.put("mimetype", mimetype);
        arguments.put("base64blob", base64Data);

        SdeUiDownloadFileView downloadFileView = new SdeUiDownloadFileView(mActivity);
        downloadFileView.saveBase64StringToBinary(this, arguments);
    }

    // Get base64 encoded string of blob data from url.
    public static String getBase64StringFromBlobUrl(String blobUrl, String mimetype) {
        // Returns a script that fetches the blob with XMLHttpRequest, reads it as a data URL, and
        // passes the result and the type to AndroidBlob.getBase64FromBlobData. The URL and type
        // are placed inside single-quoted literals. Any other URL yields a script that only logs
        // to the console.
        if(blobUrl.startsWith("blob:")) {
            String js = "javascript: var xhr = new XMLHttpRequest();" +
                    "xhr.open('GET', '" + blobUrl + "', true);" +
                    "xhr.setRequestHeader('Content-type','" + mimetype + "');" +
                    "xhr.responseType = 'blob';" +
                    "xhr.onload = function(e) {" +
                    "    if (this.status == 200) {" +
                    "        var blobPdf = this.response;" +
                    "        var reader = new FileReader();" +
                    "        reader.readAsDataURL(blobPdf);" +
                    "        reader.onloadend = function() {" +
                    "            base64data = reader.result;" +
                    "            AndroidBlob.getBase64FromBlobData(base64data, '" + mimetype + "');" +
                    "        }" +
                    "    }" +
                    "};" +
                    "xhr.send();";
            return js;
        }

        return "javascript: console.log('It is not a Blob URL');";
    }

    private boolean isLocalFile(String url) {
        boolean result = false;

        if ( url.startsWith("file:") ) {
            if ( url.indexOf("data") > 0 || url.indexOf("mnt") > 0 ) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Handles both link items from the latest menu. An early true return ends handling there;
     * after handling an item the method returns false, so the menu's normal processing continues.
     */
    @Override
    public boolean onMenuItemClick( MenuItem item) {
        SdeCmnLogTrace.d(TAG, "onMenuItemClick#IN");

        if (item == null || item.getIntent() == null)
            return true;

        // The intent was set to the value of the link url in
        // onCreateContextMenu above.
        Bundle b = item.getIntent().getExtras();
        String url = null;
        if (b != null) {
            url = b.getString(EXTRA_ID_URL);
            SdeCmnLogTrace.d(TAG, "url# " + url);
        }

        String text = "";
        if (item == menuOpenItem) {
            // Open loads the link in this view only when the whitelist check allows it; otherwise
            // the click is consumed.
            if( SdeCmnWhiteList.execWhiteList(mActivity, url, this) ){
                b = item.getIntent().getExtras();
                if (b != null) {
                    loadUrl(b.getString(EXTRA_ID_URL));
                }
            } else{
                return true;
            }
        } else if (item == menuOpenInNewTabItem) {


            b = item.getIntent().getExtras();
            text = url;
            // New-tab opening skips null URLs and any text containing javascript; an allowed URL
            // opens in a new tab widget.
            if (text != null && text.indexOf("javascript") == -1) {
                if (SdeCmnWhiteList.checkUrl(this.mActivity, text)) {
                    mActivity.addTabWidget(text);
                } else {
                    // For a refused URL, the whitelist error handler runs when no error page is
                    // configured; otherwise the error page opens in a new tab.
                    if(mActivity.getmSecurityProfileParser().getWhitelistErrorUrl().isEmpty()){
                        SdeCmnWhiteList.errorExec(mActivity, url, this);
                        return true;
                    }else{
                        mActivity.addTabWidget(mActivity.getmSecurityProfileParser().getWhitelistErrorUrl());
                    }
                }
            }
        }

        SdeCmnLogTrace.d(TAG, "onMenuItemClick#OUT result = " + false);

        return false;
    }

    /**
     * When the profile's copy-paste setting is 1, a long press on an unknown target or a text
     * field shows a toast and is consumed, which keeps the WebView from acting on it. Other
     * presses return false so the WebView carries on, including showing the link context menu.
     */
    @Override
    public boolean onLongClick(View v) {
        final  WebView.HitTestResult result = ((WebView)v).getHitTestResult();
        int type = result.getType();
        if(type == WebView.HitTestResult.UNKNOWN_TYPE || type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
            if(mActivity.getmSecurityProfileParser().getCopyPaste() == 1) {
                Toast.makeText(mActivity, getResources().getString(R.string.error_longtap), Toast.LENGTH_LONG).show();
                return true;
            }
        }
        return false;
    }

    public void setParentWebView(SdeUiWidgetWebView mWebView) {
        this.mParentWebView = mWebView;
    }

    public SdeUiWidgetWebView getParentWebView() {
        return mParentWebView;
    }

    public SdeCntlTopActivity getmActivity() {
        return mActivity;
    }

    public void setmActivity(SdeCntlTopActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Permission request whose origin is the file URL to load. Granting loads that URL again,
     * denying does nothing, and getResources reports one fixed resource name.
     */
    private class FilePermissionRequest extends PermissionRequest {

        private String mOrigin;

        public FilePermissionRequest(String origin) {
            mOrigin = origin;
        }

        @Override
        public Uri getOrigin() {
            return Uri.parse(mOrigin);
        }

        @Override
        public String[] getResources() {
            return new String[]{"RESOURCE_FILE_URL"};
        }

        @Override
        public void deny() {
        }

        @Override
        public void grant(String[] arg0) {
            loadUrl(mOrigin);
        }

    }

    // Override Methods
    @Override
    public void loadUrl(String url) {
        // Loads first and checks afterwards. On Android 6.0 (API 23) and later, a file URL without
        // storage read permission makes the activity ask for it, using a request whose grant loads
        // the URL again.
        super.loadUrl(url);

        // Need to check before load file:/// url scheme.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            if ( url != null && "file".equals(Uri.parse(url).getScheme() ))
            {
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission( mActivity, Manifest.permission.READ_EXTERNAL_STORAGE  )) {
                    PermissionRequest currentRequest = new FilePermissionRequest(url);
                    mActivity.requestPermissionsForPage(currentRequest, false);
                }
            }
        }
        // A null or blank URL also makes the activity refresh its toolbar state.
        if (url == null || url.trim().equals("")){
            mActivity.refreshDispStatusToolBar();
        }
    }

    @Override
    protected void onDraw( android.graphics.Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Same effect as setmActivity, for callers in this package or subclasses.
     */
    protected void setActivity( SdeCntlTopActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Routes this type's client through the wrapper's two-argument setter, with the flag set to
     * true.
     */
    public void setWebViewClient( SdeUiWebViewClient client ) {
        super.setWebViewClient(client, true);
    }

    /**
     * Reports false for this type.
     */
    public boolean isSnapshot()
    {
        return false;
    }
}
