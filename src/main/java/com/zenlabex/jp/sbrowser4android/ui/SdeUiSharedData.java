package com.zenlabex.jp.sbrowser4android.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Pair;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;

import java.io.File;
import java.util.Map;

/**
 * Utility class for SecureBrowser for sharedPreferences
 */
public class SdeUiSharedData {

    public static final String KEY_SHARED_PREF_OFFLINE_CONTENTS = "offline_contents_version";
    public static final String KEY_SHARED_PREF_BLOCK_LIST = "blockList";
    public static final String KEY_SHARED_PREF_SSID_LIST = "ssidList";
    public static final String SQLCIPHER_ENCRYPT_PASSWORD = "sqlitePassword";
    public static final String DEVICE_STATE ="device_state";
    public static final String AUTH_STATE ="auth_state";
    public static final String DATABASE_INFORMATION = "databaseInformation";
    public static final String TOKEN = "token";

    private static final String SECURE_BROWSER_SDE = "SECURE_BROWSER_SDE";
    private static final String DL_FILELIST_MNG_DATA = "dl_filelist_mng_data";
    private static final String TYPE = "_type";
    private static final String BOOKMARK_DATA = "bookmark_data";
    private static final String SECURITY_PROFILE_DATA = "security_profile_data";
    private static final String KEY_DEVICE_SETTING_OBSERVER_FOR_TERM = "device_setting_observer_for_term";
    private static final String KEY_STORAGE_CONNECTED = "StorageConnected";
    private static final String KEY_RECEIVED_USB_BROADCAST = "receivedUsbBroadcast";

    // Nothing to do.
    private SdeUiSharedData() {
    }

    /**
     * Get bookmark preferences file path
     * @param context
     * @return path
     */
    public static String getBookmarkPreferencesFilePath(Context context) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace(), "return = " + context.getFilesDir().getParent() + "/shared_prefs/bookmark_data.xml");
        // The path is built by hand from the parent of the files directory plus "shared_prefs",
        // and the file name must match BOOKMARK_DATA with ".xml" for the existence check below to
        // see the file getSharedPreferences writes.
        return context.getFilesDir().getParent() + "/shared_prefs/bookmark_data.xml";
    }

    /**
     * Check if bookmark preferences file exists
     * @param context
     * @return true : exist, false : does not exist
     */
    public static boolean isExistBookmarkPreferencesFile(Context context) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        // Only the file on disk is checked, so a bookmark file that exists but holds no entries
        // still counts as present.
        File file = new File(getBookmarkPreferencesFilePath(context));
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace(), "return = " + file.exists());
        return file.exists();
    }

    /**
     * The constant names of this enum are used as preference keys, so their spelling is part of
     * the stored format.
     */
    public enum SECURITY_PARAMS {
        REMOVABLE_STORAGE_MONITOR,
        DISABLE_BLUETOOTH,
        TOKEN,
        USB_DEBUG_MODE;
    }

    /**
     * The constant names of this enum are used as keys in the token file.
     */
    public enum TOKEN_PARAMS {
        FCM,
        GET_VERSION;
    }

    public static void setSecurityInfo(Context context, SECURITY_PARAMS key, int data) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "key = " + key + " data = " + data);
        // Only this method tolerates a null context; it returns without writing. Every other
        // method here dereferences context directly.
        if (context == null) {
            SdeCmnLogTrace.d(new Throwable().getStackTrace());
            return;
        }
        // Keys are the enum constant names, e.g. "DISABLE_BLUETOOTH", so renaming a
        // SECURITY_PARAMS constant orphans its stored value and reads fall back to the default.
        SharedPreferences pref = context.getSharedPreferences(SECURITY_PROFILE_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key.toString(), data);
        // commit() writes synchronously and blocks the calling thread until the value is on disk,
        // so a get right after this call sees the new value. The same holds for every setter here.
        editor.commit();
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    /**
    * get bookmark url
    */
    public static String getBookmarkUrl(Context context, String title) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "title = " + title);

        SharedPreferences pref = context.getSharedPreferences(BOOKMARK_DATA, Context.MODE_PRIVATE);
        // Returns null for a title that has no bookmark.
        String retVal = pref.getString(title,  null);
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace(), "retVal = " + retVal);
        return retVal;
    }


    /**
     * Get all key, value
     */
    public static Map<String,?> getBookmarAllKey(Context context) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        SharedPreferences pref = context.getSharedPreferences(BOOKMARK_DATA, Context.MODE_PRIVATE);
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
        // The map holds every entry of the bookmark_data file, title to URL, so any other key
        // written to that file would show up here as a bookmark.
        return pref.getAll();
    }

    /**
    * set screen capture directory
    */
    public static void setScreenDir(Context context, String dir) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "isConnected = " + dir);
        SharedPreferences pref = context.getSharedPreferences(DEVICE_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ScreenCaptureDir", dir);
        editor.commit();
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    /**
    * get screen capture directory (defaults to Pictures/Screenshots)
    */
    public static String getScreenDir(Context context) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "");
        SharedPreferences pref = context.getSharedPreferences(DEVICE_STATE, Context.MODE_PRIVATE);
        String dir = pref.getString("ScreenCaptureDir", null);
        // An empty stored path is treated the same as a missing one, so storing "" through
        // setScreenDir resets to the public Pictures/Screenshots directory. The fallback is
        // recomputed on each call and never written back.
        if (dir == null || dir.isEmpty()) {
            final File path = Environment.getExternalStoragePublicDirectory(Environment
                    .DIRECTORY_PICTURES);
            final File dir2 = new File(path, "Screenshots");
            dir = dir2.getAbsolutePath();
        }
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
        return dir;
    }


    /**
    * set token
    */
    public static void setToken(Context context, TOKEN_PARAMS key, String data) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "key = " + key);
        SharedPreferences pref = context.getSharedPreferences(TOKEN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Stored under the TOKEN_PARAMS constant name, e.g. "FCM", in the "token" file. Renaming a
        // constant loses its stored value, and getToken then returns null.
        editor.putString(key.toString(), data);
        editor.commit();
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    /**
    * get token
    */
    public static String getToken(Context context, TOKEN_PARAMS key) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "");
        SharedPreferences pref = context.getSharedPreferences(TOKEN, Context.MODE_PRIVATE);
        // Returns null when no token has been stored for the key.
        String retVal = pref.getString(key.toString(), null);
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
        return retVal;
    }


    /**
    * add bookmark
    */
    public static void addBookmark(Context context, String title, String url) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "title = " + title + " url = " + url);
        SharedPreferences pref = context.getSharedPreferences(BOOKMARK_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The title is the key, so a second bookmark with the same title replaces the URL of the
        // first, and titles stay unique.
        editor.putString(title, url);
        editor.commit();
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());

    }

    /**
     * remove bookmark
     */
    public static void removeBookmark(Context context, String title) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "title = " + title);
        SharedPreferences pref = context.getSharedPreferences(BOOKMARK_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(title);
        editor.commit();
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }


    /**
     * get security info
     */
    public static int getSecurityInfo(Context context, SECURITY_PARAMS key) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "key = " + key);

        SharedPreferences pref = context.getSharedPreferences(SECURITY_PROFILE_DATA, Context.MODE_PRIVATE);
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace(), "return = " + pref.getInt(key.toString(), 1));
        // Any key never stored reads back as 1, so an unset security parameter counts as 1 rather
        // than 0; callers that test for 0 see only values explicitly saved through
        // setSecurityInfo.
        return pref.getInt(key.toString(), 1);
    }

    /**
    * add DlFileMngInfo
    */
    public static void addDlFileMngInfo(Context context, String localFileName, String originalFileName, String mimetype) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "fileName = " + localFileName + " originalFileName = " + originalFileName);
        SharedPreferences pref = context.getSharedPreferences(DL_FILELIST_MNG_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(localFileName, originalFileName);
        // The MIME type sits in the same file under the local name plus "_type", e.g. "a1.bin" and
        // "a1.bin_type". A stored file name that itself ends in "_type" would collide with another
        // file's type entry.
        editor.putString(localFileName + TYPE, mimetype);
        editor.commit();

        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    /**
     * get DlFileMngInfo
     */
    public static Pair<String, String> getDlFileMngInfo(Context context, String localFileName) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "fileName = " + localFileName);
        SharedPreferences pref = context.getSharedPreferences(DL_FILELIST_MNG_DATA, Context.MODE_PRIVATE);
        // default is original value.
        String retVal = pref.getString(localFileName, localFileName);
        // An unknown or removed entry is reported as a generic binary type.
        String retVal2 = pref.getString(localFileName + TYPE, "application/octet-stream");

        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace(), "return = " + retVal + "," + retVal2);
        return new Pair<String, String>(retVal, retVal2);
    }
    /**
     * delete DlFileMngInfo
     */
    public static void deleteDlFileMngInfo(Context context, String localFileName) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "fileName = " + localFileName);
        SharedPreferences pref = context.getSharedPreferences(DL_FILELIST_MNG_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(localFileName);
        // Both keys of a pair are removed in one commit so that a name entry is never left without
        // its type or the reverse.
        editor.remove(localFileName + TYPE);
        editor.commit();

        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    /**
     * delete all
     */
    public static void clearDlFileMngInfo(Context context) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        SharedPreferences pref = context.getSharedPreferences(DL_FILELIST_MNG_DATA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // This wipes every download entry, names and types together, from the dl_filelist_mng_data
        // file only.
        editor.clear();
        editor.commit();
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }


    /**
    * add string
     */
    public static void setString(Context context, String key, String value) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "key = " + key);
        SharedPreferences pref = getSP(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        edit.commit();
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    /**
     * get string
     */
    public static String getString(Context context, String key) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "key = " + key);
        SharedPreferences pref = getSP(context);
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
        // Returns null when the key is absent from the generic string file.
        return pref.getString(key, null);
    }

    /**
     * Generic strings from setString and getString live in their own file, "SECURE_BROWSER_SDE",
     * apart from the named files used elsewhere, so clearSP removes only those entries.
     */
    private static SharedPreferences getSP(Context context) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
        return context.getSharedPreferences(SECURE_BROWSER_SDE, Context.MODE_PRIVATE);
    }

    /**
     * Clears only the generic string file; bookmarks, tokens, security values, device state and
     * auth state are kept.
     */
    public static void clearSP(Context context) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        SharedPreferences pref = context.getSharedPreferences(SECURE_BROWSER_SDE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    /**
     * Stores the USB connection status.
     * 
     * @param context context of caller
     * @param isConnected connection status (true:connected false: not connected)
     */
    public static void setUsbConnectState(Context context, boolean isConnected) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "isConnected = " + isConnected);
        SharedPreferences pref = context.getSharedPreferences(DEVICE_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("UsbConnected", isConnected);
        editor.commit();
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }
    
    /**
     * getUsbConnected status.
     *
     * @param context context of caller
     * @return boolean value
     */
    public static boolean getUsbConnectState(Context context) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        SharedPreferences pref = context.getSharedPreferences(DEVICE_STATE, Context.MODE_PRIVATE);

        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
        // Reads false until a connection is recorded, and again after the device_state file is
        // cleared.
        return pref.getBoolean("UsbConnected", false);
    }
    /**
     * Stores the USB receiving status.
     * 
     * @param context context of caller
     * @param isReceived boolean value
     */
    public static void setReceivedUsbBroadcast(Context context, boolean isReceived) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "isReceived = " + isReceived);
        SharedPreferences pref = context.getSharedPreferences(DEVICE_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_RECEIVED_USB_BROADCAST, isReceived);
        editor.commit();
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }
    
    /**
     * getReceivedUsbBroadcast status.
     *
     * @param context context of caller
     * @return boolean value
     */
    public static boolean getReceivedUsbBroadcast(Context context) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        SharedPreferences pref = context.getSharedPreferences(DEVICE_STATE, Context.MODE_PRIVATE);

        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace(), "return = " + pref.getBoolean(KEY_RECEIVED_USB_BROADCAST, false));
        // Reads false until setReceivedUsbBroadcast stores true, and again after the device_state
        // file is cleared.
        return pref.getBoolean(KEY_RECEIVED_USB_BROADCAST, false);
    }
    
    /**
     * Stores the External Storage connection status.
     * 
     * @param context context of caller
     * @param isConnected connection status (true:connected false: not connected)
     */
    public static void setExternalStorageState(Context context, boolean isConnected) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "isConnected = " + isConnected);
        SharedPreferences pref = context.getSharedPreferences(DEVICE_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_STORAGE_CONNECTED, isConnected);
        editor.commit();
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }
    
    /**
     * getExternalStorageState status.
     *
     * @param context context of caller
     * @return boolean value
     */
    public static boolean getExternalStorageState(Context context) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        SharedPreferences pref = context.getSharedPreferences(DEVICE_STATE, Context.MODE_PRIVATE);
        
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace(), "return = " + pref.getBoolean(KEY_STORAGE_CONNECTED, false));
        // Reads false until a connection is recorded, and again after clearDeviceStatePref.
        return pref.getBoolean(KEY_STORAGE_CONNECTED, false);
    }

    /**
     * deleting a preference of device state from shared preferences file.
     * 
     * @param context context of caller
     */
    public static void clearDeviceStatePref(Context context) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());
        // Clears every device_state entry: the USB and storage flags, the broadcast flag and the
        // screen capture directory. After this, getScreenDir falls back to its default.
        SharedPreferences pref = context.getSharedPreferences(DEVICE_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    /**
     * Stores the auth status.
     *
     * @param context context of caller
     * @param isAuth auth status
     */
    public static void setAuthState(Context context, boolean isAuth) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace(), "isAuth = " + isAuth);
        SharedPreferences pref = context.getSharedPreferences(AUTH_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Auth", isAuth);
        editor.commit();
        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace());
    }

    /**
     * getAuth status.
     *
     * @param context context of caller
     * @return boolean value
     */
    public static boolean getAuthState(Context context) {
        // print function start log
        SdeCmnLogTrace.dIn(new Throwable().getStackTrace());

        SharedPreferences pref = context.getSharedPreferences(AUTH_STATE, Context.MODE_PRIVATE);

        // print function end log
        SdeCmnLogTrace.dOut(new Throwable().getStackTrace(), "return = " + pref.getBoolean("Auth", false));
        // An auth state that was never set, or was removed when the auth_state file was cleared,
        // reads as false.
        return pref.getBoolean("Auth", false);
    }

}
