/*
 * Runs the browser's main screen. onCreate starts the observe service, decides home-app mode and
 * resets the offline and data stores. It then loads the log configuration and security profile,
 * saves the block-process settings, and sends any setup failure to an end screen or to finish. The
 * inherited security profile parser then decides which toolbar and side-menu entries exist, how
 * the address bar behaves, the tab limit and whether caches are cleared on destroy. Each tab is an
 * SdeUiWidgetWebView registered in the inherited widget manager, and mWidgetWebView names the one
 * on screen, so the add, close and display methods update it together with the layout and the tab
 * counter. Web page permission requests are mapped to Android permissions, parked in
 * mPendingRequests under increasing request codes and answered in onRequestPermissionsResult,
 * while the tab, bookmark, contents and biometric child screens report back through
 * onActivityResult.
 */
package com.zenlabex.jp.sbrowser4android.control;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.PermissionRequest;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.comm.SdeCommServer;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnBarcodeReaderParser;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnErrorManager;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLaunchMonitor;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogOperation;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogParser;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnProxySettings;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnTimeOutParser;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnUiSdeConfigParser;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnWhiteList;
import com.zenlabex.jp.sbrowser4android.data.SdeDataApplication;
import com.zenlabex.jp.sbrowser4android.data.SdeDataManager;
import com.zenlabex.jp.sbrowser4android.mdm.SdeMDMAgent;
import com.zenlabex.jp.sbrowser4android.mdm.SdeMDMAuth;
import com.zenlabex.jp.sbrowser4android.mdm.SdeMDMFile;
import com.zenlabex.jp.sbrowser4android.offline.SdeOfflineModeRetention;
import com.zenlabex.jp.sbrowser4android.offline.SdeOfflineParser;
import com.zenlabex.jp.sbrowser4android.pub.comm.SdeCommSettingPub;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlDlFileListActivityPub;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlSecureSketchActivityPub;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTabActivityPub;
import com.zenlabex.jp.sbrowser4android.pub.ui.SdeUiCordovaViewControllerPub;
import com.zenlabex.jp.sbrowser4android.receiver.LocationReceiver;
import com.zenlabex.jp.sbrowser4android.receiver.SdeReceiverManager;
import com.zenlabex.jp.sbrowser4android.service.SdeObserveService;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiNowLoading;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiSharedData;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiUtility;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiVarSpec;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiViewManager;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;
import com.zenlabex.jp.sbrowser4android.ui.parts.SdeUiCustomEditText;
import com.zenlabex.jp.sbrowser4android.ui.parts.SdeUiDownloadFileView;
import com.zenlabex.jp.sbrowser4android.ui.screen.SdeUiScreenController;
import com.zenlabex.jp.sde4sd.commons.database.sqlcipher.SdeExecSqlBiometricPromptActivity;

import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The four listener interfaces are met by methods at the end of the class: onClick tells the fixed
 * toolbar buttons apart by comparing the clicked view with the button fields, while the editor,
 * focus and touch methods do nothing and return false. The address bar gets its own anonymous
 * listeners in initUrlEditText.
 */
public class SdeCntlTopActivity extends SdeCntlActivity
    implements OnFocusChangeListener, OnTouchListener, OnEditorActionListener, OnClickListener {

	// Tag for debug
	private final String TAG = this.getClass().getSimpleName();

	// -----------------------------------------------------------------------------------------
	// Public Class Field
	// -----------------------------------------------------------------------------------------

	// --------------------------------------------------
	// Variable field
	// --------------------------------------------------
	// Dialog to add bookmark
	private AlertDialog mAddBookmarkDialog = null;
	// URL String EditText
	public SdeUiCustomEditText mUriText;
	// Tab count view
	public TextView mTabCountView;
	// Address bar layout
	public SdeUiCustomEditText mAddressBarLayout;
	// Progress bar
	public ProgressBar mProgressBar;
	// Toolbar layout
	public LinearLayout mToolBarLayout;
    // Menu button to display menu bar
	public ImageView mImageBtnMenu;
    // Button to display previous page
    public ImageView mImageBtnBack;
    // Button to display next page
    public ImageView mImageBtnNext;
    // Button to refresh page
    public ImageView mImageBtnReload;
    // Button to delete addressbar text
    public ImageView mImageBtnDeleteUrl;
    // Button to cancel page refresh
    public ImageView mImageBtnCancelLoad;
    // Tab button
    public ImageView mImageBtnTab;
    // Controle layout
    public LinearLayout mVariableMenuLayout;
    // Main layout
    public LinearLayout mMainLayout;
    // Main toolbar layout
    public FrameLayout mMainToolBarLayout;
    // button UI in toolbar
    public ImageView mImageBtnAddFavorite;
    public ImageView mImageBtnHome;
    public ImageView mImageBtnOpenTab;
    public ImageView mImageBtnFavorite;
    /**
     * Drawer that holds the side menu. dispSideBarMenu opens it from the right, and createSideMenu
     * locks it closed when the navigation menu flag is 0, which stops swipes but still lets the
     * code open it.
     */
    public DrawerLayout mDrawer;
    /**
     * Container inflated from R.layout.widget. initializeWidgetBase replaces it for every new tab,
     * and dispTabWidget reuses whichever instance was inflated last as the holder of the displayed
     * WebView.
     */
    public RelativeLayout mWidgetLayout;
    /**
     * Tab currently on screen. It is null until the first tab is created;
     * refreshDispStatusToolBar, onResume and onPause check for null, while most menu and button
     * handlers assume it is set.
     */
    public SdeUiWidgetWebView mWidgetWebView;
    /**
     * Side menu list backed by an SdeCntlMenuAdapter built in createSideMenu; updateTabCountView
     * rewrites the label of its tab-list entry and sets the adapter again so the new count is
     * drawn.
     */
    public ListView mMenuListView;
    // SideBar DataList 
    public List<String> mSideBarDataList = new ArrayList<String>();
	// Input method manager
    private InputMethodManager mImm = null;
    // The list of authentication information to be passed at the time of Basic authentication
    private List<BasicAuthInfo> mAuthList = new ArrayList<BasicAuthInfo>();
    /**
     * Set in onCreate. When true, the logout entry is left out of the menus, and deleting the last
     * tab or pressing back on the last page shows no finish message.
     */
    public boolean isHomeApp = false;
    // Menu list
    private List<SdeCntlMenuInfo> mMenuList = null;

    // -----------------------------------------------------------------------------------------
    // Private Class Field
    // -----------------------------------------------------------------------------------------
    // Permission request codes
    public static final int REQUEST_POST_NOTIFICATIONS = 302;
    /**
     * Request code for the storage permission asked in onCreate. onRequestPermissionsResult checks
     * this code first; any other code, including REQUEST_POST_NOTIFICATIONS, is looked up in
     * mPendingRequests, and when no request is parked under it the method returns without action.
     */
    public static final int REQUEST_STORAGE = 301;
    // removing flag
    public static boolean isRemoving = false;
	// Menu No.
	private static final int MENU_ADD_TAB         = 0;
	/**
	 * Menu numbers are stored in SdeCntlMenuInfo, set as view tags on toolbar items, used as
	 * string keys when menus are split, and dispatched by doMenu, so each must stay distinct.
	 */
	private static final int MENU_CHG_TAB         = 1;
	private static final int MENU_GO_HOME         = 2;
	private static final int MENU_ADD_BOOKMARK    = 3;
	private static final int MENU_GO_BOOKMARK     = 4;
	private static final int MENU_DEL_TAB         = 5;
	private static final int MENU_LOGOUT          = 6;
	private static final int MENU_FILE_LIST       = 7;
    private static final int MENU_APP_INFO        = 8;
	private static final int MENU_GO_CONTENTSLIST = 9;
	private static final int MENU_SECURE_SKETCH   = 10;

	/**
	 * Milliseconds for the slide-in of a new tab and the slide-out of a closed one; closeTabWidget
	 * removes the tab only when the slide-out ends.
	 */
	private static final int ANIMATION_DURATION = 300;

    /**
     * View IDs that setViewID gives to toolbar ImageViews by menu number; the tab-change item gets
     * ID_CHG_TAB directly in createToolbarMenu.
     */
    private static final int ID_ADD_TAB = 11111111;
    private static final int ID_CHG_TAB = 22222222;
    private static final int ID_GO_HOME = 33333333;
    private static final int ID_ADD_BOOKMARK = 44444444;
    private static final int ID_GO_BOOKMARK = 55555555;
    private static final int ID_DEL_TAB = 66666666;
    private static final int ID_LOGOUT = 77777777;
    private static final int ID_FILE_LIST = 88888888;
    private static final int ID_APP_INFO = 88888888;
    private static final int ID_GO_CONTENTSLIST = 99999999;
    private static final int ID_SECURE_SKETCH = 1111111102;

    /** Location update settings */
    private static final int LOCATION_MIN_DISTANCE = 0;
    /**
     * GPS update settings passed to requestLocationUpdates in onResume: at most one update per
     * 20000 ms, with no minimum distance. onPause removes the updates again.
     */
    private static final int LOCATION_MIN_TIME = 20000;

    /** JS to close Web Widget */
    public static final String JS_WINDOW_CLOSE = "javascript:window.close();";

    /**
     * Static holder of the app information dialog. showAppInfo returns early while it is showing,
     * so repeated taps never stack a second copy, and the credits button cancels it.
     */
    private static AlertDialog alertDialog = null;

    /** Location manager and receiver */
    private static LocationManager mLocationManager;
    /**
     * Static location objects. onResume and onPause use them only when mLocationManager is
     * non-null, and the receiver is passed both when updates are requested and when they are
     * removed.
     */
    private static LocationReceiver mLocationReceiver;

    /** Offset added to the index of preset bookmarks */
    private static final int DEFAULT_BOOKMARK_NUM = 10000;

    /** The class to use Cordova */
    private SdeUiCordovaViewControllerPub cordovaViewController = null;

    /**
     * Marker value in sPermissions for web resources that need no Android permission; canGrant
     * returns true for them as soon as it meets the marker.
     */
    private static final String NO_ANDROID_PERMISSION = "NO_ANDROID_PERMISSION";

    /** Resource key for geolocation */
    public static final String RESOURCE_GEO = "RESOURCE_GEO";

    /** Resource key for file URL */
    public static final String RESOURCE_FILE_URL = "RESOURCE_FILE_URL";

    /** Table of Request resource and Android permission */
    private static final HashMap<String, String> sPermissions = new HashMap<String, String>();

    static {
        // Maps each web resource key to the Android permission that must be held before it is
        // granted. canGrant and requestPermissionsForPage expect every resource they see to be
        // listed both here and in mCheckPermissions; an unlisted resource makes the Boolean lookup
        // in canGrant return null and throw on unboxing.
        sPermissions.put(RESOURCE_GEO, Manifest.permission.ACCESS_FINE_LOCATION);
        sPermissions.put(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID,
                         NO_ANDROID_PERMISSION);
        sPermissions.put(PermissionRequest.RESOURCE_VIDEO_CAPTURE,
                         Manifest.permission.CAMERA);
        sPermissions.put(PermissionRequest.RESOURCE_AUDIO_CAPTURE,
                         Manifest.permission.RECORD_AUDIO);
        sPermissions.put(PermissionRequest.RESOURCE_MIDI_SYSEX,
                         NO_ANDROID_PERMISSION);
        sPermissions.put(RESOURCE_FILE_URL,
                         Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Static record of which resources have already been checked once in this process. All entries
     * start false, and canGrant switches an entry to true the first time that resource is checked.
     */
    private static HashMap<String, Boolean> mCheckPermissions = new HashMap<String, Boolean>();

    static {
        mCheckPermissions.put(RESOURCE_GEO, false);
        mCheckPermissions.put(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID, false);
        mCheckPermissions.put(PermissionRequest.RESOURCE_VIDEO_CAPTURE, false);
        mCheckPermissions.put(PermissionRequest.RESOURCE_AUDIO_CAPTURE, false);
        mCheckPermissions.put(PermissionRequest.RESOURCE_MIDI_SYSEX, false);
        mCheckPermissions.put(RESOURCE_FILE_URL, false);
    }

    /** Next request code to use Android permission */
    private static int mNextRequestKey = 0;

    /** Pending permission requests from web contents */
    public SparseArray<PermissionRequest> mPendingRequests = new SparseArray<>();

	// -----------------------------------------------------------------------------------------
	// Public Method
	// -----------------------------------------------------------------------------------------
	/**
	 * Creates the activity
	 *
	 * @param savedInstanceState Data at the time of application destruction
	 *
	 * @note parse config.xml.
	 * @note Configuration of each screen and Init each control.
	 * @note Initialization of application
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The parent setup runs first; initialize() then prepares this screen before the data,
		// offline and retention stores are reset.
		super.onCreate(savedInstanceState);

        // Here process observation processing to start SdeObserveService
        SdeObserveService.launchObserveService();

        // Determine whether the application runs as a home application
        String w_pName = getPackageName();
        // Home mode defaults to true. When the package has a launch intent, the app counts as a
        // home app only if that intent lacks CATEGORY_LAUNCHER; with no launch intent at all it
        // stays true.
        isHomeApp = true;
        if (null != getBaseContext().getPackageManager().getLaunchIntentForPackage(w_pName)) {
            isHomeApp = !getBaseContext().getPackageManager().getLaunchIntentForPackage(w_pName).getCategories().contains(Intent.CATEGORY_LAUNCHER);
        }
		
        // Various initialization processing is performed.
		initialize();

		// Varios class initiallize for SMT
		//     The data initialize that is used by own application
        SdeDataManager.deleteAllData();
		//     The initialize of SdeOfflineParser
		SdeOfflineParser.clearData();
		//     The initialize of SdeOfflineModeRetention
		SdeOfflineModeRetention.init();

        // Reset before the profile is read, so the check after the preferences are saved shows the
        // progress dialog only when something run in between sets the flag again.
        SdeUiNowLoading.isLoadingPageShow = false;
        //  Set the communication setting delegate
        SdeCommServer.setSettingDelegate(new SdeCommSettingPub());
        //  Cordova view configuration file load process
        SdeUiCordovaViewControllerPub.loadConfig(this);
		// Every step that can fail sits in this block. An XmlPullParserException goes to the end
		// activity with its message, a ZipException shows the security-profile error toast, and
		// any other exception shows the unexpected-error toast. Each branch nulls the profile
		// parser and returns, so the permission checks below never run after a failure.
		try {
			//  Application log output settings
			if (!SdeCmnLogParser.parseConfig(getApplicationContext())) {
				// A false return from the log config parser is turned into an
				// XmlPullParserException, so it takes the end-activity branch below with the
				// config-open error text.
				Log.e(TAG, "Config.xml err");
				throw new XmlPullParserException(getString(R.string.error_msg_fail_config_open));
			}
			//  Set the file output log out or not
			SdeCmnLogTrace.setFileOutput(this);
			SdeCmnLogTrace.d(new Throwable().getStackTrace());
			
			//  Initialization process of SECURITY PROFILE
			initializeSecurityProfile();
			
			// Set the update flag of SdeObserveService
			SdeObserveService.setUpdateFlag();

			// save the block process list
			SharedPreferences settings = getSharedPreferences("blockList", Context.MODE_PRIVATE);
			// The first-launch flag is read before it is overwritten with 1 below, so the
			// notification permission request at the end of onCreate happens only when nothing was
			// stored yet.
			isFirst = settings.getInt("isFirst", 0);
			SharedPreferences.Editor editor =  settings.edit();
			// The profile's block list and flags are written to the "blockList" preferences as a
			// set and booleans, where a profile value of 1 becomes true. commit writes them
			// synchronously before startup goes on.
			editor.putStringSet("blockList", new HashSet<String>(mSecurityProfileParser.getBlockProcessList()));
			editor.putBoolean("blockEnable", mSecurityProfileParser.getBlockProcessSetting() == 1);
			editor.putBoolean("copyPasteDisable", mSecurityProfileParser.getCopyPaste() == 1);
			editor.putInt("screenCaptureObserver", mSecurityProfileParser.getScreen_capture_observer());
			editor.putInt("isFirst", 1);
			editor.commit();
			//　Show loading page until to initialize is completed　
			if (SdeUiNowLoading.isLoadingPageShow) {
				createProgressDialog();
				SdeCmnLogTrace.d(new Throwable().getStackTrace());
			}

			// Config data arrives asynchronously; mConfigRunnable runs when it is ready and parses
			// only if the screen controller's ready flag is set.
			SdeDataManager.getDataSetAsync("sde_smt_sdk_config", mConfigRunnable);

			//Register for MDM File Management
			SdeMDMFile.setSdeCntlActivity(this);
			// Create the MDM agent named by the settings class; on failure both agents stay null
			try {
				// The agent's class name comes from a reflective call on SdeUiVarSpec, and the one
				// instance is shared by SdeMDMAuth and SdeMDMFile. Any exception is logged as a
				// warning and startup continues.
				SdeMDMAgent agent = (SdeMDMAgent) Class.forName((String) SdeUiUtility.doReflection(
						SdeUiVarSpec.CLASS_NAME, SdeUiVarSpec.METHOD_GET_MDM_AGENT)).newInstance();
				SdeMDMAuth.sdeMDMAgent = agent;
				SdeMDMFile.sdeMDMAgent = agent;
			} catch (Exception e) {
				SdeCmnLogTrace.w(TAG, "onCreate# MDM agent not created", e);
			}
	
			//  Operation log output for BusinessLog
	   		SdeCmnLogOperation.outputOperation(this, "Application Start", "-", "user");

			SdeCmnLogTrace.i(TAG, "Initialize Completed");
			SdeCmnLogTrace.d(new Throwable().getStackTrace());
			
		} catch (XmlPullParserException e) {
			SdeCmnLogTrace.e(new Throwable().getStackTrace(), e.getMessage());

			// Application abend
			reason_ = SdeCmnLaunchMonitor.DisableLaunchReason.MSG_REASON_OTHER;
			mSecurityProfileParser =  null;
			Intent intent = new Intent(this, SdeCntlEndActivity.class);
			// NEW_TASK lets the end screen start as its own task while this activity finishes
			// right after.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("ERROR_MSG", e.getMessage());
			startActivity(intent);
			finish();
			SdeCmnLogTrace.d(new Throwable().getStackTrace());
			return;
		} catch (ZipException e) {
			SdeCmnLogTrace.e(new Throwable().getStackTrace(), e.getMessage());

			// Application abend
			mSecurityProfileParser =  null;
			Toast.makeText(this, R.string.error_msg_fail_security_profile_open, Toast.LENGTH_LONG).show();
			finish();
			SdeCmnLogTrace.d(new Throwable().getStackTrace());
			return;
		} catch (Exception e) {
			SdeCmnLogTrace.e(new Throwable().getStackTrace(), e.getMessage());
			// Application abend
			mSecurityProfileParser =  null;
			SdeCmnLogTrace.e(TAG, "onCreate# Exception", e);
			Toast.makeText(this, R.string.error_msg_unexpected, Toast.LENGTH_LONG).show();
			finish();
			SdeCmnLogTrace.d(new Throwable().getStackTrace());
			return;
		}

		// Check the read/write permission of external storage to output/download the log.
		if ((Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) && Build.VERSION.SDK_INT <= 28) {
			// Check whether external storage permission is present or absent
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// Missing storage permission is recorded for the log tracer even when no request
				// follows; the request itself is made only when log output is on or the screen
				// capture observer setting is 1. This applies on API 23 through 28 only.
				SdeCmnLogTrace.setNotHaveStoragePermission(true);
				// When log output log=ON and screen capture security policy=Yes, authority confirmation is done.
				if (SdeCmnLogTrace.isOutPut() || mSecurityProfileParser.getScreen_capture_observer() == 1) {
					// The answer arrives in onRequestPermissionsResult under REQUEST_STORAGE.
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
				}
			}
		}

        // Notification permission is asked only on API 33 and above and only on the first launch,
        // because isFirst holds the value stored before onCreate wrote 1.
        if (isFirst == 0 &&
            Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {
            // Request the notification permission on the first launch
            if (ContextCompat.checkSelfPermission(this,
                                                  Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_POST_NOTIFICATIONS);
            }
        }

		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}

    /**
     * Holds the stored first-launch flag; it stays 0 until onCreate reads the "blockList"
     * preferences.
     */
    private int isFirst = 0;

	@Override
	public void  onResume()  {

		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

		super.onResume();

		//  App Launch check
		SdeCmnLaunchMonitor launchMonitor = new SdeCmnLaunchMonitor(this);
		// The launch monitor checks the USB debug setting and the essential process name from the
		// profile. When launching is not allowed, the message joins the reason text with the
		// not-launch text, the reason is stored, the force-end message is shown and the rest of
		// onResume is skipped.
		if (!launchMonitor.isEnableLaunch(getmSecurityProfileParser().getUsb_debug_mode(), getmSecurityProfileParser().getEssential_process_name())) {
			StringBuffer launchMsg = new StringBuffer();
			launchMsg.append(getResources().getString(launchMonitor.getDisableLaunchReason().toStringResId()));
			launchMsg.append(getResources().getString(R.string.msg_notlaunch));

			reason_ = launchMonitor.getDisableLaunchReason();
			showAppForceEndMessage(
					getResources().getString(R.string.error),
					launchMsg.toString()
					);
			return;
		}

        //  If in web blocker mode, start to check the setting of resent Activity
		if (getmSecurityProfileParser().getBlockProcessSetting() == 1) {
			// In web blocker mode with a non-empty block list on API 24 and above, every resume
			// checks usage access again and reopens the settings screen while it is still not
			// allowed.
			if (getmSecurityProfileParser().getBlockProcessList().size() != 0) {
				if (Build.VERSION.SDK_INT >= 24) {

					// It is execute approval request if it is Android 7.0 or more.
                    launchSettingResent();
				}
			}
		}
        // Start location updates if the location permission is granted
        if (mLocationManager != null &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Resumes GPS updates only when fine location is granted; onPause removes them, so
            // updates run only while the screen is in front.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_MIN_TIME, LOCATION_MIN_DISTANCE, mLocationReceiver);
        }

		// Resume the current WebView on the next message loop
		Handler handler = new Handler();
		// The WebView resume is posted to the main-thread message queue, so it runs after onResume
		// returns. The proxy is applied before the WebView and its timers resume.
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (mWidgetWebView != null) {
						//  Proxy setting
						SdeCmnProxySettings.setProxy(SdeCntlTopActivity.this, mWidgetWebView);
						//  Resume WebView
						mWidgetWebView.onResume();
						mWidgetWebView.resumeTimers();
					}
				} catch (Exception e) {
					SdeCmnLogTrace.d(new Throwable().getStackTrace(), "exception = " + e.getMessage());
					SdeCmnLogTrace.e(TAG, "run# Exception", e);
				}
			}
		});

		// Display to the valid WebWidget
	    refreshDispStatusToolBar();
		// Display of the number of tabs
		updateTabCountView(getTabCount());

		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}

	/**
	 * Checks whether the requested resource can be granted without asking the user.
	 * Each resource is checked against the Android permission only once;
	 * later calls for the same resource return true.
	 */
	private boolean canGrant(String resource) {
        // The stored Boolean is unboxed, so the resource must be listed in mCheckPermissions. Once
        // a resource has been checked, every later call returns true at once. For example, a first
        // call for video capture with the camera permission denied marks it checked and returns
        // false, and a second call returns true without asking Android.
        boolean result = mCheckPermissions.get(resource);
        if (result) return true;
        // Mark the resource as checked
        mCheckPermissions.put(resource, true);
        // The resource is marked as checked before the lookup, so even a resource that turns out
        // to need a permission is not checked again.
        String permission = sPermissions.get(resource);
        if (permission.equals(NO_ANDROID_PERMISSION)) {
            return true;
        }
        switch (ContextCompat.checkSelfPermission(this, permission)) {
            case PackageManager.PERMISSION_GRANTED:
                return true;
            case PackageManager.PERMISSION_DENIED:
            default:
                return false;
        }
	}

    /**
     * Same as the two-argument form with enabled true: when no Android permission is missing,
     * every requested resource is granted.
     */
    public void requestPermissionsForPage(PermissionRequest request) {
        requestPermissionsForPage(request, true);
    }

    /**
     * enabled matters only when no Android permission is missing, and then it chooses between
     * granting all resources and denying the request. Otherwise a confirmation dialog lists the
     * missing resources, and the request is answered either by the negative button or later in
     * onRequestPermissionsResult.
     */
    public void requestPermissionsForPage(final PermissionRequest request,
                                          final boolean enabled) {
        final List<String> androidPermissionsNeeded = new ArrayList<>();

        final List<String> needPermissionsMessage = new ArrayList<>();
        final HashMap<String, String> requestKeys = new HashMap<>();
        requestKeys.put(RESOURCE_GEO,
                        getContext().getResources().getString(R.string.resource_name_geo));
        requestKeys.put(RESOURCE_FILE_URL,
                        getContext().getResources().getString(R.string.resource_name_file_url));
        requestKeys.put(PermissionRequest.RESOURCE_AUDIO_CAPTURE,
                        getContext().getResources().getString(R.string.resource_name_audio_capture));
        requestKeys.put(PermissionRequest.RESOURCE_MIDI_SYSEX,
                        getContext().getResources().getString(R.string.resource_name_midi_sysex));
        requestKeys.put(PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID,
                        getContext().getResources().getString(R.string.resource_name_protected_media_id));
        requestKeys.put(PermissionRequest.RESOURCE_VIDEO_CAPTURE,
                        getContext().getResources().getString(R.string.resource_name_video_capture));
        // Each resource that canGrant cannot grant adds its localized name and its Android
        // permission. Because canGrant marks resources as checked, a resource is collected at most
        // once per process.
        for (String perm :  request.getResources()) {
            if (!canGrant(perm)) {
                needPermissionsMessage.add(requestKeys.get(perm));
                String needPermission = sPermissions.get(perm);
                androidPermissionsNeeded.add(needPermission);
            }
        }
        if (androidPermissionsNeeded.isEmpty()) {
            if (enabled) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
            return;
        }

        // The localized resource names are joined with the ideographic comma shown in the code and
        // placed into the dialog message.
        String message = TextUtils.join("、", needPermissionsMessage);

        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(false);
            dialog.setTitle(R.string.conf);
            dialog.setMessage(getString(R.string.permision_type_msg, message));

            dialog.setPositiveButton(R.string.okay,
                                     new DialogInterface.OnClickListener() {
                                         @Override
                                         public void onClick(DialogInterface dialog,
                                                             int which) {
                                             // Each confirmed request gets the next value of the
                                             // static counter, starting at 0, and is parked under
                                             // that code until onRequestPermissionsResult looks it
                                             // up.
                                             int requestKey = mNextRequestKey;
                                             mNextRequestKey++;
                                             mPendingRequests.append(requestKey, request);
                                             ActivityCompat.requestPermissions(SdeCntlTopActivity.this,
                                                                                             androidPermissionsNeeded.toArray(new String[0]), requestKey);
                                         }
                                     });
            dialog.setNegativeButton(R.string.cancel,
                                     new DialogInterface.OnClickListener() {
                                         @Override
                                         public void onClick(DialogInterface dialog,
                                                             int which) {
                                             // Cancel denies the page request straight away, and
                                             // Android is never asked.
                                             request.deny();
                                         }
                                     });
            AlertDialog alert = dialog.create();
            // Dialogを開く
            alert.show();
        } catch (Exception e) {
            // ignore
        }
    }

/**
 * Handler when processing permission check result after inquiring user
 * permission.
 */
@Override
public void onRequestPermissionsResult(final int requestCode,
                                       final String permissions[],
                                       final int[] grantResults) {
    SdeCmnLogTrace.d(TAG, "onRequestPermissionsResult#IN");
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only one permission is asked under this code, so grantResults[0] is its result.
    if (requestCode == REQUEST_STORAGE) {
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // If you do not have permission at the time of log output log = ON, output notification message
            if (SdeCmnLogTrace.isOutPut()) {
                Toast.makeText(this, R.string.permision_storage_msg_log, Toast.LENGTH_SHORT).show();
            }
            // Message output in case of absent permission in case of VIEW capture security policy = YES
            if (mSecurityProfileParser.getScreen_capture_observer() == 1) {
                Toast.makeText(this, R.string.permision_storage_msg_screencapture, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Start of activity to observe it because observation process is necessary in case of VIEW capture security policy=YES
            if (mSecurityProfileParser.getScreen_capture_observer() == 1) {
                // The screen capture observer is registered only when storage is granted and the
                // profile's observer setting is 1.
                SdeReceiverManager.RegistSdeCmnScreenCapture(this);
                SdeCmnLogTrace.d(new Throwable().getStackTrace());
            }

        }
    } else {
    // Other codes are looked up in the parked page requests. An unknown code returns here, and a
    // found request is removed before it is answered, so it is handled only once.
    final PermissionRequest request = mPendingRequests.get(requestCode);
    if (request == null) {
      return;
    }
    mPendingRequests.delete(requestCode);
    // The answer is posted twice, so grant or deny runs two message-loop turns later. Only
    // grantResults[0] decides, so when several permissions were asked, the first one's result
    // grants or denies every resource of the request.
    final Handler handler = new Handler();
    handler.post(new Runnable() {
      @Override
      public void run() {
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
              request.grant(request.getResources());
            } else {
              request.deny();
            }
          }
        });
      }
    });
    }
    SdeCmnLogTrace.d(TAG, "onRequestPermissionsResult#OUT");
}

	/**
	 * On API levels above 21 it reads the usage-stats app-op for this process uid and package, and
	 * opens the system usage access settings screen unless the mode is MODE_ALLOWED.
	 */
	private void launchSettingResent() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // Open the usage access settings if usage stats access is not allowed
            AppOpsManager appOps = (AppOpsManager) getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getApplicationContext().getPackageName());
            if (mode != AppOpsManager.MODE_ALLOWED) {
                
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
            }
        }
    }


	/**
	 * Undoes onResume: GPS updates stop, and the current WebView and the WebView timers are
	 * paused.
	 */
	@Override
	protected void onPause() {

		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

		super.onPause();
		
		 if(mLocationManager != null){
			 mLocationManager.removeUpdates(mLocationReceiver);
		 }

		// Pause the WebView
		if (mWidgetWebView != null) {
			mWidgetWebView.onPause();
			// pauseTimers pauses JavaScript timers and layout for every WebView in the process,
			// not only the current tab.
			mWidgetWebView.pauseTimers();
		}

		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}

	@Override
	public void onDestroy() {
		
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        // With the Cordova plugin, both request-code lists are cleared and every tab widget is
        // handed to handleDestroy before the activity state is set to 2.
        if (SdeUiUtility.isCordovaPlugin()) {
            handleRequestCodeList("clear", 0, null);
            handleRequestCodeListForPermissions("clear", 0, null);
            for (SdeUiWidgetWebView widget : mWidgetManager.getWidgetList()) {
                handleDestroy(widget);
            }
            activityState = 2;
        }

        // The profile can be null here because a failed onCreate nulls it before finishing. With
        // clear cache set to 1, cookies are removed and synced and every widget is deleted before
        // the parent destroy runs.
        if (getmSecurityProfileParser() != null) {
            if (getmSecurityProfileParser().getClearCache() == 1) {
                // If the Destory in clear cache, clear the cookie and the cache
                CookieManager cookieManager = CookieManager.getInstance();
                CookieSyncManager.createInstance(this);
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
                mWidgetManager.deleteAllWidget();

            }
        }

        super.onDestroy();

        // The downloaded files are deleted only after the parent destroy has run, and only under
        // the same clear-cache setting.
        if (getmSecurityProfileParser() != null) {
            if (getmSecurityProfileParser().getClearCache() == 1) {
                // If the Destory in clear cache, delete the downloaded files
                SdeUiDownloadFileView.deleteAllDownloadFile(this);
            }
        }

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}
	
	// -----------------------------------------------------------------------------------------
	// Private Method
	// -----------------------------------------------------------------------------------------
	
	public void refreshDispStatusToolBar() {

		// Brings the address bar and the back and next buttons in line with the current tab. The
		// rule "URL" shows the address, "NONE" hides the bar, and any other value, including
		// "TITLE", shows the page title. dispTabWidget and the focus listener fall back to the URL
		// instead, so an unknown rule value shows different text in those places.
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		//  AddressBar current URL display
    	if (mWidgetWebView == null) {
    		//  It is skipped at the time of startup e.g. change tabs.
    		return;
    	}
    	
    	if (mWidgetWebView.hasFocus() == false) {
    		//  Set the focus to the WebView which is being displayed
    		mWidgetWebView.requestFocus();
    	}

    	//  addressbar rule
        if (mSecurityProfileParser.getAddrbar_rule().equals("URL")) {
            //  Set the current display URL to addressbar
            mUriText.setText(mWidgetWebView.getUrl());
        }
        else if (mSecurityProfileParser.getAddrbar_rule().equals("NONE")) {
            //  Hidden addressbar
            mUriText.setVisibility(View.GONE);
        }
        else {
            //  Set the title of the current page to addressbar
            mUriText.setText(mWidgetWebView.getTitle());
        }
        
        // Control of valid / invalid BackButton
        if (mWidgetWebView.canGoBack()) {
        	// Back and next are enabled and get their selector icon only while the tab has history
        	// in that direction; otherwise they are disabled and show the disabled icon.
        	mImageBtnBack.setEnabled(true);
        	mImageBtnBack.setImageResource(R.drawable.backbtn_selector);
        }
        else {
        	mImageBtnBack.setEnabled(false);
        	mImageBtnBack.setImageResource(R.drawable.btn_prev_disable);
        }
        // Control of valid / invalid nextButton
        if (mWidgetWebView.canGoForward()) {
        	mImageBtnNext.setEnabled(true);
        	mImageBtnNext.setImageResource(R.drawable.nextbtn_selector);
        }
        else {
        	mImageBtnNext.setEnabled(false);
        	mImageBtnNext.setImageResource(R.drawable.btn_next_disable);
        }

		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
  }
	
	/**
	 * Opens the side drawer from the right edge; the drawer lock mode does not block this call.
	 */
	protected void dispSideBarMenu() {
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		// Show menu bar
		mDrawer.openDrawer(Gravity.RIGHT);
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}

	/**
	 * Rebuilds mMenuList from the profile's display flags, where 1 includes an entry, in the order
	 * shown, which is also the side menu order. On tablets the home and tab-list entries are
	 * marked for the toolbar (last constructor argument true), and every other entry on either
	 * device type goes to the side menu. Logout is added only outside home-app mode.
	 */
	protected void createMenu() {
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		// It is created menu
		mMenuList = new ArrayList<SdeCntlMenuInfo>();
		
		//  There are the following menu depending on the terminal.
		if (isTablet()) {
			
			//Return to home button
			if (mSecurityProfileParser.getDispfHomeBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_GO_HOME, R.drawable.homebtn_selector, getString(R.string.menu_home), true));
			}
			//Add tab button
			if (mSecurityProfileParser.getDispfNewTabBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_ADD_TAB, R.drawable.plusbtn_selector, getString(R.string.menu_add_tab), false));
			}
			
			//Delete tab button
			if (mSecurityProfileParser.getDispfCloseTabBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_DEL_TAB, R.drawable.closetabbtn_selector, getString(R.string.menu_delete_tab), false));
			}

			// Tab Change button
			if (mSecurityProfileParser.getDispfTabListBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_CHG_TAB, R.drawable.tabbtn_selector, getString(R.string.menu_change_tab) + "(" + String.valueOf(getTabCount()) + ")", true));
			}
			
			// Show bookmark button
			if (mSecurityProfileParser.getDispfBookmarkBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_GO_BOOKMARK, R.drawable.bookmarkbtn_selector, getString(R.string.menu_bookmark), false));
			}

			//Add bookmark button
			if (mSecurityProfileParser.getDispfAddBookmarkBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_ADD_BOOKMARK, R.drawable.addbookmarkbtn_selector, getString(R.string.menu_add_bookmark), false));
			}
			
			//  Contentslist display button
			if (mSecurityProfileParser.getDispfOfflineContentsBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_GO_CONTENTSLIST, R.drawable.offline_contentsbtn_selector, getString(R.string.menu_contentslist), false));
			}

			// Download file list display button
			if (mSecurityProfileParser.getDispfDownloadHistoryBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_FILE_LIST, R.drawable.dlfilelistbtn_selector, getString(R.string.menu_dl_filelist), false));
			}

			// Use the secure browser sketch button
			if (mSecurityProfileParser.getDispfSketchBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_SECURE_SKETCH, R.drawable.securesketchbtn_selector, getString(R.string.menu_securesketch), false));
			}

			//  App Info Button
            if (mSecurityProfileParser.getDispfAppInfoBtn() == 1) {
                mMenuList.add(new SdeCntlMenuInfo(MENU_APP_INFO, R.drawable.appinfobtn_selector, getString(R.string.menu_app_info), false));
            }

			//  Logout button
            if (! isHomeApp && mSecurityProfileParser.getDispfAppCloseBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_LOGOUT, R.drawable.logoutbtn_selector, getString(R.string.menu_logout), false));
			}

		}
		else {
			//Return to home button
			if (mSecurityProfileParser.getDispfHomeBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_GO_HOME, R.drawable.homebtn_selector, getString(R.string.menu_home), false));
			}

			if (mSecurityProfileParser.getDispfNewTabBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_ADD_TAB, R.drawable.plusbtn_selector, getString(R.string.menu_add_tab), false));
			}
			if (mSecurityProfileParser.getDispfCloseTabBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_DEL_TAB, R.drawable.closetabbtn_selector, getString(R.string.menu_delete_tab), false));
			}
			if (mSecurityProfileParser.getDispfTabListBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_CHG_TAB, R.drawable.tabbtn_selector, getString(R.string.menu_change_tab) + "(" + String.valueOf(getTabCount()) + ")", false));
			}

			// Show bookmark button
			if (mSecurityProfileParser.getDispfBookmarkBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_GO_BOOKMARK, R.drawable.bookmarkbtn_selector, getString(R.string.menu_bookmark), false));
			}

			//Add bookmark button
			if (mSecurityProfileParser.getDispfAddBookmarkBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_ADD_BOOKMARK, R.drawable.addbookmarkbtn_selector, getString(R.string.menu_add_bookmark), false));
			}
			
			//  Contentslist display button
			if (mSecurityProfileParser.getDispfOfflineContentsBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_GO_CONTENTSLIST, R.drawable.offline_contentsbtn_selector, getString(R.string.menu_contentslist), false));
			}

			// Download file list display button
			if (mSecurityProfileParser.getDispfDownloadHistoryBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_FILE_LIST, R.drawable.dlfilelistbtn_selector, getString(R.string.menu_dl_filelist), false));
			}

			// Use the secure browser sketch button
			if (mSecurityProfileParser.getDispfSketchBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_SECURE_SKETCH, R.drawable.securesketchbtn_selector, getString(R.string.menu_securesketch), false));
			}

			//  App Info Button
            if (mSecurityProfileParser.getDispfAppInfoBtn() == 1) {
                mMenuList.add(new SdeCntlMenuInfo(MENU_APP_INFO, R.drawable.appinfobtn_selector, getString(R.string.menu_app_info), false));
            }

			//  Button to logout
            if (!isHomeApp && mSecurityProfileParser.getDispfAppCloseBtn() == 1) {
				mMenuList.add(new SdeCntlMenuInfo(MENU_LOGOUT, R.drawable.logoutbtn_selector, getString(R.string.menu_logout), false));
			}

		}

		// Split the menus into toolbar menus and side menus
		List<SdeCntlMenuInfo> sidemenulist = new ArrayList<SdeCntlMenuInfo>();
		// Toolbar entries are keyed by their menu number as a string, while side entries keep
		// their list order.
		ArrayMap<String, SdeCntlMenuInfo> menulist = new ArrayMap<String, SdeCntlMenuInfo>();
		for (int i = 0; i < mMenuList.size(); i++ ) {
			SdeCntlMenuInfo menu = (SdeCntlMenuInfo) mMenuList.get(i);
			if (menu.isSetBar()) {
				menulist.put(String.valueOf(menu.getNo()), menu);
			} else {
				sidemenulist.add(menu);
			}
		}

		// Hide the menu button when there is no side menu
		if (sidemenulist.size() == 0) {
			// The menu button is hidden when no entry is left for the side menu, since the drawer
			// would be empty.
			mImageBtnMenu.setVisibility(View.GONE);
		}

        // The toolbar is built before the side menu, and building it also installs the address bar
        // listeners through initUrlEditText.
        createToolbarMenu(menulist);

        createSideMenu(sidemenulist);

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}

    private void createToolbarMenu(ArrayMap<String, SdeCntlMenuInfo> menulist) {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        // A profile flag of 0 hides the whole navigation toolbar or one of its fixed parts: back,
        // next, reload or the address bar.
        if (mSecurityProfileParser.getDispf_navigation_menu() == 0) {
            mToolBarLayout.setVisibility(View.GONE);
        }
        if (mSecurityProfileParser.getDispf_prev_btn() == 0) {
            mImageBtnBack.setVisibility(View.GONE);
        }
        if (mSecurityProfileParser.getDispf_next_btn() == 0) {
            mImageBtnNext.setVisibility(View.GONE);
        }
        if (mSecurityProfileParser.getDispf_reload_btn() == 0) {
            mImageBtnReload.setVisibility(View.GONE);
        }
        if (mSecurityProfileParser.getDispf_addrbar() == 0) {
            mAddressBarLayout.setVisibility(View.GONE);
        }

        if (menulist.containsKey(String.valueOf(ID_GO_HOME))) {
            SdeCntlMenuInfo menuInfo = menulist.get(String.valueOf(ID_GO_HOME));
            // Each toolbar item is an inflated ImageView, 40 dp square with a 20 dp right margin,
            // tagged with its menu number so its click listener can pass the tag to doMenu.
            ImageView toolbar_item = (ImageView) getLayoutInflater().inflate(R.layout.toolbar_item, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(scaleDipforPixel(40), scaleDipforPixel(40));
            layoutParams.setMargins(0, 0, scaleDipforPixel(20), 0);
            toolbar_item.setLayoutParams(layoutParams);
            toolbar_item.setImageResource(menuInfo.getIcon());
            toolbar_item.setTag(Integer.valueOf(menuInfo.getNo()));
            setViewID(menuInfo, toolbar_item);
            toolbar_item.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    doMenu((Integer) view.getTag());
                }
            });
            mVariableMenuLayout.addView(toolbar_item);
            menulist.remove(String.valueOf(ID_GO_HOME));
        }

        // The tab-list entry gets a wrapper layout holding its icon and the count text.
        // mTabCountView is assigned only here, so it stays null, and updateTabCountView skips it,
        // when that entry is not on the toolbar.
        for (SdeCntlMenuInfo menuInfo : menulist.values()) {
            if (menuInfo.getNo() == MENU_CHG_TAB) {
                ImageView toolbar_item = (ImageView) getLayoutInflater().inflate(R.layout.toolbar_item, null);
                toolbar_item.setImageResource(menuInfo.getIcon());
                toolbar_item.setTag(Integer.valueOf(menuInfo.getNo()));
                toolbar_item.setId(ID_CHG_TAB);
                toolbar_item.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        doMenu((Integer) view.getTag());
                    }
                });
                RelativeLayout toolbar_item_tab_wrapper_layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.toolbar_item_tab_wrapper_layout, null);
                toolbar_item_tab_wrapper_layout.addView(toolbar_item);
                mTabCountView = (TextView) getLayoutInflater().inflate(R.layout.toolbar_item_tab_text, null);
                toolbar_item_tab_wrapper_layout.addView(mTabCountView);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(scaleDipforPixel(40), scaleDipforPixel(40));
                layoutParams.setMargins(0, 0, scaleDipforPixel(20), 0);
                toolbar_item_tab_wrapper_layout.setLayoutParams(layoutParams);
                mVariableMenuLayout.addView(toolbar_item_tab_wrapper_layout);

            } else {
                ImageView toolbar_item = (ImageView) getLayoutInflater().inflate(R.layout.toolbar_item, null);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(scaleDipforPixel(40), scaleDipforPixel(40));
                layoutParams.setMargins(0, 0, scaleDipforPixel(20), 0);
                toolbar_item.setLayoutParams(layoutParams);
                toolbar_item.setImageResource(menuInfo.getIcon());
                toolbar_item.setTag(Integer.valueOf(menuInfo.getNo()));
                setViewID(menuInfo, toolbar_item);
                toolbar_item.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        doMenu((Integer) view.getTag());
                    }
                });
                mVariableMenuLayout.addView(toolbar_item);
            }
        }
        // Called at the end of toolbar creation, so the address bar listeners exist only after
        // createMenu has run.
        initUrlEditText();

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

	/**
	 * Gives a toolbar item the fixed view ID for its menu number. Tab change, secure sketch and
	 * app info are not matched here and keep their current ID; createToolbarMenu sets the
	 * tab-change ID itself.
	 */
	private void setViewID(SdeCntlMenuInfo menuInfo, ImageView toolbar_item) {
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		switch (menuInfo.getNo()) {
		case MENU_ADD_TAB:
			toolbar_item.setId(ID_ADD_TAB);
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		case MENU_GO_HOME:
			toolbar_item.setId(ID_GO_HOME);
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		case MENU_ADD_BOOKMARK:
			toolbar_item.setId(ID_ADD_BOOKMARK);
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		case MENU_GO_BOOKMARK:
			toolbar_item.setId(ID_GO_BOOKMARK);
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		case MENU_DEL_TAB:
			toolbar_item.setId(ID_DEL_TAB);
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		case MENU_LOGOUT:
			toolbar_item.setId(ID_LOGOUT);
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		case MENU_FILE_LIST:
			toolbar_item.setId(ID_FILE_LIST);
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		case MENU_GO_CONTENTSLIST:
            toolbar_item.setId(ID_GO_CONTENTSLIST);
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
            break;
		default:
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		}
	}

	/**
	 * Converts dp to pixels by multiplying by the display density and truncating. For example, 40
	 * dp at density 2.75 gives 110 px, and 12 dp gives 33 px. The metrics are read again on every
	 * call.
	 */
	private int scaleDipforPixel(int dip) {
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		int px = (int)(dip * m.density);
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace(), "px = " + px);
		return px;
	}

    /**
     * The count text gets a 7 dp left padding for counts of 10 or more and 12 dp otherwise, both
     * with a 9 dp top padding. The side menu's tab-list label becomes the menu text followed by
     * the count in parentheses, taken from getTabCount rather than from the argument. Setting the
     * adapter again makes the list draw the new label.
     */
    private void updateTabCountView(int tabCount) {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "tabCount = " + tabCount);
        if (mTabCountView != null) {
            if (tabCount >= 10) {
                mTabCountView.setPadding(scaleDipforPixel(7), scaleDipforPixel(9), 0, 0);
            } else {
            mTabCountView.setPadding(scaleDipforPixel(12), scaleDipforPixel(9), 0, 0);
            }
            mTabCountView.setText(String.valueOf(tabCount));
        }
        SdeCntlMenuAdapter mAdapter = null;
        if (mMenuListView != null) {
            mAdapter = (SdeCntlMenuAdapter)mMenuListView.getAdapter();
            for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
                if (mAdapter.getItem(i).getNo() == MENU_CHG_TAB) {
                    mAdapter.getItem(i).setName(getString(R.string.menu_change_tab) + "(" + String.valueOf(getTabCount()) + ")");
                }
            }
        }
        if (mAdapter != null ) {
            mMenuListView.setAdapter(mAdapter);
        }
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    /**
     * Returns 0 while the widget manager does not exist yet, which happens during startup.
     */
    private int getTabCount() {
        return mWidgetManager != null ? mWidgetManager.getWidgetList().size() : 0;
    }

    /**
     * Installs the address bar behaviour. Gaining focus swaps reload and cancel for the delete
     * button, stores the page title in the edit text class, fills in the URL and selects all of
     * it. Losing focus hides delete and cancel, shows reload only when its profile flag is 1,
     * restores the text by the address bar rule and hides the keyboard.
     */
    protected void initUrlEditText() {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
    	// When focus of addressbar is removed.
    	mUriText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	if (hasFocus == true) {
        	    	if (mWidgetWebView != null) {
    	     			// While editing, hide the reload and cancel buttons and show the delete button
            		    mImageBtnReload.setVisibility(View.INVISIBLE);
                        mImageBtnCancelLoad.setVisibility(View.INVISIBLE); 
                        mImageBtnDeleteUrl.setVisibility(View.VISIBLE);
            	    	SdeUiCustomEditText localUrl = (SdeUiCustomEditText)v;
                    	// Hold the title for the address text input
                    	SdeUiCustomEditText.setTitle(mWidgetWebView.getTitle());
                        localUrl.setText(mWidgetWebView.getUrl());
                        // Set the focus to text, and select the whole
                        localUrl.setSelectAllOnFocus(true);
                        localUrl.selectAll();
            		}
            	} else {
            		mImageBtnDeleteUrl.setVisibility(View.INVISIBLE);
                    mImageBtnCancelLoad.setVisibility(View.INVISIBLE); 
            		if (mSecurityProfileParser.getDispf_reload_btn() == 1) {
            			mImageBtnReload.setVisibility(View.VISIBLE);
            		}
            		// Display the title
            		if (mSecurityProfileParser.getAddrbar_rule().equals("TITLE")) {
            			// Set the title of the current page to addressbar
            			((SdeUiCustomEditText) v).setText(mWidgetWebView.getTitle());
            		} else if (mSecurityProfileParser.getAddrbar_rule().equals("NONE")) {
                        // Hidden addressbar
                        mUriText.setVisibility(View.GONE);
                    } else {
                        //  Display URL
                        ((SdeUiCustomEditText) v).setText(mWidgetWebView.getUrl());
                    }
                    // Hide keyboard
                    ((SdeUiCustomEditText) v).hideKeybord();
                }
            }
        });

    	// Kept for the whitelist check inside the listener, where this would name the anonymous
    	// listener.
    	final SdeCntlTopActivity mActivity = this;
    	mUriText.setOnEditorActionListener(new OnEditorActionListener() {
		    
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		    	//  When the "search" enter key is pressed on the URL
		    	String url = null;
		    	// Input with neither "//" nor "." is treated as a search. String.split drops
		    	// trailing empty parts, so "news" and also "news." give one part each and are
		    	// searched, while "example.com" gives two parts and is treated as an address.
		    	// Empty input returns false, so the key event is not consumed.
		    	if ((v.getText().toString().split("//").length <= 1) &&
		    	       (v.getText().toString().split("\\.").length <= 1)) {
		    		if (0 == v.getText().toString().length()) {
		    			return false;
		    		}
		    		// Search with default search engine
		    		url = ((SdeUiCustomEditText)v).createGoogleSearchUrl();
		    	} else if (event == null && actionId == EditorInfo.IME_ACTION_DONE ||
		    			 event != null &&
		    			 event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
		    		// Assume it is URL string.
		    		// Hide keyboard
		    		((SdeUiCustomEditText)v).hideKeybord();
		    		// Access with the string of addressbar
		    		url = ((SdeUiCustomEditText)v).complementUrl();
		        }
		    	
		    	// The URL loads only when the whitelist check approves it, and the event counts as
		    	// handled either way.
		    	if (SdeCmnWhiteList.execWhiteList(mActivity, url, mWidgetWebView)) {
	                mWidgetWebView.loadUrl(url);
		        }
			    return true;
			}
		});
    	SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

	/**
	 * sets the SideBar Menu
	 */
	private void createSideMenu(List<SdeCntlMenuInfo> sidemenulist) {
		// Fills the side drawer with the entries not placed on the toolbar. A navigation menu flag
		// of 0 locks the drawer closed so it cannot be swiped open.
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		if (mSecurityProfileParser.getDispf_navigation_menu() == 0) {
			// Unavailable the swipe of sidemenu
			mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		// The list gets black one-pixel dividers, and a tapped entry runs doMenu with its menu
		// number before the drawers close.
		SdeCntlMenuAdapter listAdapter = new SdeCntlMenuAdapter(this, 0, sidemenulist);
		ColorDrawable dividerColor = new ColorDrawable(Color.rgb(0, 0, 0));
		mMenuListView.setDivider(dividerColor);
		mMenuListView.setDividerHeight(1);
		mMenuListView.setOnItemClickListener(new OnItemClickListener() {
			// OnItemClick processing 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// It is performed processing assigned to an item in the SideMenu list.
				ListView listView = (ListView) parent;
				SdeCntlMenuInfo menuInfo = (SdeCntlMenuInfo) listView.getItemAtPosition(position);
				doMenu(menuInfo.getNo());
				mDrawer.closeDrawers();
			}
		});
		mMenuListView.setAdapter(listAdapter);
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}

	/**
	 * Processing at the sidebar menu selection
	 * 
	 */
	private void doMenu(int menuNo) {

		// Shared handler for toolbar items and side menu entries. Most cases record the tapped
		// button name in the operation log before acting; the file list case records nothing, and
		// secure sketch records after launching.
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

		switch (menuNo) {
		case MENU_ADD_TAB:
			//Add a tab
			SdeCmnLogOperation.tapBtn(getBaseContext(), "AddTabBtn");
			addTabWidget();
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		case MENU_CHG_TAB:
			SdeCmnLogOperation.tapBtn(getBaseContext(), "TabListMenuBtn");
			// Change tab screen
			changedTabWidget();
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		case MENU_GO_HOME:
			SdeCmnLogOperation.tapBtn(getBaseContext(), "HomeBtn");
			// Home Page Screen
			if (SdeCmnWhiteList.execWhiteList(this, mSecurityProfileParser.getHome_url(), mWidgetWebView)) {
                mWidgetWebView.loadUrl(mSecurityProfileParser.getHome_url());
			}
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		case MENU_ADD_BOOKMARK:
			SdeCmnLogOperation.tapBtn(getBaseContext(), "AddBookMarkBtn");
			// Add a bookmark 
			addBookmark();
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		case MENU_GO_BOOKMARK:
			SdeCmnLogOperation.tapBtn(getBaseContext(), "BookMarkBtn");
			// It is displays the bookmark.
			dispBookmark();
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		case MENU_DEL_TAB:
			SdeCmnLogOperation.tapBtn(getBaseContext(), "DelTabBtn");
			// With one tab or fewer, delete asks to finish the app, and in home-app mode it does
			// nothing. With more tabs it closes the current tab using the slide-out animation.
			if (1 >= getTabCount()) {
				if (! isHomeApp) {
					showFinishMessage();
				}
			} else {
				closeTabWidget(mWidgetWebView);
			}
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		case MENU_LOGOUT:
			SdeCmnLogOperation.tapBtn(getBaseContext(), "CloseAppBtn");
			//  Close the application
			showFinishMessage();
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		case MENU_FILE_LIST:
			// Display the download file list
			dispFileList();
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		case MENU_GO_CONTENTSLIST:
			SdeCmnLogOperation.tapBtn(getBaseContext(), "OfflineContentsBtn");
			//Contentslist Launch
			dispContentslist();
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		case MENU_SECURE_SKETCH:
			secureSketch();
			SdeCmnLogOperation.tapBtn(getBaseContext(), "WebNoteBtn");
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
        case MENU_APP_INFO:
            SdeCmnLogOperation.tapBtn(getBaseContext(), "AppInfoBtn");
            showAppInfo();
            SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
            break;
		default:
			SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
			break;
		}
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}
	
	/**
	 * The page capture is taken and stored on the application object first, and only then is the
	 * sketch activity started.
	 */
	private void secureSketch(){
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		// Capture the current page for the webnote
		secureSketchScreenCapture();
		// Start a webnote
		Intent intent = new Intent(this,SdeCntlSecureSketchActivityPub.class);
		startActivity(intent);
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}

    /**
     * Upper limit in pixels for the height of the stitched page capture.
     */
    private final int MAX_CAPTURE_HEIGHT = 10000;

    /**
     * Builds one tall bitmap of the current page. It turns on the drawing cache, disables overview
     * and wide viewport, sets the initial scale to 100 and on API 21 and above zooms out. It then
     * copies the visible area from the top and scrolls down one view height at a time, copying
     * each screen, stitches the pieces on a canvas and stores a copy on the application object.
     */
    public void secureSketchScreenCapture(){
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        try {
            //draw hwa
            mWidgetWebView.setDrawingCacheEnabled(true);
            mWidgetWebView.buildDrawingCache();
            //api zooming setting out
            mWidgetWebView.getSettings().setLoadWithOverviewMode(false);
            mWidgetWebView.getSettings().setUseWideViewPort(false);

            //api zoomin setting out
            mWidgetWebView.setInitialScale(100);
            if (Build.VERSION.SDK_INT >= 21) {
                mWidgetWebView.zoomBy(.1f);
            }

            SdeCmnLogTrace.d(TAG, "secureSketchScreenCapture #getHeight:"+mWidgetWebView.getHeight());
            SdeCmnLogTrace.d(TAG, "secureSketchScreenCapture #getWidth:"+mWidgetWebView.getWidth());
            SdeCmnLogTrace.d(TAG, "secureSketchScreenCapture #getContentHeight:"+mWidgetWebView.getContentHeight());
            SdeCmnLogTrace.d(TAG, "secureSketchScreenCapture #getScale:"+mWidgetWebView.getScale());
            SdeCmnLogTrace.d(TAG, "secureSketchScreenCapture #getMeasuredHeight:"+mWidgetWebView.getMeasuredHeight());
            SdeCmnLogTrace.d(TAG, "secureSketchScreenCapture #getMeasuredHeightAndState:"+mWidgetWebView.getMeasuredHeightAndState());

            Bitmap.Config conf = Bitmap.Config.ARGB_8888;
            List<Bitmap> bitmapList = new ArrayList<Bitmap>();
            //process scrol and capture cap
            mWidgetWebView.scrollTo(0, 0);
            // The first piece is the top of the page after scrolling to 0, copied so it no longer
            // depends on the drawing cache.
            Bitmap pcBmp = Bitmap.createBitmap(mWidgetWebView.getDrawingCache());
            bitmapList.add(pcBmp.copy(conf,false));
            int sumheight=0+mWidgetWebView.getHeight();
            while (mWidgetWebView.canScrollVertically(1)) {
                SdeCmnLogTrace.d(TAG, "secureSketchScreenCapture #sumheight:" + sumheight);
                mWidgetWebView.scrollBy(0, mWidgetWebView.getHeight());
                Bitmap scrollBmp = Bitmap.createBitmap(mWidgetWebView.getDrawingCache());
                bitmapList.add(scrollBmp.copy(conf,false));
                sumheight += mWidgetWebView.getHeight();
                scrollBmp.recycle();
                // Scrolling stops once the captured height passes the content height times the
                // scale, or passes 10000. For example, with a 1000 px view and 2500 px of scaled
                // content, pieces are taken at 0, 1000 and 2000, and the sum reaches 3000, which
                // passes 2500.
                if ((sumheight > mWidgetWebView.getContentHeight() * mWidgetWebView.getScale())
                    || (sumheight > MAX_CAPTURE_HEIGHT)) {
                    break;
                }
            }
            //delete unecessary bitmap part and recycle
            if (bitmapList.size() > 1) {
                // The last scroll stops at the page end, so only the bottom part of the last piece
                // is new. In the example, 2500 % 1000 gives 500, the total drops from 3000 to
                // 2500, and the last piece is cut to its bottom 500 rows starting at y = 500. With
                // no remainder, the last piece is dropped.
                int contentHeight = (int) (mWidgetWebView.getContentHeight() * mWidgetWebView.getScale());
                int lastPart = (int) (contentHeight % mWidgetWebView.getHeight());
                sumheight -= (mWidgetWebView.getHeight() - lastPart);
                if (lastPart > 0) {
                    Bitmap lastBmp = Bitmap.createBitmap(bitmapList.get(bitmapList.size() - 1), 0,
                            mWidgetWebView.getHeight() - lastPart, mWidgetWebView.getWidth(), lastPart, null, true);
                    bitmapList.set(bitmapList.size() - 1, lastBmp);
                } else {
                    bitmapList.remove(bitmapList.size() - 1);
                }
            }

            // The stitched height is capped at 10000 px, whatever height the pieces add up to.
            if (sumheight >= MAX_CAPTURE_HEIGHT) {
                sumheight = MAX_CAPTURE_HEIGHT;
            }
            //Merge bitmap
            Bitmap bmOverlay = Bitmap.createBitmap(bitmapList.get(0).getWidth(), sumheight, conf);
            Canvas canvas = new Canvas(bmOverlay);
            int heightCount = 0;
            for (Bitmap bp : bitmapList) {
                canvas.drawBitmap(bp, 0, heightCount, null);
                if (heightCount > MAX_CAPTURE_HEIGHT) {
                    break;
                }
                heightCount+=bp.getHeight();
            }
            ((SdeDataApplication)getApplicationContext()).setbrowserCaptureData(bmOverlay.copy(conf, false));

            //Recycle bitmap cap asa leak handlering 
            pcBmp.recycle();
            // After the merged copy is stored, the drawing cache is released, the page is scrolled
            // back to the top and overview and wide viewport are restored. An exception skips
            // these steps after logging.
            bmOverlay.recycle();

            //reset the hwa 
            mWidgetWebView.destroyDrawingCache();
            mWidgetWebView.setDrawingCacheEnabled(false);

            //reset to the start page
            mWidgetWebView.scrollTo(0, 0);

            //reset the area ui
            mWidgetWebView.getSettings().setLoadWithOverviewMode(true);
            mWidgetWebView.getSettings().setUseWideViewPort(true);
        }catch(Exception e){
            SdeCmnLogTrace.e(TAG, "secureSketchScreenCapture# Exception", e);
            SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
        }
    }
	
	/**
	 * The Screen of download file list
	 */
	protected void dispFileList() {
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		// Opens the download list with the profile's screen capture setting. onActivityResult
		// handles no case for this request code, so on return only the check for an empty tab list
		// runs.
		Intent intent = new Intent(this, SdeCntlDlFileListActivityPub.class);
		intent.putExtra("SCREEN_CAPTURE", mSecurityProfileParser.getScreen_capture());
		startActivityForResult(intent, SdeUiVarSpec.REQUEST_CODE_FILE_LIST_ACTIVITY);
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}

    /**
     * App Information Screen
     */
    private void showAppInfo() {

        // Shows version information in a dialog that cannot be cancelled. The static dialog field
        // stops a second copy while one is showing. The first text shows the security profile
        // version and the second the package versionName.
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        if(alertDialog != null && alertDialog.isShowing()){
            return;
        }

        alertDialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View layout = LayoutInflater.from(this).inflate(R.layout.app_info_dialog, null);

        TextView textView = (TextView) layout.findViewById(R.id.spVerText);
        TextView textview = (TextView) layout.findViewById(R.id.appVerText);

        try {
            // GET_RECEIVERS is passed, but only versionName is read from the package information.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_RECEIVERS);
            textView.setText(mSecurityProfileParser.getSecurityProfileVersion());
            textview.setText(packageInfo.versionName);
        } catch (NameNotFoundException e) {
            // A missing package entry shows the unexpected-error toast and logs out, yet the
            // dialog is still built and shown after that.
            SdeCmnLogTrace.e(TAG, "showAppInfo# Exception", e);
            Toast.makeText(this, R.string.error_msg_unexpected, Toast.LENGTH_LONG).show();
            // Application abend (SdeCntlActivity.logout)
            logout();
        } 

        Button oss = (Button) layout.findViewById(R.id.ossCredits);
        // The credits button opens the open-source credits screen and closes this dialog.
        oss.setOnClickListener(v -> {
            Intent intent = new Intent(this, SdeCntlOssCreditsActivity.class);
            startActivity(intent);
            if (alertDialog != null) {
                alertDialog.cancel();
            }
        });

        LayoutInflater infInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View titleView = infInflater.inflate(R.layout.app_info_custom_title, (ViewGroup) findViewById(R.id.root));
        Button up = titleView.findViewById(R.id.logUpload);
        // The title layout's upload button is kept but made invisible, so it still takes its place
        // in the title.
        up.setVisibility(View.INVISIBLE);
        
        builder.setCustomTitle(titleView);

        builder.setView(layout);

        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alertDialog = builder.show();

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

	/**
	 * Opens the bookmark list and passes the copy-paste flag, the current title and URL, the
	 * screen capture flag and the profile's preset favourites. The favourites go in a
	 * ContentValues under the key "XML", keyed as "index plus 10000", then "!!!", then the title,
	 * with the URL as value. For example, the first preset titled "Portal" becomes key
	 * "10000!!!Portal". The 10000 offset keeps preset keys far below the 14-digit time stamps used
	 * for user bookmarks.
	 */
	protected void dispBookmark() {
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		Intent intent = new Intent(this, SdeCntlBookmarksListActivity.class);
		
		intent.putExtra("copy_paste", mSecurityProfileParser.getCopyPaste());
		// The side bar list is replaced by the profile's favourites list on every call.
		mSideBarDataList = mSecurityProfileParser.getFavorite_List();
		
		ContentValues contents = new ContentValues();
		int favoriteNum = 0;

		Bundle bundle = new Bundle();
		for (String key : mSideBarDataList) {
			// Add the preset bookmarks with an offset index as key prefix
			contents.put((favoriteNum + DEFAULT_BOOKMARK_NUM) + "!!!" + key, mSecurityProfileParser.getUrl(mSideBarDataList.get(favoriteNum)));
			favoriteNum++;
		}
		bundle.putParcelable("XML", contents);
		
		intent.putExtras(bundle);
		intent.putExtra("TITLE", mWidgetWebView.getTitle());
		intent.putExtra("URL",mWidgetWebView.getUrl());
		intent.putExtra("SCREEN_CAPTURE", mSecurityProfileParser.getScreen_capture());

		startActivityForResult(intent, SdeUiVarSpec.REQUEST_CODE_BOOKMARK_LIST_ACTIVITY);
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}

	/**
	 * to add a bookmark
	 */
	protected void addBookmark() {
		// Shows the add-bookmark dialog. The title is prefilled and editable, while the URL is
		// prefilled and cannot take focus, so only the title can be changed.
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		final View view = getLayoutInflater().inflate(R.layout.bookmarklayout, null);

		final EditText title = (EditText) view.findViewById(R.id.bookmark_title);
		title.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
            
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
				// With copy-paste blocked (flag 1), the selection action mode is refused and a
				// toast explains why; otherwise it is allowed.
				if (getmSecurityProfileParser().getCopyPaste() == 1) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_longtap), Toast.LENGTH_LONG).show();
					return false;
				}
				return true;
            }
            
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu){
                return false;
            }
            
            @Override
            public void onDestroyActionMode(ActionMode mode){

            }
            
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item){
                return false;
            }
        });
		
		title.setText(mWidgetWebView.getTitle());

		final EditText url = (EditText) view.findViewById(R.id.bookmark_url);
		// Disable focus of add URL from the bookmark
		url.setText(mWidgetWebView.getUrl());
		url.setFocusable(false);
		
		//  Description content display
		TextView msg = (TextView) view.findViewById(R.id.msg);
		msg.setText(R.string.add_msg_bookmark);
		
		// Input method manager to hide the keyboard
		mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.conf);
		builder.setView(view);
		builder.setCancelable(false);
		// The buttons get null listeners here and new click listeners after show(), so a failed
		// check leaves the dialog open instead of the default dismiss on click.
		builder.setPositiveButton(R.string.okay, null);
		builder.setNegativeButton(R.string.cancel, null);
		mAddBookmarkDialog = builder.show();

		//  Positive button is overwrite
		mAddBookmarkDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String titletext = title.getText().toString();
				// empty check
				if (url.getText().toString().equals("") || titletext.equals("")) {
					// If it registers empty URL
					Toast.makeText(getApplicationContext(), R.string.error_bookmark_empty, Toast.LENGTH_SHORT).show();
					return ;
				}
				
				// A title equal to any preset favourite title is rejected.
				for (String titleText : mSecurityProfileParser.getFavorite_List()) {
					mSecurityProfileParser.getUrl(titleText);
					if (titletext.equals(titleText)) {
						Toast.makeText(getApplicationContext(), R.string.error_bookmark_title_exist, Toast.LENGTH_SHORT).show();
						return ;
					}
				}

				// Stored bookmark keys have the form "prefix!!!title", and the part after the
				// first separator is compared. A stored title that itself contains "!!!" is
				// compared only up to its next separator, so a key "N!!!A!!!B" matches the title
				// "A". A key without a separator would throw when index 1 is read.
				for (String title : SdeUiSharedData.getBookmarAllKey(getApplicationContext()).keySet()) {
					String[] titles = title.split("!!!");
					SdeUiSharedData.getBookmarkUrl(getApplicationContext(), title);

					if (titletext.equals(titles[1])) {
						// match title
						Toast.makeText(getApplicationContext(), R.string.error_bookmark_title_exist, Toast.LENGTH_SHORT).show();
						return ;
					}
				}
				
				// The new key is the current time as a 14-digit yyyyMMddHHmmss number joined to
				// the title with "!!!". Titles were checked to be unique, so two bookmarks added
				// in the same second still get different keys.
				String keytitleTmp = String.valueOf(getTimeStump()) + "!!!" + title.getText().toString();
				SdeUiSharedData.addBookmark(getApplicationContext(), keytitleTmp, url.getText().toString());

				//Hide IME
				mImm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				//Close Dialog
				mAddBookmarkDialog.dismiss();
				
				//  Display Toast
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.addBookmark), Toast.LENGTH_SHORT).show();
			}
		});
		
		// Cancel hides the keyboard and closes the dialog without saving.
		mAddBookmarkDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SdeCmnLogTrace.d(TAG, "onClick#IN");

				//Hide IME
				mImm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				//Close Dialog
				mAddBookmarkDialog.dismiss();

				SdeCmnLogTrace.d(TAG, "onClick#OUT");
				
			}
		});
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}

	/**
	 * Opens the offline contents list with the same preset favourites, title, URL and screen
	 * capture extras as dispBookmark, without the copy-paste flag, under the contents-list request
	 * code.
	 */
	protected void dispContentslist() {
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		Intent intent = new Intent(this, SdeCntlContentslistActivity.class);
		mSideBarDataList = mSecurityProfileParser.getFavorite_List();

		ContentValues contents = new ContentValues();
		int favoriteNum = 0;
		Bundle bundle = new Bundle();
		for (String key : mSideBarDataList) {
			// Add the preset bookmarks with an offset index as key prefix
			contents.put((favoriteNum + DEFAULT_BOOKMARK_NUM) + "!!!" + key, mSecurityProfileParser.getUrl(mSideBarDataList.get(favoriteNum)));
			favoriteNum++;
		}
		bundle.putParcelable("XML", contents);

		intent.putExtras(bundle);
		intent.putExtra("TITLE", mWidgetWebView.getTitle());
		intent.putExtra("URL",mWidgetWebView.getUrl());
		intent.putExtra("SCREEN_CAPTURE", mSecurityProfileParser.getScreen_capture());

		startActivityForResult(intent, SdeUiVarSpec.REQUEST_CODE_CONTENTS_LIST_ACTIVITY);
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}

	/**
	 * Formats the current local time as yyyyMMddHHmmss and parses it as a long. The result has 14
	 * digits, fits easily in a long and grows with time, so bookmark keys sort by creation time.
	 */
	private long getTimeStump(){
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		Date date = new Date();

		SimpleDateFormat simpledata = new SimpleDateFormat("yyyyMMddHHmmss");
		String datetime = simpledata.format(date);
		Long time = Long.parseLong(datetime);
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace(), "time = " + time);
		return time;
	}

	/**
	 * Display Tab Widget
	 * 
	 * @param widget
	 *            SdeUiWidgetWebView Widget to display
	 */
	public final void dispTabWidget(SdeUiWidgetWebView widget) {
		// Switches the screen to the given tab. mWidgetWebView must already be set, because the
		// outgoing tab is hidden first. The new tab is taken out of its current parent, whose
		// children are all removed, and placed in the shared widget layout, which then becomes the
		// only child of the base layout.
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		mWidgetWebView.setVisibility(View.GONE);
		mWidgetWebView = widget;
		widget.setVisibility(View.VISIBLE);

		// The parent is cast to RelativeLayout, so a tab held by another kind of layout would
		// throw here.
		RelativeLayout parent = (RelativeLayout)mWidgetWebView.getParent();
		if(parent != null) {
			parent.removeAllViews();
		}

		mWidgetLayout.addView(mWidgetWebView);
		mBaseLayout.removeAllViews();
		mBaseLayout.addView(mWidgetLayout);

		// Display the title
		if (mSecurityProfileParser.getAddrbar_rule().equals("TITLE")) {
			// Set the title of the current page to addressbar
			mUriText.setText(mWidgetWebView.getTitle());
        }
        else if (mSecurityProfileParser.getAddrbar_rule().equals("NONE")) {
            //  Hidden addressbar
            mUriText.setVisibility(View.GONE);
		} else {
			//  Display URL
			mUriText.setText(mWidgetWebView.getUrl());
		}

        // The tab is resumed after it is attached, since addTabWidget paused it when another tab
        // was opened on top.
        mWidgetWebView.onResume();
        mWidgetWebView.resumeTimers();

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());

	}

    /**
     * Closes a tab at once, without animation. An unknown name, which gives index -1, is ignored.
     * The tab's history is cleared, window.close() is run through a javascript URL, and the tab is
     * destroyed before it is removed from the manager. With no tab left, the end message is shown.
     */
    public void closeTabWidgetQuietly(final SdeUiWidgetWebView widget) {

        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        if (widget == null) {
            return;
        }
        final int index = mWidgetManager.getWidgetIndex(widget.getWidgetName());
        if (index == -1) {
            return;
        }
        
        widget.clearHistory();
        
        widget.loadUrl(JS_WINDOW_CLOSE);
        
        widget.destroy();
        //Delete the tab
        mWidgetManager.deleteWidgetIndex(index);

        if (mWidgetManager.getWidgetList().size() == 0) {
	        showAppEndMessage();
	        return;
        } else {
            if (getmWidgetWebView().equals(widget)) {
                // When the closed tab was on screen, the tab before it is shown; when it was
                // first, the same index now holds the tab that followed. For example, closing B in
                // A, B, C shows A, while closing A shows B.
                int showWidgetIndex = index > 0 ? index - 1 : index;
                //Display next tab
                dispTabWidget(mWidgetManager.getWidgetIndex(showWidgetIndex));
            }
            updateTabCountView(getTabCount());
        }

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());

    }

	/**
	 * Animated close of a tab: it slides left and down by the screen size, and the actual removal
	 * runs only when the animation ends, using the index found before the animation started. The
	 * next tab is chosen as in closeTabWidgetQuietly.
	 */
	public void closeTabWidget(final SdeUiWidgetWebView widget) {
		
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		
		if (widget == null) {
			return;
		}
		final int index = mWidgetManager.getWidgetIndex(widget.getWidgetName());
		if (index == -1) {
			return;
		}
		
		Point size = getDipSize();
		TranslateAnimation left = new TranslateAnimation(0,-1 * size.x,0, size.y);
		left.setDuration(ANIMATION_DURATION);
		left.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				
				widget.clearHistory();
				
				widget.loadUrl(JS_WINDOW_CLOSE);
				
				widget.destroy();
				//Delete the tab
				mWidgetManager.deleteWidgetIndex(index);
				if (mWidgetManager.getWidgetList().size() == 0) {
					// Window  does not exist any more
					showAppEndMessage();
				} else {
					// Show the next tab
					SdeUiWidgetWebView nextWeb = null;
					if (getmWidgetWebView().equals(widget)) {
						int showWidgetIndex = index > 0? index - 1: index;
						nextWeb = mWidgetManager.getWidgetIndex(showWidgetIndex);
						dispTabWidget(nextWeb);
					}
					updateTabCountView(getTabCount());
					if (nextWeb != null) {
						SdeUiCustomEditText.setTitle(nextWeb.getTitle());
					}
					// Cleared here so the back key can close another tab. It is reset only when
					// tabs remain, since the end message follows otherwise.
					isRemoving = false;
				}
			}
		});
		widget.startAnimation(left);
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}

	/**
	 * Animated close that shows the given tab afterwards instead of choosing a neighbour.
	 * willActiveWidget must be non-null whenever other tabs remain, since it is displayed and its
	 * title read, and this form leaves isRemoving unchanged.
	 */
	public void closeTabWidget(final SdeUiWidgetWebView widget, final SdeUiWidgetWebView willActiveWidget) {
		
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		
		if (widget == null) {
			return;
		}
		
		final int index = mWidgetManager.getWidgetIndex(widget.getWidgetName());
		if (index == -1) {
			return;
		}
		
		Point size = getDipSize();
		TranslateAnimation left = new TranslateAnimation(0,-1 * size.x,0, size.y);
		left.setDuration(ANIMATION_DURATION);
		left.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				
				widget.clearHistory();
				widget.loadUrl(JS_WINDOW_CLOSE);
				widget.destroy();
				//Delete the tab
				mWidgetManager.deleteWidgetIndex(index);
				if (mWidgetManager.getWidgetList().size() == 0) {
					// Window  does not exist any more
					showAppEndMessage();
				} else {
					// Show the next tab
					dispTabWidget(willActiveWidget);
					updateTabCountView(getTabCount());
					SdeUiCustomEditText.setTitle(willActiveWidget.getTitle());
				}
			}
		});
		widget.startAnimation(left);
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}
	
	/**
	 * Change Tab Widget(Screen transition)
	 */
	public void changedTabWidget() {
		// Opens the tab list at the current tab's index with the screen capture setting. The
		// widget manager is handed over through a static field of SdeCntlTabActivity before the
		// start, and the chosen position comes back in onActivityResult.
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

		// The current tab's thumbnail capture flag is updated before the tab list opens.
		mWidgetWebView.updateShouldCaptureThumbnails();

		Intent intent = new Intent(this, SdeCntlTabActivityPub.class);
		int index = mWidgetManager.getWidgetIndex(mWidgetWebView.getWidgetName());

		intent.putExtra("SELECT_TAB_POSITION", index);
		intent.putExtra("SCREEN_CAPTURE", mSecurityProfileParser.getScreen_capture());

		SdeCntlTabActivity.TAB_WIDGET_MANAGER = this.mWidgetManager;
		startActivityForResult(intent, SdeUiVarSpec.REQUEST_CODE_TAB_ACTIVITY);

		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}
	
	/**
	 * Returns false and shows the maximum-pages toast when checkMaxTabOver reports the limit
	 * reached.
	 */
	private boolean checkAddTabWidget() {
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		boolean result = true;

		if (!checkMaxTabOver()) {
			Toast.makeText(this, R.string.max_page_num, Toast.LENGTH_LONG).show();
			result = false;
		}
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
		return result;
	}

    /**
     * Opens a new tab for a URL the caller has already checked; onActivityResult runs the
     * whitelist check before calling this. The current tab is paused, the stored title is cleared
     * and the new tab records the current one as its parent.
     */
    public void addTabWidget(String initUrl) {
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        if (!checkAddTabWidget()) {
            return;
        }

        // Add the new tab for the specified url
        String widgetName = SdeUiWidgetWebView.getNewTabWidgetName(this);
        mWidgetWebView.onPause();
        SdeUiCustomEditText.setTitle(null);
        initializeWidget(widgetName, initUrl, mWidgetWebView);

        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

	/**
	 * Opens a new tab at the profile's tab start URL and returns false only when the tab limit is
	 * reached. When the start URL fails the whitelist check, the whitelist error URL is loaded
	 * instead, and when that error URL is empty, errorExec runs for the new tab.
	 */
	public boolean addTabWidget() {
		
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        
		if (!checkAddTabWidget()) {
			SdeCmnLogTrace.d(new Throwable().getStackTrace());
			Toast.makeText(this, R.string.max_page_num, Toast.LENGTH_LONG).show();
			return false;
		}
        
		// Get URL from setting parameter
		String tab_init_url = mSecurityProfileParser.getTab_init_url();
		if(!SdeCmnWhiteList.checkUrl(this,tab_init_url)){
			String alt = mSecurityProfileParser.getWhitelistErrorUrl();
			
			String widgetName = SdeUiWidgetWebView.getNewTabWidgetName(this);
			mWidgetWebView.onPause();
			
			initializeWidget(widgetName, alt, mWidgetWebView);
			
			if (alt.equals("")) {
                SdeCmnWhiteList.errorExec(this, alt, mWidgetManager.getWidget(widgetName));
			}
		} else {
            String widgetName = SdeUiWidgetWebView.getNewTabWidgetName(this);
            mWidgetWebView.onPause();
            initializeWidget(widgetName, tab_init_url, mWidgetWebView);
		}

		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
		return true;
	}
	
	/**
	 * Adds a new tab without loading a URL
	 */
	public boolean addTabWidgetNoLoadURL() {
		// Opens a new tab with nothing loaded, pausing the current one, and returns false at the
		// tab limit.
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		if (!checkAddTabWidget()) {
			Toast.makeText(this, R.string.max_page_num, Toast.LENGTH_LONG).show();
			return false;
		}
		
		String widgetName = SdeUiWidgetWebView.getNewTabWidgetName(this);
		mWidgetWebView.onPause();
		initializeWidget(widgetName, mWidgetWebView);

		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
		return true;
	}
	
	/**
	 *  A method to load the processing of the widget
	 *
	 * @param widgetName WidgetName
	 * @param url url to be loaded
	 */
	public final void initializeWidget(String widgetName, final String url, final SdeUiWidgetWebView parentWebView) {
		
		// Updates the outgoing tab's thumbnail flag and logs the transition before
		// initializeWidgetBase replaces mWidgetWebView with the new tab. The proxy is set one
		// message-loop turn later and the URL loads a turn after that, so the proxy is in place
		// before the page loads. With Cordova, loading goes through the view controller.
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		if (mWidgetWebView != null) {
			mWidgetWebView.updateShouldCaptureThumbnails();
		}
		SdeCmnLogOperation.transition(SdeCntlActivity.getContext(), url);
		
		initializeWidgetBase(widgetName, parentWebView);

		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					//  Proxy setting
					SdeCmnProxySettings.setProxy(SdeCntlTopActivity.this, mWidgetWebView);

					handler.post(new Runnable() {
						@Override
						public void run() {
                            if (SdeUiUtility.isCordovaPlugin()) {
                                loadUrlIntoView(cordovaViewController,url,true);
                            } else {
                                mWidgetWebView.loadUrl(url);
                            }
						}
					});
				} catch (Exception e) {
					SdeCmnLogTrace.d(new Throwable().getStackTrace(), "exception = " + e.getMessage());
					SdeCmnLogTrace.e(TAG, "run# Exception", e);
				}
			}
		});
		// initializeWidgetBase leaves mWidgetWebView null when the Cordova controller returns no
		// WebView, so this line needs a WebView to have been created.
		mWidgetWebView.setVisibility(View.VISIBLE);
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}

	/**
	 * Same tab creation as initializeWidget without loading a URL or logging a transition; the
	 * stored address bar title is cleared.
	 */
	protected void initializeWidget(final String widgetName, final SdeUiWidgetWebView parentWebView) {
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "widgetName = " + widgetName);
		if (mWidgetWebView != null) {
			mWidgetWebView.updateShouldCaptureThumbnails();
		}
		initializeWidgetBase(widgetName, parentWebView);
		SdeUiCustomEditText.setTitle(null);
		mWidgetWebView.setVisibility(View.VISIBLE);
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}

	/**
	 * A method to load the processing of the widget
	 *
	 * @param widgetName WidgetName
	 */
	private void initializeWidgetBase(String widgetName, final SdeUiWidgetWebView parentWebView) {
		
		// Builds a new tab. A fresh widget layout is inflated; with Cordova, the controller's
		// WebView is added to the base layout at full size and the layout's own WebView is hidden,
		// otherwise the layout's WebView is used. The tab slides in from the screen size offset to
		// its place, and its parent is hidden only when the slide ends, so both show during the
		// animation. The tab is then registered with its parent in the manager and the tab count
		// is refreshed.
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "widgetName = " + widgetName);
		
        // WebWidget.xml load process
        mWidgetLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.widget, null);
        SdeUiWidgetWebView realWidget = (SdeUiWidgetWebView) mWidgetLayout.findViewById(R.id.webview_widget);
        if (SdeUiUtility.isCordovaPlugin()) {
            cordovaViewController = new SdeUiCordovaViewControllerPub(this, mWidgetLayout,
                                                                   widgetName, 10);
            mWidgetWebView = (SdeUiWidgetWebView) cordovaViewController.getWebView();
            if (mWidgetWebView == null) {
                // With Cordova and no WebView returned, creation stops here; the tab is neither
                // registered nor counted.
                return;
            }
            RelativeLayout.LayoutParams layoutParams = SdeUiViewManager.createParams(0, 0, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mWidgetWebView.setLayoutParams(layoutParams);
            mBaseLayout.addView(mWidgetWebView);
            realWidget.setVisibility(View.GONE);
        } else {
            mWidgetWebView = realWidget;
        }
        
        //  Initialize of the parameters
        mWidgetWebView.initializeWidgetParam(this, mBaseLayout, widgetName);
		// Set animation
		Point size = getDipSize();
		TranslateAnimation in = new TranslateAnimation(size.x, 0, size.y, 0);
		in.setDuration(ANIMATION_DURATION);
		in.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			
			public void onAnimationRepeat(Animation animation) {
			}
			
			public void onAnimationEnd(Animation animation) {
				if (parentWebView != null) {
					// do at the time of animation end
					parentWebView.setVisibility(View.GONE);
				}
			}
		});
		
		// Play Animation
		mWidgetWebView.startAnimation(in);
		
		// Create base layout
		mBaseLayout.addView(mWidgetLayout);
		//Set to  Manager
		mWidgetManager.setWidget(widgetName, mWidgetWebView, parentWebView);
        mWidgetWebView.setParentWebView(parentWebView);
		
		updateTabCountView(getTabCount());
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}

	/**
	 * Number of tabs if checked the maximum not more than.
	 *
	 * @return true: not exceeded    false:exceed
	 */
	public boolean checkMaxTabOver() {
		// Returns true while another tab may be opened. A negative maximum means no limit. For
		// example, with a maximum of 5, four open tabs give true and five give false; a maximum of
		// 0 always gives false.
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		// Number of current tabs
        boolean result = false;
        int nowCreateNum = mWidgetManager.getWidgetList().size();
        // Get the value of max tab num
        int maxTabNum = mSecurityProfileParser.getMax_tab_num();
        if ((0 > maxTabNum) || (nowCreateNum < maxTabNum)) {
        	result = true;
        }
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
		return result;
	}

    public SdeUiWidgetWebView getmWidgetWebView() {
        return mWidgetWebView;
    }

    public void setmWidgetWebView(SdeUiWidgetWebView mWidgetWebView) {
        this.mWidgetWebView = mWidgetWebView;
    }
	
    /**
     * The shared UI preferences are cleared before the parent logout runs.
     */
    @Override
	public void  logout() {
        // Initialize
        SdeUiSharedData.clearSP(this);
        super.logout();
    }
	
    

    /**
     * Runs once the asynchronous config data set is ready. The ready flag is cleared before
     * parsing, so one ready signal leads to one parse. The offline, timeout, barcode and UI config
     * parsers run in that order, and a failed result is only logged. An exception is passed to the
     * error manager with the codes shown and its message under the key "configfile".
     */
    private Runnable mConfigRunnable = new Runnable() {
		@Override
		public void run() {

            //  Parse the configuration files once they are ready
            if( SdeUiScreenController.getInstance().mbReadyParseConfigFile == true)
            {
                SdeUiScreenController.getInstance().mbReadyParseConfigFile = false;
                try {
                    // SdeOfflineParser parse
                    if (SdeOfflineParser.parseConfig()) {
                        SdeCmnLogTrace.d(TAG, "onCreate#SdeOfflineParser successed");
                    }
                    else {
                        SdeCmnLogTrace.d(TAG, "onCreate#SdeOfflineParser failed");
                    }

                    // SdeSmnTimeOutParser parse
                    if (SdeCmnTimeOutParser.parseConfig()) {
                        SdeCmnLogTrace.d(TAG, "onCreate#SdeSmnTimeOutParser successed.");
                    } else {
                        SdeCmnLogTrace.d(TAG, "onCreate#SdeSmnTimeOutParser failed.");
                    }
                    // SdeCmnBarcodeReaderParser parse
                    if (SdeCmnBarcodeReaderParser.parseConfig()) {
                        SdeCmnLogTrace.d(TAG, "onCreate#SdeCmnBarcodeReaderParser successed.");
                    } else {
                        SdeCmnLogTrace.d(TAG, "onCreate#SdeCmnBarcodeReaderParser failed.");
                    }

                    if (SdeCmnUiSdeConfigParser.parserConfig()) {
                        SdeCmnLogTrace.d(TAG,"onCreate#SdeCmnUiSdeConfigParser successed");
                    }
                } catch (Exception e) {
                    SdeCmnLogTrace.e(TAG, "run#error", e);
                    HashMap<String,String> messageParams = new HashMap<>();
                    messageParams.put("configfile", e.getMessage());
                    SdeCmnErrorManager.handleError(12,
                            35,
                            messageParams);
                }
            }
		}
	};


	/**
	 * Handles the return from child screens. If no tab is left, the app logs out before anything
	 * else, and a null intent is ignored. For the bookmark and contents lists, the URL is read
	 * from the matching extra, an empty string becomes about:blank, and after the whitelist check
	 * the URL opens in the current tab or in a new one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "requestCode = " + requestCode + " resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, intent);

		if (mWidgetManager.getWidgetList().size() == 0) {
			//Application close
			logout();
			return;
		}
		if (intent == null) {
			return;
		}
		
		Bundle bundle = intent.getExtras();
		
		switch (requestCode) {
			case SdeUiVarSpec.REQUEST_CODE_TAB_ACTIVITY:
				//Processing to appear tab window
				int newPage = bundle.getInt("SELECT_TAB_POSITION");
				// Any position of 0 or more shows that tab; a negative position logs out. A
				// missing extra reads as 0 and so selects the first tab.
				if ( -1 < newPage ) {
					SdeUiWidgetWebView widget = mWidgetManager.getWidgetIndex(newPage);
					mWidgetWebView = widget;
					dispTabWidget(widget);
				}
				else { //Application close
					logout();
					return;
				}
				break;
			case SdeUiVarSpec.REQUEST_CODE_BOOKMARK_LIST_ACTIVITY:
		    case SdeUiVarSpec.REQUEST_CODE_CONTENTS_LIST_ACTIVITY:
                String url = "";
                if (requestCode == SdeUiVarSpec.REQUEST_CODE_BOOKMARK_LIST_ACTIVITY) {
                    url = "BOOKMARK_URL";
		        }else {
		            url = "CONTENTS_URL";
                }
                //Bookmark Page
                if (0 == bundle.getString(url).length()) {
					url = "about:blank";
				} else {
					url = bundle.getString(url);
				}
				
				if (SdeCmnWhiteList.execWhiteList(this, url, mWidgetWebView)) {
					switch (resultCode) {
						case SdeUiVarSpec.RESULT_CODE_BOOKMARK_LIST_ACTIVITY_OPEN: // Display Current Tab
                        case SdeUiVarSpec.RESULT_CODE_CONTENTS_LIST_ACTIVITY_OPEN:
							final String url2 = url;
							// The current tab is resumed with its proxy reapplied before loading,
							// posted so it runs after this callback returns.
							final Handler handler = new Handler();
							handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										if (mWidgetWebView != null) {
											
											//  Proxy setting
											SdeCmnProxySettings.setProxy(SdeCntlTopActivity.this, mWidgetWebView);
											
											//  resume WebView
											mWidgetWebView.onResume();
											mWidgetWebView.resumeTimers();
											mWidgetWebView.loadUrl(url2);
										}
									} catch (Exception e) {
										SdeCmnLogTrace.d(new Throwable().getStackTrace(), "exception = " + e.getMessage());
										SdeCmnLogTrace.e(TAG, "run# Exception", e);
									}
								}
							});
							break;
						case SdeUiVarSpec.RESULT_CODE_BOOKMARK_LST_ACTIVITY_NEW_TAB: // Add a new tab
						case SdeUiVarSpec.RESULT_CODE_CONTENTS_LST_ACTIVITY_NEW_TAB:
							// The tab limit is checked again here, and the new tab gets the
							// already-approved URL.
							if (checkAddTabWidget()) {
								addTabWidget(url);
							} else {
								Toast.makeText(this, R.string.max_page_num, Toast.LENGTH_SHORT).show();
							}
							break;
                        default:
                            break;
					}
				}
				break;
			case SdeUiVarSpec.REQUEST_CODE_DB_BIOMETRIC_AUTH:
                // The preference held by the application is handed to the consumer saved by
                // getEncryptedSharedPreferences, and then both are cleared. This case is reached
                // only when tabs remain and the intent is non-null.
                SdeDataApplication application = (SdeDataApplication) getApplication();
                SharedPreferences pref = application.getSqlitePasswordPreference();
                mConsumer.accept(pref);
                application.setSqlitePasswordPreference(null);
                mConsumer = null;
                break;
		}
		
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
		
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)  {
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		
		// Widgets are not ready yet
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (mWidgetManager == null || mWidgetWebView == null)) {
			SdeCmnLogTrace.e(TAG, "dispatchKeyEvent#back key");
			return  super.dispatchKeyEvent(event);
		}
		// Get the number of tabs
		int listsize = mWidgetManager.getWidgetList().size();
		
		// On back key down, history is used first. With no history, another open tab is closed
		// with the animation, guarded by isRemoving so repeated presses during the 300 ms slide
		// start only one close. On the last tab, the finish message is shown unless in home-app
		// mode.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
				event.getAction() == KeyEvent.ACTION_DOWN) {

			// Go back if possible, otherwise close the current tab or finish
			if ( mWidgetWebView.canGoBack() ) {
				//Backward
				mWidgetWebView.goBack();
				return false;
			} else {
				if (listsize > 1) { //有其他可显示的tab
					
					if (!isRemoving) {
						isRemoving = true;
						//Close the current tab screen
						closeTabWidget(mWidgetWebView);
					}
					return true;

				} else {
					if (! isHomeApp) {
						// Displays the end message
						showFinishMessage();
					}
					return false;
				}	
			}
		}
		  
		// Other back events, such as key up, return focus to the current tab before the default
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			mWidgetWebView.requestFocus();
		}

		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		
		// Every button except delete-URL first moves focus to the WebView, which makes the address
		// bar listener restore its text and hide the keyboard. Delete-URL keeps focus in the bar
		// so clearing the text leaves it ready for input. Back and next refresh the toolbar after
		// navigating, and cancel stops loading only while the progress bar is visible.
		SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
		
		// Return to the top webview		
		if (v != mImageBtnDeleteUrl) {
			mWidgetWebView.requestFocus();
		}
		if (v == mImageBtnBack) {
			SdeCmnLogOperation.tapBtn(getBaseContext(), "BackBtn");
			//Back 
			if (mWidgetWebView.canGoBack()) {
				//Backward
				mWidgetWebView.goBack();
				refreshDispStatusToolBar();
			}
		} else if (v == mImageBtnNext) {
			SdeCmnLogOperation.tapBtn(getBaseContext(), "NextBtn");
			// Next
			if (mWidgetWebView.canGoForward()) {
				//Forward 
				mWidgetWebView.goForward();
				refreshDispStatusToolBar();
			}
		} else if (v == mImageBtnReload) {
			SdeCmnLogOperation.tapBtn(getBaseContext(), "ReloadBtn");
			// Reload  Current .
			mWidgetWebView.reload();
		} else if (v == mImageBtnDeleteUrl) {
			// Delete  all the text of addressbar flag
			mUriText.setText("");
		}  else if (v == mImageBtnCancelLoad) {
            SdeCmnLogOperation.tapBtn(getBaseContext(), "StopBtn");
            // Cancel the reload
            if(mProgressBar.getVisibility() == View.VISIBLE) {
                mWidgetWebView.stopLoading();
            }
        }  else if (v == mImageBtnMenu) {
            SdeCmnLogOperation.tapBtn(getBaseContext(), "HamburgerMenuBtn");
			// Display Sidebar Menu
			dispSideBarMenu();
		}
		
		SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
	}

    /**
     * Name and value pair kept in mAuthList and exposed through getmAuthList and setmAuthList.
     */
    public static class BasicAuthInfo {
		private String name;
		private String value;
		
		public final String getName() {
			return name;
		}
		public final void setName(String name) {
			this.name = name;
		}
		public final String getValue() {
			return value;
		}
		public final void setValue(String value) {
			this.value = value;
		}
	}

    public final List<BasicAuthInfo> getmAuthList() {
        return mAuthList;
    }

    public final void setmAuthList(List<BasicAuthInfo> mAuthList) {
        this.mAuthList = mAuthList;
    }

    public FrameLayout getMainToolBarLayout() {
        return mMainToolBarLayout;
    }

    // Biometric addition
    private Consumer<SharedPreferences> mConsumer;

    /**
     * Entry point for getting the database key preferences. The consumer receives them, or null
     * when biometric authentication is required but not available.
     */
    public void biometricAuth(Consumer<SharedPreferences> consumer) {
       getEncryptedSharedPreferences(consumer);
    }

    /** Take DB encryption key based on biometric authentication
          Take encryption key
     */
    private void getEncryptedSharedPreferences(Consumer<SharedPreferences> consumer) {
        // Reads the "databaseInformation" preferences: password type defaults to "secure" and the
        // input duration to 2. Only the type "biometric" requires strong biometrics; when they are
        // unavailable the consumer gets null and the check has already shown a dialog.
        Context context = getApplicationContext();
        SharedPreferences authPreference = context.getSharedPreferences("databaseInformation", Context.MODE_PRIVATE);
        String password_type = authPreference.getString("passwordtype", "secure");
        int id_input_duration = authPreference.getInt("duration", 2);
        boolean useBiometric = false;

        // password_type depends on the value of android ,get key for sqlite encryption
        if (password_type.equals("biometric")) {
            // Returns if the biometric function is not available
            if(!checkBiometricAuthAvailable()) {
                SdeCmnLogTrace.w(TAG,"biometric can not use");
                consumer.accept(null);
                return ;
            }
            useBiometric = true;
        }
        SharedPreferences sharedPreferences = null;
        try {
            try {
                // On success the preferences are stored on the application and handed on in the
                // finally block below. A GeneralSecurityException leaves them null and opens the
                // prompt activity instead, without a transition animation, with the consumer kept
                // in mConsumer until onActivityResult answers. Other exceptions propagate without
                // calling the consumer.
                sharedPreferences = SdeExecSqlBiometricPromptActivity.getPreferences(this, useBiometric, id_input_duration);
                ((SdeDataApplication) getApplication()).setSqlitePasswordPreference(sharedPreferences);
            } catch (GeneralSecurityException e) {
                SdeCmnLogTrace.e(TAG,e.getClass().getSimpleName());
                SdeCmnLogTrace.e(TAG,e.getMessage());
                // Ask the user via the prompt activity; the result arrives in onActivityResult
                Intent intent = new Intent(this, SdeExecSqlBiometricPromptActivity.class);
                mConsumer = consumer;
                startActivityForResult(intent, SdeUiVarSpec.REQUEST_CODE_DB_BIOMETRIC_AUTH);
                overridePendingTransition(0,0);
            }
        } finally {
            // Pass the obtained preferences to the caller
            if (sharedPreferences != null) {
                // The consumer receives the preference read back from the application, which is
                // the one just stored, and the application copy is then cleared.
                SdeDataApplication application = (SdeDataApplication) getApplication();
                SharedPreferences pref = application.getSqlitePasswordPreference();
                consumer.accept(pref);
                application.setSqlitePasswordPreference(null);
            }
        }
    }
    /**
     *  Check if biometric authentication can be used
     * @return true if biometric authentication can be used
     */
    private boolean checkBiometricAuthAvailable() {
        // Asks for BIOMETRIC_STRONG. Any result other than BIOMETRIC_SUCCESS shows a dialog with
        // an OK button and returns false.
        boolean ret = false;
        BiometricManager biometricManager = BiometricManager.from(this);
        int canAuth = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        switch(canAuth) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                // authentication possible
                SdeCmnLogTrace.d(TAG,"BIOMETRIC_SUCCESS");
                ret = true;
                break;
            default:
                // authentication not possible
                SdeCmnLogTrace.d(TAG,"BIOMETRIC_ERROR");
                new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.biometricAuth_can_not_authenticate_title))
                    .setMessage(getResources().getString(R.string.biometricAuth_can_not_authenticate_text))
                    .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    }).show();
            break;
        }

        return ret;
    }

    /**
     * These interface methods do nothing and return false, so events that reach them are left
     * unconsumed; the address bar uses the listeners from initUrlEditText.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
