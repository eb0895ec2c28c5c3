/*
 * Decides whether the app may start by running device checks and, when one fails, recording a
 * DisableLaunchReason that callers read afterwards through getDisableLaunchReason. The checks read
 * the ADB setting, scan /proc/mounts for a model-specific SD card path, read a shared USB
 * connection flag, run getprop for the boot-completed property, and look for a required process
 * through ActivityManager or by running ps. The two isEnableLaunch overloads chain these checks in
 * different orders. The reason field is state shared across calls: each failing check overwrites
 * it and nothing clears it.
 */
package com.zenlabex.jp.sbrowser4android.common;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiSharedData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Scanner;

/*
 *------------------------------------------
 * 起動監視
 *------------------------------------------
 */
public class SdeCmnLaunchMonitor
{
    /**
     * Null until some isEnableLaunch call fails a check; a later passing call leaves the earlier
     * reason in place, so it is meaningful only right after a false result.
     */
    private DisableLaunchReason disableReason_;

    // メンバ変数定義
    private Context context_;                   // アプリケーションコンテキスト
    private final static String TAG = "SdeCmnLaunchMonitor";
    /**
     * Mount points looked for in /proc/mounts; PATH2 is used for any model not listed below, and
     * the others pair with PRODUCT_MODEL, PRODUCT_MODEL3 and PRODUCT_MODEL4 in isMoundSDCard.
     */
    public static final String EXTERNAL_SDCARD_PATH = "/mnt/ext_sdcard";
    public static final String EXTERNAL_SDCARD_PATH2 = "/storage/sdcard1";
    public static final String EXTERNAL_SDCARD_PATH3 = "/mnt/sdcard2";
    public static final String EXTERNAL_SDCARD_PATH4 = "/mnt/sdcard/external_sd";

    /**
     * Compared for exact equality, case included, with Build.MODEL to pick which mount path to
     * search for.
     */
    public static final String PRODUCT_MODEL = "LT-TLA";
    public static final String PRODUCT_MODEL3 = "Sony Tablet S";
    public static final String PRODUCT_MODEL4 = "N-06D";

    /**
     *------------------------------------------------------------
     * 説明 : 起動停止要因
     *------------------------------------------------------------
     */
    public enum DisableLaunchReason {
        /**
         * Each reason carries the string resource id of its message, handed back by toStringResId.
         */
        MSG_REASON_USB_DEBUG(R.string.msg_reason_usb_debug),
        MSG_REASON_MOUNT_EXTERNAL_STORAGE(R.string.msg_reason_mount_external_storage),
        MSG_REASON_SAFE_MODE(R.string.msg_reason_safe_mode),
        MSG_REASON_USB_DEVICE_CONNECTED(R.string.msg_reason_usb_connected),
        MSG_REASON_NO_LAUNCH_ESSENTIALPROCESS(R.string.msg_reason_no_launch_essentialprocess),
        MSG_REASON_SCREENOFF_TIMEOUT(R.string.msg_reason_screenoff_timeout),
        MSG_REASON_USB_DEVICE_CONNECTING(R.string.msg_reason_usb_connecting),
        MSG_REASON_ACCEPT_BOOT_COMPLETED(R.string.msg_reason_boot_completed),
        MSG_REASON_OTHER(R.string.msg_reason_other);

        private int value;

        DisableLaunchReason(int arg) {
            this.value = arg;
        }

        public int toStringResId() {
            return this.value;
        }
    }

    //  引数：Context   コンテキスト
    public SdeCmnLaunchMonitor(Context context) {
        context_ = context;
    }

    /*-------------------------------------------------------------
    *  説明 ：起動可能かどうかの判定
    *  引数 ：monitor           0以外の場合USBデバッグチェックを行う
    *       checkStorage      0以外の場合外部ストレージ・USB接続チェックを行う
    *       pslist            必須プロセス名
    *  戻値 ：起動可能な場合 true、起動禁止の場合 false
    *-------------------------------------------------------------*/
    public boolean isEnableLaunch(int monitor, int checkStorage, String pslist)
    {

        SdeCmnLogTrace.d(TAG, "isEnableLaunch#IN");
        // The boot check stands outside the else-if chain below. On API 16 and up a false result
        // sets the reason, but the chain still runs, and any failing check in it overwrites that
        // reason, so the last failure is the one reported. Within the chain only the first failing
        // check sets the reason: essential process first, then USB debug when monitor is non-zero,
        // then SD card mount and USB host when checkStorage is non-zero.
        boolean retVal = true;

        // API16以降の場合、boot完了チェック
        if ((Build.VERSION.SDK_INT >= 16) && !acceptBootCompleted()) {
            SdeCmnLogTrace.d(TAG, "isEnableLaunch#OUT return acceptBootCompleted() false");
            disableReason_ = DisableLaunchReason.MSG_REASON_ACCEPT_BOOT_COMPLETED;
            retVal = false;
        }

        // 必須プロセスチェック
        if (!isLaunchEssentialProcess(pslist)) {
            SdeCmnLogTrace.d(TAG, "isEnableLaunch#OUT return isLaunchEssentialProcess() false");
            disableReason_ = DisableLaunchReason.MSG_REASON_NO_LAUNCH_ESSENTIALPROCESS;
            retVal = false;
        }
        // USBデバッグチェック
        else if ((0 != monitor) && isUsbDebugMode()) {
            SdeCmnLogTrace.d(TAG, "isEnableLaunch#OUT return isUsbDebugMode() false");
            disableReason_ = DisableLaunchReason.MSG_REASON_USB_DEBUG;
            retVal = false;
        }
        // 外部ストレージマウント
        else if ((0 != checkStorage) && isMoundSDCard()) {
            SdeCmnLogTrace.d(TAG, "isEnableLaunch#OUT return isMoundSDCard() false");
            disableReason_ = DisableLaunchReason.MSG_REASON_MOUNT_EXTERNAL_STORAGE;
            retVal = false;
        }
        // USBホストチェック
        else if ((0 != checkStorage) && isUSBConnecting()) {
            SdeCmnLogTrace.d(TAG, "isEnableLaunch#OUT return isUSBConnecting() false");
            disableReason_ = DisableLaunchReason.MSG_REASON_USB_DEVICE_CONNECTING;
            retVal = false;
        }

        SdeCmnLogTrace.d(TAG, "isEnableLaunch#OUT");
        return retVal;
    }

    /**
     * Variant without the boot and storage checks. USB debug comes first here, so with monitor
     * non-zero and ADB on, the reason is USB_DEBUG even when the required process is also absent.
     */
    public boolean isEnableLaunch(int monitor, String pslist)
    {

        SdeCmnLogTrace.d(TAG, "isEnableLaunch#IN");
        boolean retVal = true;

        // USBデバッグチェック
        if ((0 != monitor) && isUsbDebugMode()) {
            SdeCmnLogTrace.d(TAG, "isEnableLaunch#OUT return isUsbDebugMode() false");
            disableReason_ = DisableLaunchReason.MSG_REASON_USB_DEBUG;
            retVal = false;
        }
        // 必須プロセスチェック
        else if (!isLaunchEssentialProcess(pslist)) {
            SdeCmnLogTrace.d(TAG, "isEnableLaunch#OUT return isLaunchEssentialProcess() false");
            disableReason_ = DisableLaunchReason.MSG_REASON_NO_LAUNCH_ESSENTIALPROCESS;
            retVal = false;
        }

        SdeCmnLogTrace.d(TAG, "isEnableLaunch#OUT");
        return retVal;
    }

    /**
     * 停止要因を取得する
     */
    public DisableLaunchReason getDisableLaunchReason() {
        // Returns null if no check has failed since construction.
        return disableReason_;
    }

    /* ----------------------------------------------------------
     * Function     : USBデバッグかどうか
     * param        : void
     * return       : boolean(true...USBデバッグ起動モード
     *              : 　　　　　　  false...非USBデバッグ起動モード
     * ----------------------------------------------------------*/
    public boolean isUsbDebugMode()
    {
        SdeCmnLogTrace.d(TAG, "isUsbDebugMode#IN");

        boolean retVal = false;
        ContentResolver cr = context_.getContentResolver();
        // A missing setting reads as 0 (debugging off); only the exact value 1 counts as on.
        int adbEnabled = Settings.Global.getInt(cr, Settings.Global.ADB_ENABLED, 0);
        if (adbEnabled == 1) {
            retVal = true;
        }
        SdeCmnLogTrace.d(TAG, "isUsbDebugMode#OUT retVal : " + retVal);
        return retVal;
    }

    /* ----------------------------------------------------------
     * Function     : 外部ストレージ(microSD)がマウントされているか
     * param        : void
     * return       : boolean(true...外部ストレージ(microSD)がマウント中
     *              : 　　　　　　  false...外部ストレージ(microSD)がアンマウント中)
     * ----------------------------------------------------------*/
    public boolean isMoundSDCard()
    {
        SdeCmnLogTrace.d(TAG, "isMoundSDCard#IN");
        // 機種ごとに外部ストレージのパスが異なる
        boolean retVal = false;
        // For example, a model string of "N-06D" searches for /mnt/sdcard/external_sd, while any
        // unlisted model searches for /storage/sdcard1.
        if (Build.MODEL.equals(PRODUCT_MODEL)) {
            retVal = isMounted(EXTERNAL_SDCARD_PATH);
        } else if (Build.MODEL.equals(PRODUCT_MODEL3)) {
            retVal = isMounted(EXTERNAL_SDCARD_PATH3);
        } else if (Build.MODEL.equals(PRODUCT_MODEL4)) {
            retVal = isMounted(EXTERNAL_SDCARD_PATH4);
        } else {
            retVal = isMounted(EXTERNAL_SDCARD_PATH2);
        }
        SdeCmnLogTrace.d(TAG, "isMoundSDCard#OUT return : " + retVal);
        return retVal;
    }

    /* ----------------------------------------------------------
     * Function     : 指定のパスがマウントされているか
     * param        : String...ストレージパス
     * return       : boolean(true...マウント中
     *              : 　　　　　　  false...アンマウント中)
     * ----------------------------------------------------------*/
    private boolean isMounted(String path) {
        boolean retVal = false;

        File procMounts = new File("/proc/mounts");
        String readBuf;
        // Each /proc/mounts line is tested with a plain substring match, so the path may appear
        // anywhere in the line. The first hit ends the scan, and the Scanner is closed by
        // try-with-resources.
        try (Scanner findBuf = new Scanner(new FileInputStream(procMounts))) {
            while (findBuf.hasNextLine()) {
                readBuf = findBuf.nextLine();
                // パスが含まれているか
                if (readBuf.contains(path)) {
                    retVal = true;
                    break;
                }
            }
        } catch (FileNotFoundException e) {
           // A missing /proc/mounts is rethrown unchecked, so a caller of isMoundSDCard gets a
           // RuntimeException instead of false.
           throw new RuntimeException(e);
        }
        return retVal;
    }

    /* ----------------------------------------------------------
     * Function     : 必須プロセス起動チェック
     * param        : String...必須プロセス名
     * return       : boolean(true...起動可能
     *              : 　　　　　　  false...起動許可しない)
     * ----------------------------------------------------------*/
    public boolean isLaunchEssentialProcess(String pslist)
    {
        SdeCmnLogTrace.d(TAG, "isLaunchMDMApp#IN");
        boolean retVal = false;

        // 必須プロセスの指定が無ければ起動可能
        if ((null == pslist) || pslist.isEmpty()) {
            // A null or empty name turns this check off and passes at once, before any system
            // query.
            return true;
        } else if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Up to API 21 (LOLLIPOP), ActivityManager's running process list is searched for a
            // processName exactly equal to pslist. A null service or a null list yields false.
            // Later releases use ps through containProcessList instead.
            ActivityManager mActiviyManager = (ActivityManager)context_.getSystemService(Context.ACTIVITY_SERVICE);
            if (null == mActiviyManager) {
                SdeCmnLogTrace.d(TAG, "isLaunchMDMApp#OUT return : " + false +" (null == mActiviyManager)");
                return false;
            }

            final List<ActivityManager.RunningAppProcessInfo> pList = mActiviyManager.getRunningAppProcesses();
            if (null == pList) {
                SdeCmnLogTrace.d(TAG, "isLaunchMDMApp#OUT return : " + false +" (null == processList)");
                return false;
            }

            for (ActivityManager.RunningAppProcessInfo process : pList) {
                if (process.processName.equals(pslist)) {
                    retVal = true;
                    break;
                }
            }
        } else {
            retVal = containProcessList(pslist);
            if (!retVal) {
                SdeCmnLogTrace.d(TAG, "isLaunchMDMApp#OUT return : " + false +" (not contain pslist)");
                return false;
            }
        }

        SdeCmnLogTrace.d(TAG, "isLaunchMDMApp#OUT return : " + retVal);
        return retVal;
    }

    /* ----------------------------------------------------------
     * Function     : USBHostの接続状態を確認
     * param        : void
     * return       : boolean(true...接続中
     *              : 　　　　　　  false...非接続)
     * ----------------------------------------------------------*/
    private boolean isUSBConnecting()
    {
        SdeCmnLogTrace.d(TAG, "isUSBConnecting#IN");

        // USB端末接続状態取得
        boolean retVal = SdeUiSharedData.getUsbConnectState(context_);

        SdeCmnLogTrace.d(TAG, "isUSBConnecting#OUT return : " + retVal);
        return retVal;
    }

    /* ----------------------------------------------------------
     * Function     : bootcompletedチェック
     * param        : void
     * return       : boolean(true...起動可能
     *              : 　　　　　　  false...起動許可しない)
     * ----------------------------------------------------------*/
    private boolean acceptBootCompleted()
    {
        SdeCmnLogTrace.d(TAG, "acceptBootCompleted#IN");

        String cmd = "getprop sys.boot_completed";
        Process process = null;
        BufferedReader reader = null;
        String cmdreturn = "";

        try {
            // Runs getprop as a child process, waits for it to exit, then joins every output line
            // into one string with no separator. If exec or reading throws, cmdreturn stays "" and
            // the method returns false. An interrupt restores the thread's interrupt flag before
            // reaching that result.
            process = Runtime.getRuntime().exec(cmd);
            process.waitFor();

            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line = ""; (line = reader.readLine()) != null;) {
                cmdreturn += line;
            }

            reader.close();
            process.destroy();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            SdeCmnLogTrace.e(TAG,  "acceptBootCompleted# InterruptedException", e);
        } catch (Exception e) {
            SdeCmnLogTrace.e(TAG,  "acceptBootCompleted# Exception", e);
        }

        SdeCmnLogTrace.d(TAG, "cmdreturn = " + cmdreturn);
        SdeCmnLogTrace.d(TAG, "acceptBootCompleted#OUT");
        // True only when the output is non-empty and parses to a non-zero integer: "1" gives true,
        // while "0" or no output gives false.
        return ((null != cmdreturn) && (0 != cmdreturn.length()) && (0 != Integer.parseInt(cmdreturn)));
    }

    /* ----------------------------------------------------------
     * Function     : プロセス起動チェック(psコマンド)
     * param        : String...プロセス名
     * return       : boolean(true...起動可能
     *              : 　　　　　　  false...起動許可しない)
     * ----------------------------------------------------------*/
    private boolean containProcessList(String pslist)
    {
        SdeCmnLogTrace.d(TAG, "containProcessList#IN");
        ProcessBuilder pb = new ProcessBuilder();
        // ps receives at most the last 15 characters of the name. For example,
        // "com.example.agent.core" (22 characters) is passed as "mple.agent.core".
        int ProcessNameLimit = 15;

        // プロセス名が長い場合は末尾15文字でpsに渡す
        if (pslist.length() > ProcessNameLimit) {
            String lastProcessName = pslist.substring(pslist.length() - ProcessNameLimit);
            pb = new ProcessBuilder("ps", lastProcessName);
        } else {
            pb = new ProcessBuilder("ps", pslist);
        }
        Process process;

        try {
            process = pb.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;

            while ((line = reader.readLine()) != null) {
                // A line matches when the first occurrence of the full name, not the 15-character
                // tail, ends exactly at the line's end, so the name must be the last column of the
                // ps output.
                if (line.indexOf(pslist) == (line.length() - pslist.length())) {
                    reader.close();
                    return true;
                }
            }

            reader.close();
            process.destroy();
        } catch (Exception e) {
            // Any failure starting ps or reading its output is logged and ends in false.
            SdeCmnLogTrace.e(TAG,  "containProcessList# Exception", e);
        }
        return false;
    }

}
