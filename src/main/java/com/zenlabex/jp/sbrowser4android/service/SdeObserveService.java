/*
 * Background service that enforces settings read from the "blockList" shared preferences: it can
 * clear the clipboard on each change, register a screen-capture receiver and watch for blocked
 * apps. onStartCommand reloads those settings through updateForSecProfileUpdating. When blocking
 * is enabled, it promotes itself to a foreground service and starts a MonitorlogThread that polls
 * every 100 ms. Each poll checks the package last moved to the foreground against
 * badProcessNameList and, below Android 7.0, also refreshes badPidList from ps output; hits go to
 * an SdeActivityStartingHandler. The name list, the pid lists and the flags are static, so they
 * are shared with the static setters, and setUpdateFlag makes the running thread reload
 * preferences on its next poll.
 */
package com.zenlabex.jp.sbrowser4android.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.appblock.SdeActivityStartingHandler;
import com.zenlabex.jp.sbrowser4android.appblock.SdeActivityStartingListener;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.data.SdeDataApplication;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTopActivityPub;
import com.zenlabex.jp.sbrowser4android.receiver.SdeReceiverManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class SdeObserveService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {

    private static final String TAG = "SdeObserveService";
    private NotificationManager mNM;

    private static final String COMM_FORMAT = "/proc/%d/comm";
    private static final int FILTER_LENGTH = 15;
    /**
     * Only one monitor thread is kept: startMonitorThread interrupts the previous one before
     * replacing it, and onDestroy interrupts it.
     */
    private static Thread mThread;

    /**
     * Pids found by the timer_list or /proc scan; a synchronized list whose monitor is also held
     * explicitly while getProcessList and updatePidList fill and trim it.
     */
    private static final List<Integer> pidList = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Pids whose process name matched a blocked name; the monitor thread reports when this list is
     * non-empty and passes it to the listener.
     */
    private static final List<Integer> badPidList = new ArrayList<Integer>();
    /**
     * Blocked names loaded from the "blockList" preference set, used both as package names for the
     * foreground check and as names to match against process names.
     */
    private static final List<String> badProcessNameList = new ArrayList<String>();

    private static final String TIMER_LIST = "/proc/timer_list";
    private static final String WAKEUP_VALUE = "hrtimer_wakeup";
    /**
     * Starts true and is set false when /proc/timer_list can't be parsed, after which
     * getActedProcessList lists numeric /proc entries instead; onCreate sets it back to true.
     */
    private static boolean TIMER_LIST_ENABLE = true;
    /**
     * Raised when settings change and by onCreate; the monitor thread then reloads preferences
     * once, and updateForSecProfileUpdating clears it.
     */
    private static boolean SEQURITY_UPDATED;
    private static boolean APP_BLOCK_ENABLE_FLAG;
    private static boolean SCREEN_SHOT_CAPTURE_OBSERVER;
    /**
     * Notification id passed to startForeground on Android 8.0 and later.
     */
    private static int SERVICE_NOTFY_ID = 2;

    private static int CLIPBOARD_MONITOR;

    private SharedPreferences sharedPreferences;

    private static boolean COPY_PASTE_DISABLE_FLAG;

    private ClipboardManager clipboardManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        SdeCmnLogTrace.i("SdeObserveService", "onCreate");

        if (mNM == null) {
            mNM = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Starting with SEQURITY_UPDATED true makes the monitor thread's first poll reload
        // preferences again.
        SEQURITY_UPDATED = true;
        TIMER_LIST_ENABLE = true;
        APP_BLOCK_ENABLE_FLAG = false;

        CLIPBOARD_MONITOR = getPref().getInt("clipboardMonitor", 0);

        SCREEN_SHOT_CAPTURE_OBSERVER = false;

        // The service registers itself so that onPrimaryClipChanged runs on every clipboard
        // change; onDestroy removes the listener again.
        ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        cm.addPrimaryClipChangedListener(this);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    @Override
    public void onDestroy() {
        if (mThread != null) {
            mThread.interrupt();
        }

        ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        cm.removePrimaryClipChangedListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SdeCmnLogTrace.d(TAG,"onStartCommand #IN");
        // Stays START_NOT_STICKY unless screen-capture observing or app blocking is on, so the
        // system recreates a killed service only when it has work to do.
        int ret = START_NOT_STICKY;
        // Must run first, because both flags tested below are set from preferences inside this
        // call.
        updateForSecProfileUpdating();

        //Screen Capture Observer
        if (SCREEN_SHOT_CAPTURE_OBSERVER) {
            SdeCmnLogTrace.d(TAG,"observe screen capture enable ");
            SdeReceiverManager.RegistSdeCmnScreenCapture( getBaseContext() );
            ret = START_STICKY;
        }
        //Block Application Check
        if (APP_BLOCK_ENABLE_FLAG) {
            SdeCmnLogTrace.i("SdeObserveService","startMonitorThread");
            handleCommand();
            ret = START_STICKY;
        }

        SdeCmnLogTrace.d(TAG,"onStartCommand #OUT ret = " + ret);
        return ret;
    }

    /**
     * Promotes the service to the foreground with a notification built for the running API level,
     * then starts the monitor thread.
     */
    private void handleCommand() {
        SdeCmnLogTrace.d(TAG,"Notify start");

        // Below Android 12 the flags stay 0; from Android 12 a PendingIntent must declare its
        // mutability, so FLAG_MUTABLE is included.
        int flagstartIntent = 0;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flagstartIntent = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        }

        Intent intentService =  new Intent(this, SdeCntlTopActivityPub.class);
        // Opens SdeCntlTopActivityPub, but it is attached as a notification action only in the
        // branches for versions before Android 8.0.
        PendingIntent startintent = PendingIntent.getActivity(this, 0, intentService, flagstartIntent);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getResources().getString(R.string.app_name);
            final String CHANNEL_ID = "com.zenlabex.jp.sbrowser4android";
            // A channel is required from Android 8.0; IMPORTANCE_NONE keeps its notifications from
            // being shown, while startForeground still receives the notification it needs.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_NONE);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher_foreground)
                    .setContentTitle(getResources().getString(R.string.app_name))
                    .build();

            startForeground(SERVICE_NOTFY_ID, notification);
        }
        else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Notification notification = new Notification.Builder(getBaseContext())
                    .setContentTitle(getResources().getString(R.string.app_name))
                    // Set Icon
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .addAction(R.mipmap.ic_launcher_round, getResources().getString(R.string.app_name), startintent)
                    .build();
            // The pre-8.0 branches use the R.string.app_name resource id as the notification id
            // rather than SERVICE_NOTFY_ID.
            startForeground(R.string.app_name, notification);
        } else {
            Notification notification = new NotificationCompat.Builder(getBaseContext())
                    .setContentTitle(getResources().getString(R.string.app_name))
                    // Set Icon
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .addAction(R.mipmap.ic_launcher_round, getResources().getString(R.string.app_name), startintent)
                    .build();
            startForeground(R.string.app_name, notification);
        }
        startMonitorThread();
    }

    private void startMonitorThread() {
        SdeCmnLogTrace.i("SdeObserveService","startMonitorThread");
        // Interrupting the old thread stops its loop at its next sleep, so two monitors do not
        // keep polling side by side.
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = new MonitorlogThread(new SdeActivityStartingHandler(this));
        mThread.start();
    }

    /**
     * Polls until interrupted, reloading settings when flagged and reporting blocked pids or a
     * blocked foreground app to the listener.
     */
    private class MonitorlogThread extends Thread {

        SdeActivityStartingListener listener;
        /**
         * Holds the foreground check result; it is reassigned from a boolean on every poll before
         * it is read.
         */
        Boolean badProc = null;

        public MonitorlogThread(SdeActivityStartingListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void run() {
            SdeCmnLogTrace.d(TAG,"MonitorlogThread:run");


            while (!isInterrupted()) {
                try {
                    // The 100 ms sleep paces the polls, and it is where an interrupt from
                    // startMonitorThread or onDestroy surfaces as InterruptedException.
                    Thread.sleep(100);
                    SdeCmnLogTrace.d(TAG,"MonitorlogThread:running");

                    if (SEQURITY_UPDATED) {
                        updateForSecProfileUpdating();
                    }

                    // Android 7.0未満の場合はpsでも確認する
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        // The foreground check runs on every version; only the ps refresh of
                        // badPidList is limited to versions below Android 7.0.
                        badProc = isBadTopActivity();
                        getProcessListByPs();
                    } else {
                        badProc = isBadTopActivity();
                    }

                    // The listener is called only when a blocked pid is known or the foreground
                    // app is blocked, so quiet polls cost no callback.
                    if (listener != null && (badPidList.size() != 0 || badProc)) {
                        listener.onActivityStarting(badPidList, badProc);
                    }
                } catch (InterruptedException e) {
                    SdeCmnLogTrace.e(TAG,e.getMessage());
                    // Restoring the interrupt flag and breaking ends this thread for good; a new
                    // one comes only from startMonitorThread.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Returns true when the package that most recently moved to the foreground is in
     * badProcessNameList, judged from usage events near the current time. It returns false on API
     * level 21 and below, or when no foreground move is found.
     */
    private boolean isBadTopActivity()
    {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            long ts = System.currentTimeMillis();
            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
            // The window spans 10 s on either side of now; for example, at ts = 1,000,000 ms it
            // queries 990,000 to 1,010,000, so a foreground move older than 10 s is not seen.
            UsageEvents usageEvents = usageStatsManager.queryEvents(ts-10000, ts+10000);

            List<String> procList = new ArrayList<String>();

            while (usageEvents.hasNextEvent()) {
                // A new Event object is created for each pass, and getNextEvent fills it in.
                UsageEvents.Event event = new UsageEvents.Event();
                usageEvents.getNextEvent(event);

                if (event.getEventType() != UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    continue;
                }

                String packageName = event.getPackageName();
                procList.add(packageName);
            }

            if (procList.size() != 0) {
                String foreground = "";
                for (String s : procList)
                    foreground = foreground + s + ", ";
                SdeCmnLogTrace.d(TAG, "proc list : " + foreground);

                // 最後に前面へ移動したアプリで判定する
                return badProcessNameList.contains(procList.get(procList.size() - 1));
            }
        }
        return false;
    }

    /**
     * Compares a fresh pid scan with pidList by count only. When the counts differ, it either
     * fills an empty pidList and checks every pid against the blocked names, or merges the
     * difference through updatePidList; in both cases it returns true. Matching counts return
     * false.
     */
    private boolean getProcessList() {
        boolean result = false;

        List<Integer> actedPidList = getActedProcessList();
        if (actedPidList.size() != pidList.size()) {
            result = true;
            if (pidList.size() == 0) {
                synchronized (pidList) {
                    setPidList(actedPidList);
                    updateBadPidList(pidList, badProcessNameList);
                }
            } else {
                updatePidList(actedPidList);
            }
        }
        return result;
    }

    private void setPidList(List<Integer> actedProcessList) {
        for (Integer actedPid : actedProcessList) {
            pidList.add(actedPid);
        }
    }

    /**
     * For example, pidList [1,2,3] and actedPidList [2,3,4] give addList [4] and removeList [1].
     * Only the added pids are checked for blocked names, and each removed pid leaves both pidList
     * and badPidList.
     */
    private void updatePidList(List<Integer> actedPidList) {
        List<Integer> cPidList = pidList;
        List<Integer> addList = getNoExistList(cPidList, actedPidList);
        List<Integer> removeList = getNoExistList(actedPidList, cPidList);

        synchronized (cPidList) {
            for (Integer addPid : addList) {
                pidList.add(addPid);
            }
            updateBadPidList(addList, badProcessNameList);
            for (Integer removePid : removeList) {
                pidList.remove(removePid);
                badPidList.remove(removePid);
            }
        }
    }

    /**
     * Returns the elements of searchedList that are absent from baseList, in searchedList order,
     * using a map for lookups. For example, base [1,2] and searched [2,5,5] give [5,5], since
     * duplicates are kept.
     */
    private List<Integer> getNoExistList(List<Integer> baseList, List<Integer> searchedList) {
        List<Integer> result = new ArrayList<Integer>();
        Map<Integer, Integer> searchedMap = new HashMap<>();
        for (Integer pid : baseList) {
            searchedMap.put(pid, 0);
        }
        for (Integer pid : searchedList) {
            if (!searchedMap.containsKey(pid)){
                result.add(pid);
            }
        }
        return result;
    }

    /**
     * Reads each pid's /proc/<pid>/comm name, with its lines trimmed and joined. The pid is added
     * to badPidList once for each blocked name that contains that comm name, so a comm name
     * shortened by the kernel can still match a longer blocked name.
     */
    private void updateBadPidList(List<Integer> searchPidList, List<String> nameList) {
        String commName = "";
        for (Integer pid : searchPidList) {
            File file = new File(String.format(COMM_FORMAT, pid));
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                commName = "";
                String line;
                while ((line = br.readLine()) != null) {
                    commName += line.trim();
                }
            } catch (IOException e) {
                SdeCmnLogTrace.e(TAG, "updateBadPidList# Exception stat file, read failed", e);
            }

            for (String procName : nameList) {
                if (procName.contains(commName)) {
                    badPidList.add(pid);
                }
            }
        }
    }

    /**
     * With TIMER_LIST_ENABLE, collects the distinct pids of /proc/timer_list lines that mention
     * hrtimer_wakeup; otherwise it lists every all-digit entry under /proc.
     */
    private List<Integer> getActedProcessList() {
        Map<Integer, Integer> actedPidMap = new HashMap<Integer, Integer>();
        List<Integer> actedPidList = new ArrayList<Integer>();
        int pid = 0;

        if (TIMER_LIST_ENABLE) {
            File file = new File(TIMER_LIST);

            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                String line;

                while ((line = br.readLine()) != null) {
                    if (!line.contains(WAKEUP_VALUE)) {
                        continue;
                    }

                    int startIndex = line.lastIndexOf("/") + 1;
                    // The pid is the text after the line's last '/'; for example, a line whose
                    // text after that slash is 1234 yields pid 1234.
                    pid = Integer.parseInt(line.substring(startIndex));

                    if (!actedPidMap.containsKey(pid)) {
                        actedPidMap.put(pid, 0);
                    }
                }
            } catch (NumberFormatException e) {
                // timer_listを解析できない場合は/proc配下の一覧で再取得する
                SdeCmnLogTrace.e(TAG, "getActedProcessList# NumberFormatException", e);
                TIMER_LIST_ENABLE = false;
                // TIMER_LIST_ENABLE is now false, so this recursion takes the /proc branch and
                // does not recurse again.
                return getActedProcessList();
            } catch (IOException e) {
                // On an IOException the pids gathered before the failure are still returned, and
                // that may be none.
                SdeCmnLogTrace.e(TAG, e.getMessage());
            }

            Iterator<Integer> it = actedPidMap.keySet().iterator();

            while (it.hasNext()) {
                actedPidList.add(it.next());
            }
        } else {
            File file = new File("/proc/");
            String[] list = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The anchored pattern accepts only names made entirely of digits, so entries
                    // such as "self" or "net" are skipped.
                    return Pattern.compile("\\A[0-9]+\\z").matcher(name).find();
                }
            });
            for (String str : list) {
                pid = Integer.parseInt(str);
                actedPidList.add(pid);
            }
        }

        return actedPidList;
    }

    /**
     * Refreshes badPidList from ps output and returns true every time.
     */
    private boolean getProcessListByPs() {
        boolean result = false;
        updateBadPidListByPs(badProcessNameList);
        result = true;
        return result;
    }

    private void updateBadPidListByPs(List<String> badProcessNameList) {

        // 現在変化したpid重要判断する
        for (int i = 0; i < badPidList.size(); ++i) {
            int pid = badPidList.get(i);
            // When a pid's process has ended, ps prints no line containing it, so the split result
            // has fewer than 8 fields and the pid is dropped.
            if (getProcessArrayResult(pid).length < 8) {
                badPidList.remove((Integer)pid);
            }
        }

        for (String badProcessName : badProcessNameList) {
            String[] result = getProcessArrayResult(badProcessName);
            if (result.length != 0) {
                // The kept ps lines are read as a flat token array with 8 fields per row starting
                // at index 1: pid at i, name at i+7. For example, 24 tokens give size 16, so rows
                // start at i=1 and i=9.
                int size = result.length - 8;

                for (int i=1; i <= size; i += 8) {
                    String commName = result[i + 7];
                    if (commName.indexOf(badProcessName, 0) != -1) {
                        try {
                            int pid = Integer.parseInt(result[i]);
                            // Guards against adding a pid twice when several blocked names match
                            // the same process.
                            if(!badPidList.contains(pid)) {
                                badPidList.add(pid);
                            }
                        } catch (NumberFormatException e ) {
                            SdeCmnLogTrace.e(TAG, e.getMessage());
                        }
                    }
                }
            }
        }
    }

    private String[]  getProcessArrayResult(int pid)
    {
        return getProcessArrayResult(String.valueOf(pid));
    }

    /**
     * Runs ps and keeps only the output lines that contain the argument, concatenated. It then
     * collapses whitespace to single spaces and splits on them; if any exception occurs, it
     * returns an empty array.
     */
    private String[]  getProcessArrayResult(String pid)
    {
        String[] result = new String[0];
        ProcessBuilder process = new ProcessBuilder();
        StringBuffer sb = new StringBuffer();
        // An all-digit argument is passed to ps as a pid; any other argument is matched as text
        // against the full listing.
        boolean isMatched = Pattern.compile("^[0-9]*$").matcher(pid).matches();

        try {
            if(isMatched)
            {
                process = new ProcessBuilder("ps", pid);
            }
            else
            {
                process = new ProcessBuilder("ps");
            }
            Process prcessComd = process.start();

            BufferedReader br = new BufferedReader(new InputStreamReader(prcessComd.getInputStream()));
            String line = null;
            sb.setLength(0);
            while ((line = br.readLine()) != null) {
                if(line.contains(pid)) {
                    sb.append(line);
                }
            }
            br.close();
            result = Pattern.compile("\\s+").matcher(sb).replaceAll(" ").split("\\s");

        } catch (Exception e) {
            SdeCmnLogTrace.w(TAG, "getProcessArrayResult# Exception", e);
            SdeCmnLogTrace.e(TAG, "getProcessArrayResult# Exception", e);
        }

        return result;
    }


    /**
     * Reloads every setting from preferences: the block list, the blocking and copy-paste flags,
     * and the screen-capture and clipboard values. It then refreshes badPidList with ps and clears
     * SEQURITY_UPDATED. It runs from onStartCommand and from the monitor thread when the flag is
     * raised.
     */
    private void updateForSecProfileUpdating()
    {
        HashSet<String> tempBadSet = new HashSet<String>();
        // When the set is absent, the empty default is used, which empties badProcessNameList.
        Set<String> badSet = getPref().getStringSet("blockList", tempBadSet);
        setUpdateBadProcNameList(new ArrayList<String>(badSet));
        APP_BLOCK_ENABLE_FLAG = getPref().getBoolean("blockEnable", false);

        int screenCaptureCondition = getPref().getInt( "screenCaptureObserver", 0);
        COPY_PASTE_DISABLE_FLAG = getPref().getBoolean("copyPasteDisable" ,false );

        // The profile's screen_capture_observer (0 or 1) turns screen-capture observing on, and
        // nothing here turns it off again.
        if( screenCaptureCondition == 1)
        {
            SCREEN_SHOT_CAPTURE_OBSERVER = true;
        }

        CLIPBOARD_MONITOR = getPref().getInt("clipboardMonitor", 0);

        // ps runs here on every version, unlike the poll loop, which uses it only below Android
        // 7.0.
        getProcessListByPs();

        SEQURITY_UPDATED = false;
    }

    /**
     * Reads the private preferences file named "blockList"; inside it, the blocked names sit under
     * a key of the same name.
     */
    private SharedPreferences getPref(){
        return sharedPreferences == null ? this.getSharedPreferences( "blockList", MODE_PRIVATE ) : sharedPreferences;
    }

    /**
     * Replaces the contents of the shared static list in place, so the service keeps reading the
     * same list object.
     */
    public static void setUpdateBadProcNameList(List<String> BadProcNameList)
    {
        badProcessNameList.clear();
        for (String s : BadProcNameList) {
            badProcessNameList.add(s);
        }
    }

    @Override
    public void onPrimaryClipChanged() {
        SdeCmnLogTrace.d(TAG,"onPrimaryClipChanged#IN");

        //非公開コピペ禁止
        if( COPY_PASTE_DISABLE_FLAG  ) {
            // Below Android 10 the clip is left untouched even when copy-paste is disabled.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                clipboardManager.clearPrimaryClip();             }
        }
    }

    /**
     * Only raises the flag; preferences are reread at the monitor thread's next poll, so nothing
     * is reloaded while that thread isn't running.
     */
    public static void setUpdateFlag()
    {
        SEQURITY_UPDATED = true;
    }

    /**
     * Checks, on a new background HandlerThread, whether this service's class appears among the
     * running services, and starts the service if it does not.
     */
    public static void launchObserveService()
    {
        HandlerThread mSubHandlerThread = new HandlerThread("other");
        mSubHandlerThread.start();
        Handler mSubHandler = new Handler( mSubHandlerThread.getLooper() );
        mSubHandler.post( new Runnable() {
            @Override
            public void run() {
                Context context = SdeDataApplication.getContext();
                ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
                boolean isServiceStarted = false;

                SdeCmnLogTrace.d("SdeObserveService","SerchServiceName" + SdeObserveService.class.getName() );

                 for (ActivityManager.RunningServiceInfo service : runningService) {
                     SdeCmnLogTrace.d("SdeObserveService","WarkingServiceName" + service.service.getClassName() );

                    // Matching is by fully qualified class name, and the loop stops at the first
                    // hit.
                    if (service.service.getClassName().equals(SdeObserveService.class.getName())) {
                        isServiceStarted = true;  // trueに変更してループから抜ける
                        break;
                    }
                 }

                if (!isServiceStarted) {
                    SdeCmnLogTrace.d("SdeObserveService","not Service Started");
                    // Service 起動
                    context.startService(new Intent(context, SdeObserveService.class));
                }
            }
        });
    }
}
