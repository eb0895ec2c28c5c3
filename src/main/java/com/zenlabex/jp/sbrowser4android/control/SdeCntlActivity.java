package com.zenlabex.jp.sbrowser4android.control;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnDicUtility;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnErrorManager;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLaunchMonitor;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnResourceManager;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnScreenCapture;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnSecurityProfileParser;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnSettingManager;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnUrlEditor;
import com.zenlabex.jp.sbrowser4android.data.SdeDataApplication;
import com.zenlabex.jp.sbrowser4android.data.SdeDataManager;
import com.zenlabex.jp.sbrowser4android.layout.SdeLayoutParser;
import com.zenlabex.jp.sbrowser4android.layout.SdeLayoutWidgetManager;
import com.zenlabex.jp.sbrowser4android.offline.SdeOfflineModeRetention;
import com.zenlabex.jp.sbrowser4android.pub.ui.SdeUiCordovaViewControllerPub;
import com.zenlabex.jp.sbrowser4android.receiver.ScreenOffTimeOutReceiver;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiNowLoading;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiUtility;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiViewManager;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetManager;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;
import com.zenlabex.jp.sbrowser4android.ui.screen.SdeUiAlertDialog;
import com.zenlabex.jp.sbrowser4android.ui.screen.SdeUiScreenController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * The static fields mContext and reason_ are shared by every instance of this activity, so a newer
 * instance overwrites what an older one stored.
 */
public class SdeCntlActivity extends Activity {
    /**
     * TAG
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Method names of the Cordova objects called by reflection
     */
    private static final String METHOD_GET_CORDOVAINTERFACE = "getCordovaInterface";
    /**
     * Each of these names is looked up with getMethod on the widget, its Cordova web view, that
     * view's plugin manager or the widget's Cordova interface. The handlers catch every exception
     * and only log it, so a renamed or missing target method makes the forwarding stop without any
     * visible error.
     */
    private static final String METHOD_GET_CORDOVAWEBVIEW = "getCordovaWebView";
    private static final String METHOD_GET_PLUGINMANAGER = "getPluginManager";
    private static final String METHOD_HANDLEDESTROY = "handleDestroy";
    private static final String METHOD_HANDLEPAUSE = "handlePause";
    private static final String METHOD_HANDLERESUME = "handleResume";
    private static final String METHOD_HANDLESTART = "handleStart";
    private static final String METHOD_HANDLESTOP = "handleStop";
    private static final String METHOD_ONACTIVITYRESULT = "onActivityResult";
    private static final String METHOD_ONCONFIGURATIONCHANGED = "onConfigurationChanged";
    private static final String METHOD_ONNEWINTENT = "onNewIntent";
    private static final String METHOD_ONREQUESTPERMISSIONRESULT = "onRequestPermissionResult";
    private static final String METHOD_ONSAVEINSTANCESTATE = "onSaveInstanceState";

    /**
     * Set by the receiver to the screen-off timeout reason just before it sends all_end. The
     * all_end branch reads it to choose between a plain logout when it is null and the
     * force-logout screen when it is set. This file only ever assigns it that one reason.
     */
    public static SdeCmnLaunchMonitor.DisableLaunchReason reason_;
    /**
     * Context
     */
    private static Context mContext;

    /**
     * Activity of Parent
     */

    public RelativeLayout mBaseLayout = null;

    /**
     * ActivityName
     */
    public String mScreenName = "";

    /**
     * SdeLayout Width (This does not include Header and Footer)
     */
    private int mLayoutWidth = 0;

    /**
     * SdeLayout Height (This does not include Header and Footer)
     */
    private int mLayoutHeight = 0;

    /**
     * WidgetManager
     */
    public SdeUiWidgetManager mWidgetManager = new SdeUiWidgetManager();

    /**
     * Layout data list of Widget
     */
    private final Map<String, SdeLayoutWidgetManager> mWidgetLayoutList = new HashMap<String, SdeLayoutWidgetManager>();

    /**
     * Fixed mode of Direction (0: landscape, 1: portrait, 2: both)
     */
    private int mFixedDirection = 2;

    /**
     * Header Widget
     */
    private SdeUiWidgetWebView mHeader = null;

    /**
     * Footer Widget
     */
    private SdeUiWidgetWebView mFooter = null;

    /**
     * Header Script
     */
    private String mHeaderScript = "";

    /**
     * Footer Script
     */
    private String mFooterScript = "";

    /**
     * Height of Header
     */
    private final int HEIGHT_HEADER = 78;

    /**
     * Height of Footer
     */
    private final int HEIGHT_FOOTER = 50;

    /**
     * mHeaderHeight for showing header
     */
    private int mHeaderHeight = HEIGHT_HEADER;

    /**
     * mFooterHeight for showing footer
     */
    private int mFooterHeight = HEIGHT_FOOTER;

    /**
     * HTML file name of Header
     */
    private final String HTML_HEADER = "nb/sde-smt-ui-header.html";

    /**
     * HTML file name of Footer
     */
    private final String HTML_FOOTER = "nb/sde-smt-ui-footer.html";
    /**
     * HTML file name of header/footer
     */
    private final String HTML_IFRAME = "index.html";

    /**
     * Name of Header
     */
    private final String WIDGETNAME_HEADER = "sde_smt_header";

    /**
     * Name of Footer
     */
    private final String WIDGETNAME_FOOTER = "sde_smt_footer";

    /**
     * Query separator
     */
    private final String QUERY_SEPARATOR = "?";

    /**
     * URL separator
     */
    private final String URL_SEPARATOR = "/";

    /**
     * Remove keyword
     */
    private final String REMOVE = "remove";

    /**
     * UiNowLoading Dialog
     */
    private SdeUiNowLoading mUiNowloadingDialog = null;

    /**
     * UploadMsg
     */
    public ValueCallback<Uri> mUploadMsg;

    /**
     * SecurityProfileParser
     */
    protected SdeCmnSecurityProfileParser mSecurityProfileParser;

    /**
     * ScreenCaptureObserver
     */
    protected SdeCmnScreenCapture mScreenCapture = null;

    /**
     * AlarmManager
     */
    private AlarmManager amForScreenTimer = null;

    /**
     * PendingIntent
     */
    private PendingIntent senderForScreenTimer = null;

    /**
     * In onActivityResult
     */
    private boolean keepRunning = true;
    /**
     * Copy of keepRunning taken in startActivityForResult. onResume uses it to restore keepRunning
     * once the launched activity has returned.
     */
    private boolean activityResultKeepRunning;

    /**
     * create state of Activity
     */
    public static final int ACTIVITY_STARTING = 0;

    /**
     * resume state of Activity
     */
    public static final int ACTIVITY_RUNNING = 1;

    /**
     * destroy state of Activity
     */
    public static final int ACTIVITY_EXITING = 2;

    /**
     * Starts at ACTIVITY_STARTING, and the first onResume in Cordova mode moves it to
     * ACTIVITY_RUNNING. This file sets no other value, so the ACTIVITY_EXITING check in onPause
     * only takes effect when other code assigns it.
     */
    public int activityState = ACTIVITY_STARTING;

    /**
     * RequestCode list <RequestCode, Widget TAG> for ActivityResult process
     */
    private Map<Integer, String> mRequestCodeList = new HashMap<Integer, String>();

    /**
     * PermissionsRequestCode list <RequestCode, Widget TAG> for ActivityResult process
     */
    private Map<Integer, String> mPermissionsRequestCodeList = new HashMap<Integer, String>();

    /**
     * Set in onCreate only in Cordova mode, so getSavedInstanceState returns null otherwise and on
     * a fresh start.
     */
    private Bundle mSavedInstanceState = null;

    /**
     * Receiver for screen off/on, time tick and app end events
     */
    public BroadcastReceiver mReceiver=new BroadcastReceiver () {
        // Wall-clock time of the latest screen-off. Both the screen-on check and the minute-tick
        // check measure elapsed time from it.
        private Calendar offTime = null;
        // True from a screen-off until either a screen-on inside the timeout clears it or a tick
        // sends all_end. Ticks only compare times while it is set.
        private boolean offFlag = false;
        // Handles each action in its own if block, so one broadcast runs at most one branch. Every
        // branch runs on the main thread, so all of them share offTime, offFlag and the alarm
        // fields without locking.
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                String action = intent.getAction();
                // Receive only the specified action
                if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    // Records the off time before anything that may throw, so later screen-on and
                    // tick checks always have a start point once a screen-off has been seen.
                    offTime = Calendar.getInstance();
                    offFlag = true;
                    // Timeout in minutes from the security profile; 0 or less disables the alarm
                    // and both elapsed-time checks. Reading it requires mSecurityProfileParser to
                    // be set by initializeSecurityProfile.
                    final int tv =getmSecurityProfileParser().getScreenoff_timeout();
                    // The null check stops a second screen-off from stacking another alarm while
                    // one is pending. The screen-on branch clears the field so the next screen-off
                    // can arm a new one.
                    if(tv > 0 && amForScreenTimer == null) {
                        SdeCmnLogTrace.d(TAG, "Start Timer");
                        Intent intentS = new Intent(getApplicationContext(), ScreenOffTimeOutReceiver.class);
                        int flags = 0;
                        // From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE
                        // is added there. FLAG_UPDATE_CURRENT reuses an existing matching
                        // PendingIntent with the new extras.
                        if(android.os.Build.VERSION.SDK_INT >= 31) {
                            flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                        }
                        // Request code 0 and the same ScreenOffTimeOutReceiver intent as in
                        // onCreate, so the cancel done there matches this PendingIntent and clears
                        // an alarm left by an earlier instance.
                        senderForScreenTimer = PendingIntent.getBroadcast(getApplicationContext(), 0, intentS, flags);
                        amForScreenTimer = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // Minutes to milliseconds; for example a timeout of 5 gives 5 * 60000 =
                        // 300000 ms after the current elapsed time.
                        final long offInterval = tv * 60000;
                        final long triggerTime = SystemClock.elapsedRealtime() + offInterval;
                        // ELAPSED_REALTIME_WAKEUP counts time spent asleep and wakes the device,
                        // so ScreenOffTimeOutReceiver fires even if the screen stays off and the
                        // CPU sleeps.
                        amForScreenTimer.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, senderForScreenTimer);
                    }
                    SdeCmnLogTrace.d(TAG, "onReceive# ACTION_SCREEN_OFF Event");
                    try {
                        // Calls the screenOff method of the named settings class through
                        // reflection. A failure is logged and passed to the error manager with the
                        // exception message under the key eventscreenoff.
                        SdeUiUtility.doReflection("com.zenlabex.jp.sbrowser4android.pub.common.SdeCmnSettingManagerPub","screenOff");
                    } catch (Exception e) {
                        SdeCmnLogTrace.w(TAG, "onReceive# Exception eventscreenoff", e);
                        HashMap<String, String> offMap = new HashMap<String, String>();
                        offMap.put("eventscreenoff", e.getMessage());
                        SdeCmnErrorManager.handleError(29,
                                43,  offMap);
                    }
                }
                // Receive ScreenOn Event
                if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    SdeCmnLogTrace.d(TAG, "onReceive# ACTION_SCREEN_ON Event");
                    // Only above Lollipop, the same condition under which TIME_TICK is registered,
                    // and only after at least one screen-off has set offTime.
                    if(Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.LOLLIPOP
                            && offTime != null) {
                        Calendar onTime = null;
                        onTime = Calendar.getInstance();
                        int offInterval = getmSecurityProfileParser().getScreenoff_timeout();
                        SdeCmnLogTrace.d(TAG, "timeoutValue :" + String.valueOf(offInterval * 60 * 1000) + "ms");
                        SdeCmnLogTrace.d(TAG, "elapsed time :" + String.valueOf(onTime.getTimeInMillis() - offTime.getTimeInMillis()) + "ms");
                        // Example: off at 10:00:00, on at 10:06:00, timeout 5. The elapsed 360000
                        // ms is greater than 300000 ms, so all_end is sent. At 10:04:00 it is not,
                        // and offFlag is cleared so minute ticks stop checking.
                        if (offInterval > 0
                                && ((onTime.getTimeInMillis() - offTime.getTimeInMillis()) > (offInterval * 60000))) {
                            // This receiver is registered for all_end, so it receives its own
                            // broadcast. reason_ is assigned in the same call, before that
                            // broadcast is delivered to the main thread, so the all_end branch
                            // sees the timeout reason.
                            Intent intentBrodcast = new Intent("com.zenlabex.jp.sbrowser4android.all_end");
                            context.sendBroadcast(intentBrodcast);
                            reason_ = SdeCmnLaunchMonitor.DisableLaunchReason.MSG_REASON_SCREENOFF_TIMEOUT;
                            SdeCmnLogTrace.d(TAG, "onReceive#OUT");
                        } else {
                            offFlag = false;
                        }
                    }
                    // Any pending alarm is cancelled on screen-on whatever the elapsed time was,
                    // and the field is nulled so the next screen-off can arm a fresh alarm.
                    if(amForScreenTimer != null) {
                        SdeCmnLogTrace.d(TAG, "Remove Timer");
                        amForScreenTimer.cancel(senderForScreenTimer);
                        amForScreenTimer = null;
                    }
                    try {
                        // Mirrors the screen-off reflection call. Failures are reported with a
                        // different second code and the key eventscreenon.
                        SdeUiUtility.doReflection("com.zenlabex.jp.sbrowser4android.pub.common.SdeCmnSettingManagerPub","screenOn");
                    } catch (Exception e) {
                        SdeCmnLogTrace.w(TAG, "onReceive# Exception eventscreenon", e);
                        HashMap<String, String> onMap = new HashMap<String, String>();
                        onMap.put("eventscreenon", e.getMessage());
                        SdeCmnErrorManager.handleError(29,
                                44, onMap);
                    }
                }
                // TIME_TICK arrives once a minute and is only registered above Lollipop. It lets
                // the timeout fire while the screen is still off instead of waiting for the next
                // screen-on.
                if(action.equals(Intent.ACTION_TIME_TICK)){
                    if(offFlag) {
                        Calendar onTime = null;
                        onTime = Calendar.getInstance();
                        int tv =getmSecurityProfileParser().getScreenoff_timeout();
                        SdeCmnLogTrace.d(TAG, "timeoutValue :" + String.valueOf(tv * 60 * 1000) + "ms");
                        SdeCmnLogTrace.d(TAG, "elapsed time :" + String.valueOf(onTime.getTimeInMillis() - offTime.getTimeInMillis()) + "ms");
                        if (tv > 0
                                && ((onTime.getTimeInMillis() - offTime.getTimeInMillis()) > (tv * 60000))) {
                            // offFlag is cleared before the broadcast so the following minute's
                            // tick does not send all_end again.
                            offFlag = false;
                            Intent intentBrodcast = new Intent("com.zenlabex.jp.sbrowser4android.all_end");
                            context.sendBroadcast(intentBrodcast);
                            reason_ = SdeCmnLaunchMonitor.DisableLaunchReason.MSG_REASON_SCREENOFF_TIMEOUT;
                            SdeCmnLogTrace.d(TAG, "onReceive#OUT");
                        }
                    }
                }
                // Receive AppEnd Event
                if (action.equals("com.zenlabex.jp.sbrowser4android.all_end")) {
                    // log(Event)
                    SdeCmnLogTrace.d(TAG, "onReceive# ALLEND Event");
                    // With no recorded reason the activity only finishes through logout. Any other
                    // reason goes through the force-end path, which opens the force-logout screen
                    // first.
                    if(reason_ == null){
                        SdeCmnLogTrace.d(TAG, "onReceive# ALLEND Event SecurityProfile Update");
                        logout();
                    }else{
                        // Builds a title from R.string.notice and a message from the reason's
                        // resource string followed by R.string.append. showAppForceEndMessage
                        // receives both but puts only reason_'s resource id into the intent it
                        // starts.
                        StringBuffer mReason = new StringBuffer();
                        mReason.append(getResources().getString(reason_.toStringResId()));
                        mReason.append(getResources().getString(R.string.append));
                        String mTitle = getResources().getString(R.string.notice);
                        showAppForceEndMessage(mTitle, mReason.toString());
                    }
                }
            }
        }
    };

    /****************************************
     * Lifecycle Override method
     ****************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls super first, as Activity requires, before reading or registering anything.
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which initialize calls later; the platform rejects
        // window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Later instances replace this static reference, so getContext returns the most recently
        // created instance.
        mContext = this;

        // Cancel any pending screen-off timeout alarm
        Intent intentS = new Intent(getApplicationContext(), ScreenOffTimeOutReceiver.class);
        // The flags must equal those used when arming the alarm in the receiver, so that
        // getBroadcast returns a PendingIntent that matches the one already registered.
        int flags = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, intentS, flags);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.cancel removes any alarm armed by an earlier instance that ended while the
        // screen was off. sender.cancel then invalidates the PendingIntent itself.
        am.cancel(sender);
        sender.cancel();

        // Register for additional events
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zenlabex.jp.sbrowser4android.ui.LOGIN");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Ticks are only needed for the minute-by-minute timeout check, which the screen-on branch
        // limits to the same API range.
        if( Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP){
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
        }
        intentFilter.addAction("com.zenlabex.jp.sbrowser4android.all_end");

        // From Android 13 a receiver registered at runtime can be marked not exported. System
        // broadcasts such as screen on and off, and the app's own all_end, still reach it, while
        // other apps cannot send to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            registerReceiver(mReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, intentFilter);
        }

        // Fills the IS000001 resource format with "online" or "offline" from
        // SdeOfflineModeRetention.isOnline().
        String logMsg = String.format(
                SdeCmnResourceManager.getString("IS000001"),
                SdeOfflineModeRetention.isOnline()
                        ? "online"
                        : "offline");
        SdeCmnLogTrace.i(TAG, logMsg);

        // SMT
        if (SdeUiUtility.isCordovaPlugin()) {
            // Restores the activity-result request code map before any widget exists, so results
            // that arrive after process recreation can still be routed to their widget by name.
            getRequestCodeList(savedInstanceState);

            // Save Bundle for Cordova initialization
            mSavedInstanceState = savedInstanceState;
        }
    }

    /**
     * Bundle getter
     * @return Bundle object for Cordova
     */
    public Bundle getSavedInstanceState() {
        // Returns the bundle saved in onCreate in Cordova mode, for use when the Cordova views are
        // set up.
        return mSavedInstanceState;
    }

    @Override
    protected void onResume() {
        // In Cordova mode the first resume only marks the activity as running. Later resumes
        // refocus the window, resume each widget's Cordova web view and then restore keepRunning.
        super.onResume();
        if (SdeUiUtility.isCordovaPlugin()) {
            // Skip the first resume right after creation
            if (activityState == ACTIVITY_STARTING) {
                // The first resume after creation forwards nothing to widgets and does not restore
                // keepRunning. Only resumes after that reach the loop below.
                activityState = ACTIVITY_RUNNING;
                return;
            }

            // Gives focus back to the decor view before the widgets are resumed.
            getWindow().getDecorView().requestFocus();

            for (SdeUiWidgetWebView widget : mWidgetManager.getWidgetList()) {
                handleResume(widget);
            }

            // Example: keepRunning is true before a launch, so startActivityForResult stores true
            // and sets keepRunning to false. On return the widgets are resumed with false, then
            // keepRunning becomes true again and the saved copy is reset to false.
            if (!keepRunning || activityResultKeepRunning) {
                // If we received result only when pause is keepRunning = false
                // If we received the result while paused, onResume is keepRunning = true
                // Send plugin a back result
                keepRunning = activityResultKeepRunning;
                // Reset for next time
                activityResultKeepRunning = false;
            }
        }
    }

    /**
     * Gets the Cordova web view through getCordovaWebView and calls its handleResume(boolean) with
     * the current keepRunning. A widget without those methods only produces a logged warning.
     */
    public void handleResume(SdeUiWidgetWebView widget) {
        try {
            Method mtdGetWebView = widget.getClass().getMethod(METHOD_GET_CORDOVAWEBVIEW);
            Object objWebView = mtdGetWebView.invoke(widget);
            Method mtdHandleResume = objWebView.getClass().getMethod(METHOD_HANDLERESUME, boolean.class);
            mtdHandleResume.invoke(objWebView, keepRunning);
        } catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "handleResume# Exception", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing is forwarded only in Cordova mode. Returning on ACTIVITY_EXITING keeps a pause
        // that comes after the activity has ended away from the web views.
        if (SdeUiUtility.isCordovaPlugin()) {
            // Do not process the following events when activity has ended
            if (activityState == ACTIVITY_EXITING) {
                return;
            }
            for (SdeUiWidgetWebView widget : mWidgetManager.getWidgetList()) {
                handlePause(widget);
            }
        }
    }

    /**
     * Same reflective route as handleResume, calling handlePause(boolean) with keepRunning. That
     * value is false while an activity started for a result is in front.
     */
    public void handlePause(SdeUiWidgetWebView widget) {
        try {
            Method mtdGetWebView = widget.getClass().getMethod(METHOD_GET_CORDOVAWEBVIEW);
            Object objWebView = mtdGetWebView.invoke(widget);
            Method mtdHandlePause = objWebView.getClass().getMethod(METHOD_HANDLEPAUSE, boolean.class);
            mtdHandlePause.invoke(objWebView, keepRunning);
        } catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "handleResume# Exception", e);
        }
    }

    /**
     * no screen capture
     */
    protected void forbidScreenCapture() {
        // FLAG_SECURE makes the window's contents blocked from screenshots and from display on
        // non-secure outputs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * initialize
     *
     * @throws Exception
     */
    public void initializeSecurityProfile() throws Exception {
        // Creates the parser, parses the profile XML with the application context and stores the
        // parser in the application object. The screen-off timeout checks and logout both read
        // this parser, so it must be called before they run.
        SdeCmnLogTrace.d(new Throwable().getStackTrace());
        mSecurityProfileParser = new SdeCmnSecurityProfileParser(this);
        // SdeCommon Xml
        mSecurityProfileParser.xmlParse(getApplicationContext());
        // Application Data
        ((SdeDataApplication) getApplication()).setSecurityProfileParser(mSecurityProfileParser);
        SdeCmnLogTrace.d(new Throwable().getStackTrace());
    }

    /**
     * @return the Context
     */
    public static Context getContext() {
        // Null until the first onCreate has run. It returns the activity itself, not the
        // application context.
        return mContext;
    }

    /**
     * Initialization of Activity
     * 
     * @return true : Normal end
     *         false : Abnormal end
     */
    public boolean initialize() {
        // Builds the base RelativeLayout with the layout's background colour and sets it as the
        // content view before layout parsing, so widgets created during parsing have a parent to
        // join. Returns false when the intent has no extras, when SCREEN_NAME is null or empty, or
        // when SdeLayoutParser.parseLayout fails.
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        // create the RelativeLayout
        mBaseLayout = new RelativeLayout(this);
        // sets the background color of the RelativeLayout
        mBaseLayout.setBackgroundColor(SdeLayoutParser.getBackgroundColor());
        // sets the RelativeLayout
        setContentView(mBaseLayout);

        // initialize SettingManager
        SdeCmnSettingManager.getInstance().setContext(getApplicationContext());

        // Set ActivityName from Intent
        boolean ret = false;
        // With no extras at all the method skips parsing and returns false.
        if (getIntent().getExtras() != null) {
            this.mScreenName = getIntent().getExtras().getString(
                    "SCREEN_NAME");
            SdeCmnLogTrace.d(new Throwable().getStackTrace());

            // A null or empty screen name returns false without calling the parser.
            if ((null != mScreenName) && (0 < mScreenName.length())) {
                // Parse Layout Data
                ret = SdeLayoutParser.parseLayout(this, mScreenName);
                SdeCmnLogTrace.d(new Throwable().getStackTrace());

                if (!ret) {
                    // Error Notice
                    SdeCmnLogTrace.d(new Throwable().getStackTrace());
                }
            } else {
                // Error Notice
                SdeCmnLogTrace.d(new Throwable().getStackTrace());

                ret = false;
            }
        }

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace(), "ret = " + ret);
        return ret;
    }

    /**
     * process of SDE service Message
     * 
     * @param widgetName
     *            : Calling WidgetName
     * @param host
     *            : SDE service Name
     * @param path
     *            : Function Name
     * @param query
     *            : Message
     */
    public void processMessage(String widgetName, String host, String path, String query) {
        // Looks up the widget by name and hands host, path and query to its dispatchMessage. An
        // unknown name leaves ret false, which only shows in the log.
        SdeCmnLogTrace.d(TAG, "processMessage#IN Widget:" + widgetName + ",Host:" + host + ",Path:" + path + ",Query:" + query);
        boolean ret = false;
        SdeUiWidgetWebView widget = mWidgetManager.getWidget(widgetName);
        if (widget != null) {
            widget.getTag();
        }

        // instanceof is false for null, so this test also covers a name that matches no widget.
        if (widget instanceof SdeUiWidgetWebView) {
            // call process of Message of SdeUiWidgetWebView
            ret = widget.dispatchMessage(host, path, query);
        }
        SdeCmnLogTrace.d(TAG, "processMessage#OUT " + String.valueOf(ret).toUpperCase());
    }

    /**
     * set SdeLayout Size
     * This does not include Header and Footer
     * 
     * @param width
     * @param height
     */
    public void setLayoutSize(int width, int height) {
        // Stores the design size that getOriginCoordination centres in the screen; 0 in either
        // dimension leaves that axis with no offset.
        SdeCmnLogTrace.d(TAG, "setLayoutSize#IN (" + width + ","
                + height + ")");
        mLayoutWidth = width;
        mLayoutHeight = height;
        SdeCmnLogTrace.d(TAG, "setLayoutSize#OUT");
    }

    /**
     * get SdeLayout Size
     * This does not include Header and Footer
     * 
     * @return width & height of Layout
     */
    public Point getLayoutSize() {
        // Returns a new Point on each call, so callers can change it without affecting the stored
        // size.
        SdeCmnLogTrace.d(TAG, "getLayoutSize#IN");
        Point size = new Point();
        size.x = mLayoutWidth;
        size.y = mLayoutHeight;
        SdeCmnLogTrace.d(TAG, "getLayoutSize#OUT");
        return size;
    }

    /**
     * get display size
     * 
     * @return width & height of the default display
     */
    public Point getDipSize() {
        SdeCmnLogTrace.d(TAG, "getDipSize#IN");

        // Display.getSize reports the default display's size in pixels for its current rotation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        SdeCmnLogTrace.d(TAG, "getDipSize#OUT");
        return size;
    }

    /**
     * isTablet or not
     *
     * @return isTablet or not
     */
    public boolean isTablet() {
        // Get Metrics for display
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        display.getMetrics(dm);

        // Get Each Resolution
        int widthPix = dm.widthPixels;
        int heightPix = dm.heightPixels;
        // Converts pixels to inches using densityDpi. Example: 1080x1920 at 480 dpi gives 2.25 by
        // 4 inches and a diagonal of about 4.59, so the result is false. 1600x2560 at 320 dpi
        // gives 5 by 8 inches and a diagonal of about 9.43, so the result is true.
        float dpiWidth = (float) widthPix / (float) dm.densityDpi;
        float dpiHeight = (float) heightPix / (float) dm.densityDpi;
        final int MAX_DISPLAY_INCHES = 6; // inches
        return ((Math.sqrt((dpiWidth * dpiWidth) + (dpiHeight * dpiHeight))) > MAX_DISPLAY_INCHES);
    }

    /**
     * script is used as a widget name. The widget is told its start with the current orientation
     * (0 landscape, 1 portrait) and the fixed-direction mode. Only widgets recorded in
     * mWidgetLayoutList also receive their parameters and base path, so the header and footer skip
     * that step.
     */
    public void notifyScript(String script) {
        SdeCmnLogTrace.d(TAG, "notifyScript#IN "
                + "WidgetName:" + script);
        SdeUiWidgetWebView widget = mWidgetManager.getWidget(script);
        // Passing null makes getCurrentOrientation read the current resources configuration
        // instead of a new one.
        int ori = getCurrentOrientation(null);
        SdeCntlLifeCycle.onStart(widget, ori, mFixedDirection);
        SdeLayoutWidgetManager lwManager = mWidgetLayoutList.get(script);
        if (null != lwManager) {
            SdeCntlLifeCycle.initWidgetParam(widget, String.valueOf(mFixedDirection), String.valueOf(ori),
                    SdeCmnUrlEditor.getBasePath(), lwManager.getParameter());
        }
        SdeCmnLogTrace.d(TAG, "notifyScript#OUT");
    }

    /**
     * Creates a widget, the header or the footer of the layout screen and loads its URL
     *
     * @param tag
     *            : SdeLayoutParser.TAG_HEADER, TAG_FOOTER or the widget tag
     * @param lwManager
     *            : widget Info
     */
    public void createLayoutWidget(String tag, SdeLayoutWidgetManager lwManager) {
        // Creates a Cordova view controller and its web view, registers the widget, then either
        // positions it as header or footer or adds it to the base layout and records its layout
        // data. It finishes by loading the widget's URL.
        SdeCmnLogTrace.d(TAG, "createLayoutWidget#IN Tag:" + tag + ", WidgetName:" + lwManager.getWidgetName());
        String widgetName = lwManager.getWidgetName();
        // Header and footer tags replace the layout's widget name with fixed names, so later
        // lookups by name and the header and footer fields all use those names.
        if (SdeLayoutParser.TAG_HEADER.equals(tag)) {
            widgetName = WIDGETNAME_HEADER;
        } else if (SdeLayoutParser.TAG_FOOTER.equals(tag)) {
            widgetName = WIDGETNAME_FOOTER;
        }
        // The widget's pages run for the browser screen that opened this screen, as its own widgets do
        SdeCntlTopActivity top = (SdeCntlTopActivity) SdeUiScreenController.getInstance().mSdeCntlActivity;
        RelativeLayout widgetLayout = new RelativeLayout(this);
        SdeUiWidgetWebView widget = new SdeUiCordovaViewControllerPub(top, widgetLayout, widgetName, 10).getWebView();
        widget.initializeWidgetParam(top, widgetLayout, widgetName);
        ArrayList<SdeUiWidgetWebView> widgets = mWidgetManager.getWidgetList();
        // The previously added widget, or null for the first one, is handed to setWidget together
        // with the new widget.
        mWidgetManager.setWidget(widgetName, widget, widgets.isEmpty() ? null : widgets.get(widgets.size() - 1));

        // The header and footer get layout params here but are not added to mBaseLayout until
        // showHeaderAndFooter runs. Ordinary widgets are added immediately and kept in
        // mWidgetLayoutList so onConfigurationChanged can place them again.
        if (WIDGETNAME_HEADER.equals(widgetName)) {
            mHeader = widget;
            setHeaderOrFooterLayout(tag);
        } else if (WIDGETNAME_FOOTER.equals(widgetName)) {
            mFooter = widget;
            setHeaderOrFooterLayout(tag);
        } else {
            mWidgetLayoutList.put(widgetName, lwManager);
            mBaseLayout.addView(widget);
            setCoordinationAndSize(widget, lwManager);
        }

        // A relative name is a file under the base URL
        String url = lwManager.getUrl();
        // A URL with no scheme, such as "top.html", is treated as a file under the base URL and
        // becomes "<base>/top.html". getUrl returns null when no base URL is stored.
        if (null == Uri.parse(url).getScheme()) {
            url = getUrl(url);
        }
        String params = getRequestParams(lwManager.getParameter());
        if ("GET".equalsIgnoreCase(lwManager.getMethod())) {
            widget.loadUrl(params.length() < 1 ? url : url + QUERY_SEPARATOR + params);
        } else {
            widget.postUrl(url, params.getBytes());
        }
        SdeCmnLogTrace.d(TAG, "createLayoutWidget#OUT");
    }

    /**
     * @param aHeaderOrFooter Flag of Header or Footer
     * @return the Result of setLayoutParams
     */
    private boolean setHeaderOrFooterLayout(String aHeaderOrFooter) {
        // The header sits at the origin; the footer sits mFooterHeight above the bottom margin.
        // Both span the available width less twice the horizontal origin. Any tag other than
        // "header", compared ignoring case, is treated as the footer, and false is returned when
        // the matching widget is null.
        SdeCmnLogTrace.d(TAG, "setHeaderOrFooterLayout#IN TAG:" + aHeaderOrFooter);

        boolean ret = false;

        int[] orgPos = getOriginCoordination();
        int aviSize[] = getAvailableScreenSize();
        // Example: available 1280x800 with origin (40,0) gives a width of 1280 - 80 = 1200,
        // centred by the 40-pixel margins on both sides.
        int width = aviSize[0] - orgPos[0] * 2;

        if (0 == aHeaderOrFooter.compareToIgnoreCase("header")) {
            if (null != mHeader) {
                // Set to header
                RelativeLayout.LayoutParams params = SdeUiViewManager.createParams(orgPos[0],
                        orgPos[1], width, mHeaderHeight);
                mHeader.setLayoutParams(params);
                ret = true;
            }
        } else {
            if (null != mFooter) {
                // Set to footer
                RelativeLayout.LayoutParams params = SdeUiViewManager.createParams(orgPos[0],
                        aviSize[1] - orgPos[1] - mFooterHeight, width, mFooterHeight);
                mFooter.setLayoutParams(params);
                ret = true;
            }
        }
        SdeCmnLogTrace.d(TAG, "setHeaderOrFooterLayout#OUT "
                + String.valueOf(ret).toUpperCase());
        return ret;
    }

    /**
     * Set the X, Y, Width and Height of the widget and calculate the coordinates and size from the orientation
     * 
     * @param aWidget
     *            : widget object
     * @param lwManager
     *            : widget Info
     */
    private void setCoordinationAndSize(SdeUiWidgetWebView aWidget, SdeLayoutWidgetManager lwManager) {
        SdeCmnLogTrace.d(TAG, "setCoordinationAndSize#IN");
        // The orientation passed to the layout data uses Configuration constants (portrait 1,
        // landscape 2), not the 0/1 encoding that getCurrentOrientation returns. A fixed direction
        // overrides the device's current orientation.
        int ori = Configuration.ORIENTATION_UNDEFINED;
        // If the screen direction is fixed, get the fixed value
        if (mFixedDirection == 0) {
            ori = Configuration.ORIENTATION_LANDSCAPE;
        } else if (mFixedDirection == 1) {
            ori = Configuration.ORIENTATION_PORTRAIT;
        } else {
            ori = getResources().getConfiguration().orientation;
        }
        SdeCmnLogTrace.d(TAG, "setCoordinationAndSize#"
                + " Orientation mode:" + ori);
        // Get Layout Data
        int x = lwManager.getX(ori);
        int y = lwManager.getY(ori);
        int w = lwManager.getWidth(ori);
        int h = lwManager.getHeight(ori);

        // Current origin coordinates
        int[] orgPos = getOriginCoordination();

        // The widget stays invisible unless the layout gives it a positive width and height for
        // this orientation, so a widget defined for one orientation only is hidden in the other.
        int visibility = View.INVISIBLE;
        // Layout coordinates are relative to the centred design area. Example: layout x 100 with
        // origin x 40 places the widget at 140.
        x += orgPos[0];
        y += orgPos[1];
        if ((w > 0) && (h > 0)) {
            // Create Layout
            RelativeLayout.LayoutParams params = SdeUiViewManager.createParams(x, y, w, h);
            // The widget's container layout and the widget get the same params, so both cover the
            // same rectangle.
            aWidget.mWidgetLayout.setLayoutParams(params);
            aWidget.setLayoutParams(params);
            visibility = View.VISIBLE;
        } else {
            SdeCmnLogTrace.d(TAG, "setCoordinationAndSize#"
                    + " Not support current orientation");
        }
        aWidget.setVisibility(visibility);
        aWidget.mWidgetLayout.setVisibility(visibility);
        SdeCmnLogTrace.d(TAG, "setCoordinationAndSize#OUT");
    }

    /**
     * null or "both" follow the sensor and set mode 2; "landscape" sets 0 and "portrait" sets 1,
     * each still sensor-driven within that orientation. Any other value changes nothing and
     * returns false. The stored mode then decides screen sizes, widget orientation and whether
     * onConfigurationChanged reacts.
     */
    public boolean setOrientation(String mode) {
        SdeCmnLogTrace.d(TAG, "setOrientation#IN "
                + "Orientation:" + mode);
        boolean ret = false;
        if (mode == null || mode.equals("both")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            mFixedDirection = 2;
            ret = true;

        } else if (mode.equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            mFixedDirection = 0;
            ret = true;

        } else if (mode.equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            mFixedDirection = 1;
            ret = true;

        } else {
            SdeCmnLogTrace.w(TAG, "setOrientation# "
                    + "Unknown orientation info:" + mode);
        }
        SdeCmnLogTrace.d(TAG, "setOrientation#OUT " + String.valueOf(ret).toUpperCase());
        return ret;
    }

    /**
     * showSdeDialog
     * 
     * @param aWidget
     *            : Calling Widget
     * @param aMessageParam
     *            : Data for Dialog
     * @return the Result of showSdeDialog
     */
    public boolean showSdeDialog(SdeUiWidgetWebView aWidget, HashMap<String, String> aMessageParam) {
        // Shows an SdeUiAlertDialog for the calling widget with the given parameters. If the
        // static loading flag is set, it then hides this instance's loading dialog so the alert is
        // not covered by it.
        SdeCmnLogTrace.d(TAG, "showSdeDialog#IN");
        boolean ret = false;
        SdeUiAlertDialog dlg = new SdeUiAlertDialog(SdeCntlActivity.this, aWidget);
        ret = dlg.showDialog(aMessageParam);
        if (SdeUiNowLoading.isLoadingPageShow == true) {
            hidePageLoading();
        }
        SdeCmnLogTrace.d(TAG, "showSdeDialog#OUT " + String.valueOf(ret).toUpperCase());
        return ret;
    }

    /**
     * Creates the progress dialog.
     *
     * @param message message for the progress dialog.
     * @return True if the progress dialog is created, False if already displayed.
     */
    public boolean createProgressDialog(String message) {
        // Creates the loading dialog only when this instance has none showing, loading the class
        // by name and calling its Context constructor. Returns false if a dialog already exists or
        // any reflective step throws.
        SdeCmnLogTrace.d(TAG, "createProgressDialog#IN");
        boolean ret = false;
        if (mUiNowloadingDialog == null) {
            try {
                Class<?> uiNowLoading = Class.forName("com.zenlabex.jp.sbrowser4android.pub.ui.SdeUiNowLoadingPub");
                Constructor<?> loadingConstructor = uiNowLoading.getConstructor(Context.class);
                mUiNowloadingDialog = (SdeUiNowLoading) loadingConstructor.newInstance(SdeCntlActivity.this);

                if (message != null) {
                    // The message is stored in a static field before show, so a null message keeps
                    // whatever text an earlier call stored.
                    SdeUiNowLoading.loadingMessage = message;
                }
                // The dialog cannot be cancelled by the user, so it stays until hidePageLoading
                // dismisses it.
                mUiNowloadingDialog.setCancelable(false);
                mUiNowloadingDialog.show();
                SdeUiNowLoading.isLoadingPageShow = true;
                ret = true;
            } catch (Exception e) {
                SdeCmnLogTrace.w(TAG, "createProgressDialog# Exception");
                ret = false;
            }
        }
        SdeCmnLogTrace.d(TAG, "createProgressDialog#OUT ");
        return ret;
    }

    /**
     * Creates the progress dialog without a message.
     *
     * @return True if the progress dialog is created, False if already displayed.
     */
    public boolean createProgressDialog() {
        // Delegates with a null message, which leaves the last stored loading message in place.
        boolean ret = false;
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        ret = createProgressDialog(null);
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace(), "ret = " + ret);
        return ret;
    }

    /**
     * showPageLoading
     * 
     * @param aMessageParam
     *            <String, String> parameter of Dialog
     * @return the Result of showPageLoading
     */
    public boolean showPageLoading(HashMap<String, String> aMessageParam) {
        // Uses the "message" entry of the map; a missing key passes null and keeps the previous
        // message. The map itself must not be null.
        SdeCmnLogTrace.d(TAG, "showPageLoading#IN");
        boolean ret = createProgressDialog(aMessageParam.get("message"));
        SdeCmnLogTrace.d(TAG, "showPageLoading#OUT " + String.valueOf(ret));
        return ret;
    }

    /**
     * hidePageLoading
     * 
     * @return the Result of hidePageLoading
     */
    public boolean hidePageLoading() {
        // Dismisses and forgets this instance's dialog and clears the static shown flag. Returns
        // false when nothing was showing, so a repeated call has no effect.
        SdeCmnLogTrace.d(TAG, "hidePageLoading#IN");
        boolean ret = true;
        if (mUiNowloadingDialog != null) {
            mUiNowloadingDialog.dismiss();
            mUiNowloadingDialog = null;
            SdeUiNowLoading.isLoadingPageShow = false;
        } else {
            ret = false;
        }
        SdeCmnLogTrace.d(TAG, "hidePageLoading#OUT " + String.valueOf(ret));
        return ret;
    }

    /**
     * Show Header and Footer Widget in Main Layout
     */
    public void showHeaderAndFooter() {
        // Adds the header and footer built by createLayoutWidget to the base layout. Android
        // throws if a view that already has a parent is added again, so this must run once per
        // screen.
        SdeCmnLogTrace.d(TAG, "showHeaderAndFooter#IN");
        if (null != mHeader) {
            mBaseLayout.addView(mHeader);
        }
        if (null != mFooter) {
            mBaseLayout.addView(mFooter);
        }
        SdeCmnLogTrace.d(TAG, "showHeaderAndFooter#OUT");
    }

    /**
     * get WidgetManager
     * 
     * @return WidgetManager
     */
    public SdeUiWidgetManager getmWidgetManager() {
        // Returns the manager that every lifecycle loop and name lookup in this activity goes
        // through.
        return mWidgetManager;
    }

    /**
     * set WidgetManager
     * 
     * @param aWidgetManager
     *            : set WidgetManager
     */
    public void setmWidgetManager(SdeUiWidgetManager aWidgetManager) {
        // Replacing the manager redirects all later lifecycle forwarding and lookups; widgets held
        // only by the old manager stop receiving them.
        mWidgetManager = aWidgetManager;
    }

    /**
     * get SecurityProfileParser
     * @return SecurityProfileParser
     */
    public SdeCmnSecurityProfileParser getmSecurityProfileParser() {
        // Null until initializeSecurityProfile or setmSecurityProfileParser has run; the receiver
        // and logout dereference it without checking.
        return mSecurityProfileParser;
    }

    /**
     * set SecurityProfileParser
     * @param aSecurityProfileParser : set SecurityProfileParser
     */
    public void setmSecurityProfileParser(
            SdeCmnSecurityProfileParser aSecurityProfileParser) {
        mSecurityProfileParser = aSecurityProfileParser;
    }

    /**
     * Called when the screen orientation is changed
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only when mode 2 (both) is active are widgets moved, told the new orientation and
        // notified through Cordova; a fixed direction returns right after the log line.
        super.onConfigurationChanged(newConfig);

        SdeCmnLogTrace.d(TAG, "onConfigurationChanged#IN");

        // When the display direction is fixed, do nothing
        if (mFixedDirection != 2) {
            SdeCmnLogTrace.d(TAG, "onConfigurationChanged#OUT");
            return;
        }
        // Converted to 0 for landscape and 1 for portrait, the encoding that
        // SdeCntlLifeCycle.onOrientationChanged receives.
        int ori = getCurrentOrientation(newConfig);

        // Only ordinary layout widgets are in this map, so the header and footer are repositioned
        // separately below.
        Set<Entry<String, SdeLayoutWidgetManager>> keySet = mWidgetLayoutList.entrySet();
        Iterator<Entry<String, SdeLayoutWidgetManager>> entry = keySet.iterator();
        while (entry.hasNext()) {
            Map.Entry<String, SdeLayoutWidgetManager> o = entry.next();
            String key = o.getKey(); // widget name
            SdeLayoutWidgetManager value = o.getValue(); // widget info
            SdeUiWidgetWebView widget = mWidgetManager.getWidget(key);

            // Change coordinates
            setCoordinationAndSize(widget, value);

            // Notify html changed orientation
            SdeCntlLifeCycle.onOrientationChanged(widget, ori);

            // SMT
            if (SdeUiUtility.isCordovaPlugin()) {
                // Notify Cordova changed orientation
                handleConfigurationChanged(widget, newConfig);
            }
        }

        // Change the coordinates of Header and Footer as well
        if (null != mHeader) {
            // Recomputes the header's rectangle from the new available size and origin, then
            // reports the orientation to it.
            setHeaderOrFooterLayout("header");
            SdeCntlLifeCycle.onOrientationChanged(mHeader, ori);

            // SMT
            for (SdeUiWidgetWebView widget : mWidgetManager.getWidgetList()) {
                if (SdeUiUtility.isCordovaPlugin()) {
                    // Notify Cordova changed orientation
                    handleConfigurationChanged(widget, newConfig);
                }
            }
        }
        if (null != mFooter) {
            // Same for the footer, which is anchored to the bottom of the new available height.
            setHeaderOrFooterLayout("footer");
            SdeCntlLifeCycle.onOrientationChanged(mFooter, ori);

            // SMT
            for (SdeUiWidgetWebView widget : mWidgetManager.getWidgetList()) {
                if (SdeUiUtility.isCordovaPlugin()) {
                    // Notify Cordova changed orientation
                    handleConfigurationChanged(widget, newConfig);
                }
            }
        }

        SdeCmnLogTrace.d(TAG, "onConfigurationChanged#OUT");
    }

    /**
     * Get the current orientation
     * 
     * @param newConfig
     *            : display orientation
     * @return 0:ORIENTATION_LANDSCAPE,
     *         1:ORIENTATION_PORTRAIT
     */
    private int getCurrentOrientation(Configuration newConfig) {
        // Reads the given configuration, or the current resources configuration when it is null.
        // Portrait maps to 1; landscape, undefined and any other value map to 0.
        SdeCmnLogTrace.d(TAG, "getCurrentOrientation#IN");
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        if (newConfig != null) {
            orientation = newConfig.orientation;
        } else {
            orientation = this.getResources().getConfiguration().orientation;
        }
        int ori = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ori = 1;
        }
        SdeCmnLogTrace.d(TAG, "getCurrentOrientation#OUT "
                + "Orientation:" + ori);
        return ori;
    }

    /**
     * SMT
     * Configuration Changed
     */
    private void handleConfigurationChanged(SdeUiWidgetWebView widget, Configuration newConfig) {
        // Three reflective steps: widget to Cordova web view, web view to plugin manager, then the
        // plugin manager's onConfigurationChanged(Configuration). A failure at any step is logged
        // and the other widgets are still processed by the caller.
        try {
            Method mtdGetWebView = widget.getClass().getMethod(METHOD_GET_CORDOVAWEBVIEW);
            Object objWebView = mtdGetWebView.invoke(widget);
            Method mtdGetPluginManager = objWebView.getClass().getMethod(METHOD_GET_PLUGINMANAGER);
            Object objPluginMgr = mtdGetPluginManager.invoke(objWebView);
            Method mtdchgCfg = objPluginMgr.getClass().getMethod(METHOD_ONCONFIGURATIONCHANGED, Configuration.class);
            mtdchgCfg.invoke(objPluginMgr, newConfig);
        } catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "handleConfigurationChanged# Exception", e);
        }
    }

    /**
     * Get Origin coordinates recording the origin of the widget
     * 
     * @return origin coordinates orgPos[0]=x,orgPos[1]=y
     */
    private int[] getOriginCoordination() {
        // Centres the design layout in the available screen and clamps negative offsets to 0. In
        // portrait the design width and height are swapped, so the layout is given in landscape
        // terms. Example: available 1280x800 with layout 1200x800 gives (40,0); available 800x1280
        // with the same layout gives x=(800-800)/2=0 and y=(1280-1200)/2=40.
        SdeCmnLogTrace.d(TAG, "getOriginCoordination#IN");
        int[] orgPos = {0, 0};

        // screen size
        int[] aviSize = getAvailableScreenSize();
        int aviWidth = aviSize[0];
        int aviHeight = aviSize[1];

        int orgX = 0, orgY = 0;
        if (aviWidth >= aviHeight) {
            // The usable screen is Landscape size
            if (mLayoutWidth > 0) {
                orgX = (aviWidth - mLayoutWidth) / 2;
            }
            if (mLayoutHeight > 0) {
                orgY = (aviHeight - mLayoutHeight) / 2;
            }

        } else {
            // The usable screen is portrait size
            if (mLayoutHeight > 0) {
                orgX = (aviWidth - mLayoutHeight) / 2;
            }
            if (mLayoutWidth > 0) {
                orgY = (aviHeight - mLayoutWidth) / 2;
            }
        }
        if (orgX > 0) {
            orgPos[0] = orgX;
        }
        if (orgY > 0) {
            orgPos[1] = orgY;
        }
        SdeCmnLogTrace.d(TAG, "getOriginCoordination#OUT "
                + "Origin:(" + orgPos[0] + "," + orgPos[1] + ")");
        return orgPos;
    }

    /**
     * Get Available screen size of browser-kit
     * 
     * @return available screen size of browser-kit int[0] = width int[1] =
     *         height
     */
    private int[] getAvailableScreenSize() {
        // A fixed direction asks SdeUiUtility for the available size in that orientation whatever
        // the device is doing. Mode 2 uses the current display width and height, so the result
        // follows rotation.
        SdeCmnLogTrace.d(TAG, "getAvailableScreenSize#IN");
        int[] ret = {0, 0};
        if (mFixedDirection == 0) {
            // Fix to Landscape size
            ret[0] = SdeUiUtility.getAvailableScreenWidth(SdeCntlActivity.this,
                    Configuration.ORIENTATION_LANDSCAPE);
            ret[1] = SdeUiUtility.getAvailableScreenHeight(SdeCntlActivity.this,
                    Configuration.ORIENTATION_LANDSCAPE);
        } else if (mFixedDirection == 1) {
            // Fix to Portrait size
            ret[0] = SdeUiUtility.getAvailableScreenWidth(SdeCntlActivity.this,
                    Configuration.ORIENTATION_PORTRAIT);
            ret[1] = SdeUiUtility.getAvailableScreenHeight(SdeCntlActivity.this,
                    Configuration.ORIENTATION_PORTRAIT);
        } else {
            ret[0] = SdeUiUtility.getDisplayWidth(SdeCntlActivity.this);
            ret[1] = SdeUiUtility.getDisplayHeight(SdeCntlActivity.this);
        }
        SdeCmnLogTrace.d(TAG, "getAvailableScreenSize#OUT "
                + "Size(" + ret[0] + "," + ret[1] + ")");
        return ret;
    }

    /**
     * Get Url from SDE service information
     * 
     * @param html : File name
     * @return URL
     */
    private String getUrl(String html){
        SdeCmnLogTrace.d(TAG, "getUrl#IN HTML:" + html);
        // Get BaseURL
        String baseUrl = SdeDataManager.getStringData(
                "sde_smt_sdk_basejs_url");
        if (baseUrl == null || baseUrl.length() < 1) {
            SdeCmnLogTrace.w(TAG, "getUrl#OUT Get base url failed");
            return null;
        }
        String url = null;
        if (baseUrl.endsWith(URL_SEPARATOR)) {
            url = baseUrl + html;
        } else {
            url = baseUrl + URL_SEPARATOR + html;
        }
        SdeCmnLogTrace.d(TAG, "getUrl#OUT URL:" + url);
        return url;
    }

    /**
     * Get additional parameter
     * 
     * @param params additional parameters
     * @return paramsStr : String of additional parameters
     */
    private String getRequestParams(HashMap<String, String> params){
        // A null or empty map returns "", which createLayoutWidget treats as no query for GET and
        // an empty body for POST.
        SdeCmnLogTrace.d(TAG, "getRequestParams#IN");
        String paramsStr = "";
        if (params != null && !params.isEmpty()) {
            Set<Entry<String, String>> set = params.entrySet();
            Iterator<Map.Entry<String, String>> it = set.iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> e = it.next();
                String key = e.getKey();
                // A value stored in SdeDataManager under the same key overrides the value passed
                // in. "&" and "=" inside a value are percent-escaped, and the order follows the
                // HashMap, for example "a=1&b=2".
                String value = SdeDataManager.getStringData(key);
                if (value == null) {
                    value = e.getValue();
                }
                // The first pair gets no leading "&"; every later pair is appended with one.
                if (paramsStr.length() < 1) {
                    // First-time
                    paramsStr = key + "=" + SdeCmnDicUtility.escapeValue(value);
                } else {
                    // Second and subsequent times
                    paramsStr += "&" + key + "=" + SdeCmnDicUtility.escapeValue(value);
                }
            }
        }
        SdeCmnLogTrace.d(TAG, "getRequestParams#OUT PostParam:" + paramsStr);
        return paramsStr;
    }

    /**
     * onRestart
     */
    @Override
    protected void onRestart() {
        // Runs the shared lifecycle hook and then the settings class's restart method by
        // reflection. Either failure is logged as an error and reported with the message under
        // eventrstart.
        super.onRestart();
        SdeCmnLogTrace.d(TAG, "onRestart#IN");
        try {
            SdeCntlLifeCycle.onRestart(this);
            SdeUiUtility.doReflection("com.zenlabex.jp.sbrowser4android.pub.common.SdeCmnSettingManagerPub", "restart");
        } catch (Exception e) {
            SdeCmnLogTrace.e(TAG, "onRestart# Exception", e);
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("eventrstart", e.getMessage());
            SdeCmnErrorManager.handleError(29, 37,
                    eventMap);
        }
        SdeCmnLogTrace.d(TAG, "onRestart#OUT");
    }

    /**
     * onStop
     */
    @Override
    protected void onStop() {
        // super.onStop runs first, so an error in the lifecycle and reflection calls below is only
        // handled.
        super.onStop();
        SdeCmnLogTrace.d(TAG, "onStop#IN");
        try {
            // The Cordova stop forwarding runs after the lifecycle and settings calls, so an
            // exception from those two skips it. handleStop catches its own exceptions, so one
            // widget's failure does not stop the loop.
            SdeCntlLifeCycle.onStop(this);
            SdeUiUtility.doReflection("com.zenlabex.jp.sbrowser4android.pub.common.SdeCmnSettingManagerPub", "stop");

            // SMT
            if (SdeUiUtility.isCordovaPlugin()) {
                for (SdeUiWidgetWebView widget : mWidgetManager.getWidgetList()) {
                    handleStop(widget);
                }
            }
        } catch (Exception e) {
            SdeCmnLogTrace.e(TAG, "onStop# Exception", e);
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("envenstop", e.getMessage());
            SdeCmnErrorManager.handleError(29, 38,
                    eventMap);
        }
        SdeCmnLogTrace.d(TAG, "onStop#OUT");
    }

    /**
     * Same reflective route as the other handlers, calling the web view's no-argument handleStop.
     */
    public void handleStop(SdeUiWidgetWebView widget) {
        try {
            Method mtdGetWebView = widget.getClass().getMethod(METHOD_GET_CORDOVAWEBVIEW);
            Object objWebView = mtdGetWebView.invoke(widget);
            Method mtdHandleStop = objWebView.getClass().getMethod(METHOD_HANDLESTOP);
            mtdHandleStop.invoke(objWebView);
        } catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "handleStop# Exception", e);

        }
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        SdeCmnLogTrace.d(TAG, "onDestory#IN");
        // The lifecycle end hook runs while the widgets still exist; they are deleted and the
        // layout map, header and footer references are cleared after it.
        SdeCntlLifeCycle.onEnd(this);

        this.mWidgetManager.deleteWidgetPartsAndDevice();
        this.mWidgetLayoutList.clear();
        this.mHeader = null;
        this.mFooter = null;
        // Unregisters the receiver registered in onCreate, so no screen or all_end events reach
        // this destroyed instance.
        unregisterReceiver(mReceiver);
        

        // Clear RequestCode list for ActivityResult process
        mRequestCodeList = null;
        // After this the request-code maps are null, so handleRequestCodeList and
        // handleRequestCodeListForPermissions must not be called on a destroyed instance.
        mPermissionsRequestCodeList = null;

        // super.onDestroy is called only after this activity's own cleanup is finished.
        super.onDestroy();
        SdeCmnLogTrace.d(TAG, "onDestory#OUT");
    }

    /**
     * Same reflective route, calling the web view's no-argument handleDestroy.
     */
    public void handleDestroy(SdeUiWidgetWebView widget) {
        try {
            Method mtdGetWebView = widget.getClass().getMethod(METHOD_GET_CORDOVAWEBVIEW);
            Object objWebView = mtdGetWebView.invoke(widget);
            Method mtdHandleDestroy = objWebView.getClass().getMethod(METHOD_HANDLEDESTROY);
            mtdHandleDestroy.invoke(objWebView);
        } catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "handleDestroy# Exception", e);
        }
    }

    /**
     * Delivers the file chooser result and forwards results to the requesting widget.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the file chooser started by startFileChooserActivity. In Cordova mode
        // every result is also routed to the widget whose name was stored for that request code.
        SdeCmnLogTrace.d(TAG, "onActivityResult#IN");

        Uri result = null;

        // File chooser request
        if (requestCode == 2) {
            // With no pending upload callback the method returns here, so a code-2 result also
            // skips the Cordova routing below.
            if (null == mUploadMsg) {
                return;
            }
            // A cancelled chooser or a missing intent passes null, which still completes the
            // pending callback.
            if (null != data && resultCode == RESULT_OK) {
                result = data.getData();
            }
            mUploadMsg.onReceiveValue(result);
            // The callback is cleared once used, so each chooser result is delivered once.
            mUploadMsg = null;

        }
        // SMT
        if (SdeUiUtility.isCordovaPlugin()) {
            super.onActivityResult(requestCode, resultCode, data);
            // The name is read and then removed, so each request code is routed once and the map
            // does not grow with finished requests.
            String tag = handleRequestCodeList("get", requestCode, null);

            if (tag != null) {
                // Delete for performance degradation prevention
                handleRequestCodeList("remove", requestCode, null);

                SdeUiWidgetWebView widget = mWidgetManager.getWidget(tag);
                if (widget != null) {
                    // Results notification
                    handleActivityResult(widget, requestCode, resultCode, data);
                }
            }
        }
        SdeCmnLogTrace.d(TAG, "onActivityResult#OUT");
    }

    /**
     * Calls onActivityResult(int, int, Intent) on the object returned by the widget's
     * getCordovaInterface. Failures are logged only, so the result is then lost for that widget.
     */
    private void handleActivityResult(SdeUiWidgetWebView widget, int requestCode, int resultCode, Intent data) {
        try {
            Method mtdGetCordovaInterace = widget.getClass().getMethod(METHOD_GET_CORDOVAINTERFACE);
            Object objCordovaInterace = mtdGetCordovaInterace.invoke(widget);
            Method mtdHandleActivityResult = objCordovaInterace.getClass().getMethod(METHOD_ONACTIVITYRESULT, int.class, int.class, Intent.class);
            mtdHandleActivityResult.invoke(objCordovaInterace, requestCode, resultCode, data);
        } catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "handleActivityResult# Exception", e);
        }
    }

    /**
     * set File from chooser
     * 
     * @param intent
     */
    public void startFileChooserActivity(Intent intent) {
        // Uses request code 2 so onActivityResult hands the result to mUploadMsg. The call passes
        // through this class's startActivityForResult override, so in Cordova mode keepRunning is
        // set to false as well. If no app can handle the intent, the exception is logged only.
        SdeCmnLogTrace.d(TAG, "startFileChooserActivity#OUT");
        try {
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            // No application can handle
            SdeCmnLogTrace.w(TAG, "startFileChooserActivity# Start file chooser popup failed");
        }
        SdeCmnLogTrace.d(TAG, "startFileChooserActivity#OUT");
    }

    /**
     * Show finish confirmation dialog
     */
    public void showFinishMessage() {
        // The dialog cannot be cancelled, so only its buttons close it: OK calls logout and Cancel
        // just closes the dialog. Any exception while building or showing it is swallowed.
        SdeCmnLogTrace.d(TAG, "showFinishMessage#IN");

        // dialog
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setTitle(R.string.conf);
            alertDialogBuilder.setMessage(R.string.webview_finish_message);
            alertDialogBuilder.setNeutralButton(R.string.okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    logout();
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // cancel operation
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            // don't care
        }
        SdeCmnLogTrace.d(TAG, "showFinishMessage#OUT");
    }

    /**
     * Show app end dialog
     */
    public void showAppEndMessage() {
        // Offers only an OK button, which calls logout, and cannot be cancelled otherwise.
        // Exceptions while showing it are swallowed.
        SdeCmnLogTrace.d(TAG, "showAppEndMessage#IN");
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.conf);
            alertDialogBuilder.setMessage(R.string.webview_append_message);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setNeutralButton(R.string.okay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    logout();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            // don't care
        }
        SdeCmnLogTrace.d(TAG, "showAppEndMessage#OUT");
    }

    /**
     * Start the force logout screen and finish this Activity
     * @param title : title of descritpion
     * @param message : message of description
     */
    public void showAppForceEndMessage(String title, String message) {
        SdeCmnLogTrace.d(TAG, "showAppForceEndMessage#IN title = " + title + ", messgae = " + message);

        // Starts SdeCntlForceLogoutActivity in a new task with reason_'s string resource id under
        // "REASON", then finishes this activity. reason_ must be non-null here; the receiver sets
        // it before this path runs.
        Intent intent = new Intent(this, SdeCntlForceLogoutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("REASON", reason_.toStringResId());
        this.startActivity(intent);
        logout();

        SdeCmnLogTrace.d(TAG, "showAppForceEndMessage#OUT");
    }

    /**
     * Stop the screen capture observer and finish this Activity
     */
    public void logout(){
        // Reads mSecurityProfileParser without a null check, so initializeSecurityProfile must
        // have run. Stops the screen capture observer when the profile value is 1 and an observer
        // exists, then finishes the activity.
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(),
                "mSecurityProfileParser.getScreen_capture_observer() = " + mSecurityProfileParser.getScreen_capture_observer()
                + " mScreenCapture = " + mScreenCapture);
        if (mSecurityProfileParser.getScreen_capture_observer() == 1 && mScreenCapture != null) {
            // Stop ScreenCaptureObserver
            mScreenCapture.stopWatching();
            SdeCmnLogTrace.d(new Throwable().getStackTrace());
        }
        finish();
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    /**
     * Called when starting startActivityForResult()
     * Keep keepRunning = false, and restore it in onResume
     * after the result has been received
     * 
     * @param intent
     * @param requestCode
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // In Cordova mode it remembers the current keepRunning and forces it to false, so the
        // widgets are paused and resumed with false while the other activity is in front. onResume
        // restores the saved value.
        if (SdeUiUtility.isCordovaPlugin()) {
            // activityResultKeepRunning holds the last value of our Model
            activityResultKeepRunning = this.keepRunning;
    
            // Hack to keep webview paused
            this.keepRunning = false;
        }

        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Called when the activity receives a new intent
     **/
    @Override
    protected void onNewIntent(Intent intent) {
        // Each widget's Cordova web view receives the intent through its onNewIntent(Intent) in
        // Cordova mode.
        super.onNewIntent(intent);

        // SMT
        if (SdeUiUtility.isCordovaPlugin()) {
            for (SdeUiWidgetWebView widget : mWidgetManager.getWidgetList()) {
                handleNewIntent(widget, intent);
            }
        }
    }

    /**
     * Same reflective route through getCordovaWebView; a failure is logged only.
     */
    private void handleNewIntent(SdeUiWidgetWebView widget, Intent intent) {
        try {
            Method mtdGetWebView = widget.getClass().getMethod(METHOD_GET_CORDOVAWEBVIEW);
            Object objWebView = mtdGetWebView.invoke(widget);
            Method mtdOnNewIntent = objWebView.getClass().getMethod(METHOD_ONNEWINTENT, Intent.class);
            mtdOnNewIntent.invoke(objWebView, intent);
        } catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "handleNewIntent# Exception", e);
        }
    }

    @Override
    protected void onStart() {
        // On the first start the widget list may still be empty, so the forwarding only reaches
        // widgets that are already registered.
        super.onStart();
        // SMT
        if (SdeUiUtility.isCordovaPlugin()) {
            for (SdeUiWidgetWebView widget : mWidgetManager.getWidgetList()) {
                handleStart(widget);
            }
        }
    }

    public void handleStart(SdeUiWidgetWebView widget) {
        try {
            Method mtdGetWebView = widget.getClass().getMethod(METHOD_GET_CORDOVAWEBVIEW);
            Object objWebView = mtdGetWebView.invoke(widget);
            Method mtdHandleStart = objWebView.getClass().getMethod(METHOD_HANDLESTART);
            mtdHandleStart.invoke(objWebView);
        } catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "handleStart# Exception", e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each widget's Cordova interface writes its state into the bundle, then the
        // activity-result request code map is added. All of this happens before super saves the
        // rest.
        if (SdeUiUtility.isCordovaPlugin()) {
            for (SdeUiWidgetWebView widget : mWidgetManager.getWidgetList()) {
                handleSaveInstanceState(widget, outState);
            }
            // RequestCode list for ActivityResult process;
            putRequestCodeList(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Calls onSaveInstanceState(Bundle) on the widget's Cordova interface; failures are logged
     * only.
     */
    private void handleSaveInstanceState(SdeUiWidgetWebView widget, Bundle outState) {
        try {
            Method mtdGetCordovaInterace = widget.getClass().getMethod(METHOD_GET_CORDOVAINTERFACE);
            Object objCordovaInterace = mtdGetCordovaInterace.invoke(widget);
            Method mtdOnSaveInstanceState = objCordovaInterace.getClass().getMethod(METHOD_ONSAVEINSTANCESTATE, Bundle.class);
            mtdOnSaveInstanceState.invoke(objCordovaInterace, outState);
        } catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "handleSaveInstanceState# Exception", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // SMT
        if (SdeUiUtility.isCordovaPlugin()) {
            // Uses the separate permission map, keyed by request code. The entry is removed on
            // lookup, so a second result for the same code is not routed.
            String tag = handleRequestCodeListForPermissions("get", requestCode, null);
            if (tag != null) {
                // Delete for performance degradation prevention
                handleRequestCodeListForPermissions("remove", requestCode, null);

                SdeUiWidgetWebView widget = mWidgetManager.getWidget(tag);
                if (widget == null) {
                    // When the stored name matches no registered widget, each widget's view tag is
                    // compared with it as a String instead.
                    for (SdeUiWidgetWebView aWidget : mWidgetManager.getWidgetList()) {
                        if (((String) aWidget.getTag()).equals(tag)) {
                            widget = aWidget;
                            break;
                        }
                    }
                }

                if (widget != null) {
                    // Results notification
                    handleRequestPermissionsResult(widget, requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * Calls onRequestPermissionResult(int, String[], int[]) on the widget's Cordova interface; a
     * failure is logged only.
     */
    private void handleRequestPermissionsResult(SdeUiWidgetWebView widget, int requestCode, String[] permissions, int[] grantResults) {
        try {
            Method mtdGetCordovaInterace = widget.getClass().getMethod(METHOD_GET_CORDOVAINTERFACE);
            Object objCordovaInterace = mtdGetCordovaInterace.invoke(widget);
            Method mtdHandleRequestPermissionsResult = objCordovaInterace.getClass()
                    .getMethod(METHOD_ONREQUESTPERMISSIONRESULT, int.class, String[].class, int[].class);
            mtdHandleRequestPermissionsResult.invoke(objCordovaInterace, requestCode, permissions, grantResults);
        } catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "handleRequestPermissionsResult# Exception", e);
        }
    }

    /**
     * set data of RequestCodeList for ActivityResult process;
     * @param outState :Bundle to be stored
     */
    private void putRequestCodeList(Bundle outState) {
        // Writes keys and values into two lists in the same iteration order, so index i of one
        // pairs with index i of the other. An empty map writes nothing.
        if (outState != null) {
            ArrayList<Integer> keyList = new ArrayList<Integer>();
            ArrayList<String> valueList = new ArrayList<String>();

            Set<Entry<Integer, String>> keySet = mRequestCodeList.entrySet();
            Iterator<Entry<Integer, String>> entry = keySet.iterator();

            while (entry.hasNext()) {
                Map.Entry<Integer, String> o = entry.next();
                keyList.add(o.getKey()); // RequestCode
                valueList.add(o.getValue()); // Wiget TAG
            }

            // Save RequestCode list to Bundle
            if (keyList.size() > 0) {
                outState.putIntegerArrayList("RequestCodeListKeyList", keyList);
                outState.putStringArrayList("RequestCodeListValueList", valueList);
            }
        }
    }

    /**
     * get data of RequestCodeList for ActivityResult process;
     * @param savedInstanceState :Saved state data
     */
    private void getRequestCodeList(Bundle savedInstanceState) {
        // Rebuilds the map by pairing the two saved lists by index. When nothing was saved the
        // lists are null, and the resulting exception is caught and logged, which leaves the map
        // empty.
        if (savedInstanceState != null) {
            ArrayList<Integer> keyList = savedInstanceState.getIntegerArrayList("RequestCodeListKeyList");
            ArrayList<String> valueList = savedInstanceState.getStringArrayList("RequestCodeListValueList");

            // Save RequestCode list from Bundle
            int i = 0;
            try {
                for (i = 0; i < keyList.size(); i++) {
                    mRequestCodeList.put(keyList.get(i), valueList.get(i));
                }
            } catch (Exception e) {
                SdeCmnLogTrace.e(TAG, "handleRequestPermissionsResult# Exception", e);
            }
        }
    }

    /**
     * protect put/get data of mRequestCodeList from asynchronous method
     * @param mode :mode("put", "get", "remove" or "clear")
     * @param key :key
     * @param value :value
     * @return get value
     */
    public String handleRequestCodeList(String mode, int key, String value) {
        // Synchronizes on the activity instance, so widget code on other threads can "put" while
        // the main thread does "get" and "remove". Only "get" returns a value; any other mode
        // returns null, and an unknown mode changes nothing. "clear" also nulls the map, so later
        // calls on this instance throw.
        synchronized (this) {
            String ret = null;
            if ("put".equals(mode)) {
                this.mRequestCodeList.put(key, value);
            } else if ("get".equals(mode)) {
                ret = this.mRequestCodeList.get(key);
            } else if ("remove".equals(mode)) {
                this.mRequestCodeList.remove(Integer.valueOf(key));
            } else if ("clear".equals(mode)) {
                this.mRequestCodeList.clear();
                this.mRequestCodeList = null;
            }
            return ret;
        }
    }

    /**
     * protect put/get data of mPermissionsRequestCodeList for Manifest.permission
     * @param mode :mode("put", "get", "remove" or "clear")
     * @param key :key
     * @param value :value
     * @return get value
     */
    public String handleRequestCodeListForPermissions(String mode, int key, String value) {
        // Same modes and return rules as handleRequestCodeList, applied to the permission map.
        // Both methods share the same lock, so their calls never run at the same time.
        synchronized (this) {
            String ret = null;
            if ("put".equals(mode)) {
                this.mPermissionsRequestCodeList.put(key, value);
            } else if ("get".equals(mode)) {
                ret = this.mPermissionsRequestCodeList.get(key);
            } else if ("remove".equals(mode)) {
                this.mPermissionsRequestCodeList.remove(Integer.valueOf(key));
            } else if ("clear".equals(mode)) {
                this.mPermissionsRequestCodeList.clear();
                this.mPermissionsRequestCodeList = null;
            }
            return ret;
        }
    }

    /**
     * Looks up loadUrlIntoView(String, boolean) on whatever object is passed and invokes it. Any
     * failure is logged only.
     */
    public void loadUrlIntoView(Object objWebView ,String aUrl, boolean clearHistory) {
        try {
            Method mtdLoadUrlIntoView = objWebView.getClass().getMethod(
                    "loadUrlIntoView", String.class, boolean.class);
            mtdLoadUrlIntoView.invoke(objWebView, aUrl, true);
        } catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "loadUrlIntoView# Exception", e);
        }
    }

    /**
     * Looks up postUrlIntoView(String, boolean, byte[]) on the passed object and invokes it with
     * the post data. Any failure is logged only.
     */
    public void postUrlIntoView(Object objWebView ,String aUrl, boolean flag, byte[] postData) {
        try {
            Method mtdPostUrlIntoView = objWebView.getClass().getMethod(
                    "postUrlIntoView", String.class, boolean.class, byte[].class);
            mtdPostUrlIntoView.invoke(objWebView, aUrl, true, postData);
        } catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "loadUrlIntoView# Exception", e);
        }
    }

}
