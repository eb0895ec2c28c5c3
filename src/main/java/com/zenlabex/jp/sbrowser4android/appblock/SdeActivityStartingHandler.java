/*
 * Decides, each time the listener callback fires, whether to open SdeLockScreenActivity. A lock
 * request opens it at once. Otherwise the handler reads /proc/<pid>/cgroup for each given pid and
 * counts a process as blocked when a line is a foreground cpu line and the process's stat field at
 * index 13 is not "0". The first blocked process ends the scan and starts the lock screen from the
 * stored context. The callback is synchronized, so overlapping calls on one instance run one at a
 * time.
 */
package com.zenlabex.jp.sbrowser4android.appblock;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.control.SdeLockScreenActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Pattern;

/**
 * アプリブロッククラス
 * アプリ起動時にタスクのプロセスのCGroupファイルをチェックし、
 * Foregroundのものに所定文字列が含まれている場合にはブロックアクティビティを起動する
 * 
 */
public class SdeActivityStartingHandler implements SdeActivityStartingListener  {
    
    // タグ
    private static final String TAG = "SdeActivityStartingHandler";
    
    /**
     * Marker sought in each cgroup line; a match at index 0 does not count, because the check
     * needs an index above zero.
     */
    private static final String CPU_VALUE = "cpu:";
    /**
     * A cgroup line containing this name is treated as background and ignored.
     */
    private static final String BACK_GROUND_VALUE = "bg_non_interactive";
    private static final String WAKEUP_VALUE = "hrtimer_wakeup";
    private static final String TIMER_LIST = "/proc/timer_list";
    /**
     * Formatted with a pid, so pid 1234 gives "/proc/1234/cgroup".
     */
    private static final String CGROUP_FORMAT = "/proc/%d/cgroup";
    private static final String CHARSET_NAME = "UTF-8"; //API一覧のうち最新端末では共通のため直接指定
    private static String debugStr = null;

    /**
     * Handler() binds to the looper of the thread running the constructor, so that thread must
     * have a looper or construction throws.
     */
    private Handler handler;

    /**
     * Used to start the lock screen activity and to look up system services.
     */
    private Context mContext;
    /*
     * コンストラクタ
     */
    public SdeActivityStartingHandler(Context context) {
        mContext = context;
        handler = new Handler();
    }

    /**
     * アプリ起動イベントハンドラ
     * 
     * @param pids  プロセスIDのリスト
     * @param isLock  ロックアプリ起動時true
     */
    @Override
    public synchronized void onActivityStarting(List<Integer> pids, boolean isLock) {
        // A lock request skips the process check entirely.
        if(isLock){
            blockActivity();
        }else if (checkForegroundBadPid(pids)) {
            SdeCmnLogTrace.d(TAG, "app blocked");
            blockActivity();
        }
    }
    
    /**
     * プロセスのCGroupリストから、禁止プロセスかチェックする。
     * プロセスがForegroundであり、バックグランド以外の所定値が含まれている場合、
     * 禁止プロセスと判定してtrueを返す
     * @param pids プロセスIDのリスト
     * @return 禁止アプリが存在している場合true
     */
    private boolean checkForegroundBadPid(List<Integer> pids) {
        // Stays false for an empty list or when no file marks a process.
        boolean bRet = false;
        for (int index = 0; index < pids.size(); index++) {
            
            int pid = pids.get(index);
            File cgroupFile = new File(String.format(CGROUP_FORMAT, pid));
            String line;
            // Try-with-resources closes each reader; an IOException is logged and the loop moves
            // on to the next pid.
            try  ( BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(cgroupFile), CHARSET_NAME)) ){
                while ((line = reader.readLine()) != null) {
                    int bgidx = line.indexOf(BACK_GROUND_VALUE);
                    int cpuidx = line.indexOf(CPU_VALUE);
                    // For "2:cpu:/" the marker is at index 2 with no background name, so the line
                    // counts; "2:cpu:/bg_non_interactive" does not.
                    if (cpuidx > 0 && bgidx == -1) {
                        // Only a process whose stat check returns false is reported; because that
                        // check returns true on any read failure, an unreadable stat clears the
                        // process.
                        if(!notStartingProcess(pid)){
                            bRet = true;
                            break;
                        }
                    }
                    if(bRet){
                        break;
                    }
                }
            } catch (IOException ioe) {
                //ファイルの読み込みに失敗しました。
                SdeCmnLogTrace.e(TAG, "checkForegroundBadPid# cgroup file, read failed", ioe);
            }
            //禁止プロセスが見つかった場合は以降のプロセスはチェックしない
            if (bRet) {
                break;
            }
        }
        return bRet;
    }

    /**
     * statファイルの14番目の項目が0かチェックする。
     * @param pid プロセスID
     * @return 14番目の項目が0の場合、または読み込みに失敗した場合true
     */
    private boolean notStartingProcess(int pid) {
        File statFile = new File(String.format("/proc/%d/stat", pid));
        String[] info = null;
        // Starts as true, so any exception below reports the process as not starting.
        boolean bRet = true;
        try (BufferedReader reader = new BufferedReader(
                 new InputStreamReader(new FileInputStream(statFile), CHARSET_NAME))){
            String line;
            StringBuffer infoString = new StringBuffer();
            while((line = reader.readLine()) != null){
                infoString.append(line);
            }
            reader.close();
            // Collapses each whitespace run to one space and splits, so info[13] is the 14th
            // field; in "1234 (app) S 1 ...", info[0] is "1234".
            info = Pattern.compile("\\s+").matcher(infoString.toString()).replaceAll(" ").split("\\s");
            // A line with fewer than 14 fields throws here; the exception is caught and true is
            // returned.
            if( info[13].equals("0") ){
                bRet = true;
            }else{
                bRet = false;
            }
        }catch (Exception e) {
            SdeCmnLogTrace.e(TAG, "notStartingProcess# Exception", e);
        }
        return bRet;
    }
    
    /**
     * Writes to the error log the pid and the raw lines of the process's cmdline, stat, status and
     * cgroup files; each file is read on its own and its failures are ignored.
     */
    private void debugLog(Integer pid, boolean bRet) {
        ActivityManager manager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        manager.getRunningServices(Integer.MAX_VALUE);
        SdeCmnLogTrace.e("pid", pid.toString());
        File statFile = new File(String.format("/proc/%d/cmdline", pid));
        String line;
        try (BufferedReader reader = new BufferedReader(
                 new InputStreamReader(new FileInputStream(statFile), CHARSET_NAME)) ){
            while ((line = reader.readLine()) != null) {
                SdeCmnLogTrace.e(TAG, "cmd" + line.trim());
            }
        } catch (Exception ioe) {
        }
        statFile = new File(String.format("/proc/%d/stat", pid));
        try (BufferedReader reader = new BufferedReader(
                 new InputStreamReader(new FileInputStream(statFile), "UTF-8")) ){
            while ((line = reader.readLine()) != null) {
                SdeCmnLogTrace.e(TAG, "stat" + line);
            }
        } catch (Exception ioe) {
        }
        statFile = new File(String.format("/proc/%d/status", pid));
        try (BufferedReader reader = new BufferedReader(
                 new InputStreamReader(new FileInputStream(statFile), "UTF-8")) ){
            while ((line = reader.readLine()) != null) {
                SdeCmnLogTrace.e(TAG, "stat" + line);
            }
        } catch (Exception ioe) {
        }
        statFile = new File(String.format("/proc/%d/cgroup", pid));
        try (BufferedReader reader = new BufferedReader(
                 new InputStreamReader(new FileInputStream(statFile), "UTF-8")) ){
            while ((line = reader.readLine()) != null) {
                SdeCmnLogTrace.e(TAG, "cgroup" + line);
            }
        } catch (Exception ioe) {
        }    
    }

    /*
     * ブロックアクティビティの起動処理
     */
    private void blockActivity() {
        // ブロックアクティビティの起動
        Intent intent = new Intent(mContext,
            SdeLockScreenActivity.class);
        // Needed when mContext is not an activity, such as a service; starting an activity from
        // such a context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
