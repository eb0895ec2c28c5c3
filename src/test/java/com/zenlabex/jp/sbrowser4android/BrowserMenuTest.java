/*
 * Robolectric tests that drive the browser through its side menu, broadcasts and security-profile
 * settings, then check dialogs, toasts, started intents and WebView loads. Each test starts the
 * top activity through launch, controller or start, where start first rewrites the shipped
 * profile. tapMenu finds a menu row by its label prefix and clicks it. open builds the next
 * activity from the intent the previous one started. Results of activities started for a result
 * are passed back with handBack, and tests that trigger a forced end reset the static
 * SdeCntlActivity.reason_ in a finally block so later tests in the same process start clean.
 */
package com.zenlabex.jp.sbrowser4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zenlabex.jp.sbrowser4android.control.SdeCntlActivity;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlBookmarksListActivity;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlEndActivity;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlForceLogoutActivity;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlOssCreditsActivity;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlMenuInfo;
import com.zenlabex.jp.sbrowser4android.control.SdeLockScreenActivity;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlPopupActivityPub;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlSecureSketchActivityPub;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTopActivityPub;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiSharedData;
import com.zenlabex.jp.stubs.keystore.AndroidKeyStoreStub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs on Robolectric's simulated Android, so activities, dialogs, alarms and broadcasts stay
 * in-process and are inspected through their shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserMenuTest {
    @Test
    public void addBookmarkRefusesEmptyAndDuplicateTitles() throws Exception {
        // The add dialog stays open across the first two refused attempts, so the same EditText is
        // edited each time.
        SdeCntlTopActivityPub top = launch();
        tapMenu(top, R.string.menu_add_bookmark);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText title = dialog.findViewById(R.id.bookmark_title);
        title.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(top.getString(R.string.error_bookmark_empty), ShadowToast.getTextOfLatestToast());
        // This title already exists among the bookmarks of a fresh start, so it is refused as a
        // duplicate.
        title.setText("スタートページ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(top.getString(R.string.error_bookmark_title_exist), ShadowToast.getTextOfLatestToast());
        title.setText("Mine");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(top.getString(R.string.addBookmark), ShadowToast.getTextOfLatestToast());
        // Only a successful save closes the dialog.
        assertFalse(dialog.isShowing());

        // A new dialog with the title just saved is refused and, unlike the save, stays open.
        tapMenu(top, R.string.menu_add_bookmark);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.bookmark_title)).setText("Mine");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(top.getString(R.string.error_bookmark_title_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void bookmarkListOpensAFavouriteAndAUserBookmark() throws Exception {
        SdeCntlTopActivityPub top = launch();
        addBookmark(top, "Mine", "https://example.com/");

        tapMenu(top, R.string.menu_bookmark);
        IntentForResult request = shadowOf(top).getNextStartedActivityForResult();
        // The bookmark list is started for a result with request code 222, and choosing an item
        // answers with result code 223.
        assertEquals(222, request.requestCode);
        SdeCntlBookmarksListActivity list = open(SdeCntlBookmarksListActivity.class, request.intent);
        ExpandableListView presets = list.findViewById(R.id.expandableListView1);
        // After group 0 is expanded, flat position 1 is its first child, because position 0 is the
        // group header.
        presets.expandGroup(0);
        presets.performItemClick(null, 1, 0);
        assertEquals(223, shadowOf(list).getResultCode());
        assertEquals("file:///android_asset/index.html", shadowOf(list).getResultIntent().getStringExtra("BOOKMARK_URL"));

        // A second list activity is built from the same request intent to reach the user bookmark
        // list.
        list = open(SdeCntlBookmarksListActivity.class, request.intent);
        ListView users = list.findViewById(R.id.BookmarksListActivity_List);
        // Only the bookmark added above is in the user list.
        assertEquals(1, users.getAdapter().getCount());
        users.performItemClick(null, 0, 0);
        // Handing the result back makes the top activity load the chosen URL in its current
        // WebView.
        handBack(top, request, list);
        assertEquals("https://example.com/", shadowOf(top.mWidgetWebView).getLastLoadedUrl());
    }

    @Test
    public void appInfoShowsTheVersionsAndOpensTheCredits() throws Exception {
        SdeCntlTopActivityPub top = launch();
        tapMenu(top, R.string.menu_app_info);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1.14", ((TextView) dialog.findViewById(R.id.appVerText)).getText().toString());
        assertEquals("1.0", ((TextView) dialog.findViewById(R.id.spVerText)).getText().toString());
        // Clicking the credits view starts SdeCntlOssCreditsActivity, which loads the credits page
        // from the assets.
        dialog.findViewById(R.id.ossCredits).performClick();
        Intent credits = shadowOf(top).getNextStartedActivity();
        assertEquals(SdeCntlOssCreditsActivity.class.getName(), credits.getComponent().getClassName());
        SdeCntlOssCreditsActivity page = open(SdeCntlOssCreditsActivity.class, credits);
        assertEquals("file:///android_asset/oss_credits/Credits.html",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void bookmarkListEditsOpensInANewTabAndDeletes() throws Exception {
        SdeCntlTopActivityPub top = launch();
        addBookmark(top, "Mine", "https://example.com/");
        tapMenu(top, R.string.menu_bookmark);
        IntentForResult request = shadowOf(top).getNextStartedActivityForResult();
        SdeCntlBookmarksListActivity list = open(SdeCntlBookmarksListActivity.class, request.intent);
        ListView users = list.findViewById(R.id.BookmarksListActivity_List);
        // Context-menu item 2 edits the row. Items 1 and 3 below open it in a new tab and delete
        // it.
        contextMenu(users, 0, 2);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        EditText title = edit.findViewById(R.id.bookmark_title);
        assertEquals("Mine", title.getText().toString());
        // Renaming to an existing title is refused just as when adding.
        title.setText("スタートページ");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(top.getString(R.string.error_bookmark_title_exist), ShadowToast.getTextOfLatestToast());
        title.setText("Renamed");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The adapter row shows the new title at once, under the TITLE key.
        assertEquals("Renamed", ((Map<?, ?>) users.getAdapter().getItem(0)).get("TITLE"));

        contextMenu(users, 0, 1);
        handBack(top, request, list);
        // Opening in a new tab adds a second widget to the top activity and loads the bookmark URL
        // in it.
        assertEquals(2, top.mWidgetManager.getWidgetList().size());
        assertEquals("https://example.com/", shadowOf(top.mWidgetWebView).getLastLoadedUrl());

        // The list has finished after handing back, so the menu opens a new one.
        tapMenu(top, R.string.menu_bookmark);
        list = open(SdeCntlBookmarksListActivity.class, shadowOf(top).getNextStartedActivityForResult().intent);
        users = list.findViewById(R.id.BookmarksListActivity_List);
        contextMenu(users, 0, 3);
        // Confirming the delete dialog removes the row and its stored key, leaving the list empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, users.getAdapter().getCount());
        assertTrue(SdeUiSharedData.getBookmarAllKey(top).isEmpty());
    }

    @Test
    public void secureSketchDrawsOverTheCapturedPage() throws Exception {
        SdeCntlTopActivityPub top = launch();
        // Robolectric's WebView has no engine that sets its frame: give it the size its parent offers
        ReflectionHelpers.setField(top.mWidgetWebView, "mRight", 320);
        ReflectionHelpers.setField(top.mWidgetWebView, "mBottom", 400);
        tapMenu(top, R.string.menu_securesketch);
        Intent sketch = shadowOf(top).getNextStartedActivity();
        assertEquals(SdeCntlSecureSketchActivityPub.class.getName(), sketch.getComponent().getClassName());
        SdeCntlSecureSketchActivityPub screen = open(SdeCntlSecureSketchActivityPub.class, sketch);
        // The capture bitmap takes the WebView frame size set above, 320 by 400.
        assertEquals(320, screen.mBmpCapture.getWidth());
        assertEquals(400, screen.mBmpCapture.getHeight());
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP at (1,1) on the end view closes the sketch screen.
        screen.findViewById(R.id.end).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logoutWithClearCacheWipesDownloadsButKeepsProfileAndBookmarks() throws Exception {
        // Turns clear_cache on in the profile by replacing its value 0 with 1.
        String profile = AppHost.assetProfile().replace("<clear_cache>0<", "<clear_cache>1<");
        AppHost.useProfile(profile);
        // controller keeps the ActivityController so that the test can later run pause, stop and
        // destroy itself.
        ActivityController<SdeCntlTopActivityPub> controller = controller();
        SdeCntlTopActivityPub top = controller.get();
        addBookmark(top, "Mine", "https://example.com/");
        // A file in files/ of the kind the cache clear removes.
        File download = new File(top.getFilesDir(), "file_20240101000000.pdf");
        Files.write(download.toPath(), new byte[] {1});
        tapMenu(top, R.string.menu_logout);
        assertEquals(top.getString(R.string.webview_finish_message), dialogMessage());
        // The neutral button of the finish dialog is the one that logs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(top.isFinishing());
        // The file checks come after destroy, so they cover the cleanup done over the whole
        // shutdown.
        controller.pause().stop().destroy();
        assertFalse(download.exists());
        // The installed profile and the one bookmark survive the clear.
        assertTrue(new File(top.getFilesDir(), "SecurityProfile.zip").exists());
        assertEquals(1, SdeUiSharedData.getBookmarAllKey(top).size());
    }

    @Test
    public void endOfAllScreensWithoutAReasonLogsOut() throws Exception {
        // A null reason_ means no forced-end reason, so the top activity finishes without starting
        // an end or force-logout screen.
        SdeCntlActivity.reason_ = null;
        SdeCntlTopActivityPub top = launch();
        broadcast(new Intent("com.zenlabex.jp.sbrowser4android.all_end"));
        idle();
        assertTrue(top.isFinishing());
        assertEquals(null, shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void usbDebuggingEndsTheAppWithANotice() throws Exception {
        try {
            // ADB is switched on in global settings before launch, while the profile's
            // usb_debug_mode is changed from 0 to 1.
            Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Global.ADB_ENABLED, 1);
            SdeCntlTopActivityPub top = start("<usb_debug_mode>0<", "<usb_debug_mode>1<");
            assertTrue(top.isFinishing());
            assertForcedEnd(top, R.string.msg_reason_usb_debug);
        } finally {
            // reason_ is static and set by the forced end. Clearing it keeps later tests from
            // seeing it.
            SdeCntlActivity.reason_ = null;
        }
    }

    @Test
    public void startErrorIsShownOnTheEndScreen() throws Exception {
        try {
            // A non-numeric max_tab_num makes start-up fail and start SdeCntlEndActivity with an
            // ERROR_MSG extra.
            SdeCntlTopActivityPub top = start("<max_tab_num>4<", "<max_tab_num>x<");
            Intent end = shadowOf(top).getNextStartedActivity();
            // Shown but never left here: leaving it ends the process
            Robolectric.buildActivity(SdeCntlEndActivity.class, end).create().start();
            // The end screen shows a dialog titled with the error string, whose message is that
            // ERROR_MSG extra.
            assertEquals(top.getString(R.string.error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            assertEquals(end.getStringExtra("ERROR_MSG"), dialogMessage());
        } finally {
            SdeCntlActivity.reason_ = null;
        }
    }

    @Test
    public void blockListAsksForUsageAccess() throws Exception {
        AppOpsManager ops = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // Usage access is denied to this app, so enabling a block list sends the user to the usage
        // access settings instead.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_IGNORED);
        SdeCntlTopActivityPub top = start("<block_process_setting>0</block_process_setting>",
                "<block_process_setting>1</block_process_setting><block_process_list><block_process>com.game</block_process></block_process_list>");
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(top).getNextStartedActivity().getAction());
    }

    @Test
    public void screenOffLongerThanTheTimeoutEndsTheApp() throws Exception {
        try {
            SdeCntlTopActivityPub top = start("<timeout_period>0<", "<timeout_period>2<");
            AlarmManager alarms = top.getSystemService(AlarmManager.class);
            broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idle();
            ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
            // With timeout_period 2 the alarm is due 2 * 60000 = 120000 ms after now on the
            // elapsed-realtime clock.
            assertEquals(2 * 60000, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
            broadcast(new Intent(Intent.ACTION_SCREEN_ON));
            idle();
            // Screen on before the deadline cancels the alarm, and the app keeps running.
            assertEquals(null, shadowOf(alarms).peekNextScheduledAlarm());
            assertFalse(top.isFinishing());

            broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idle();
            // Sending the alarm's PendingIntent directly runs what the deadline would, without
            // advancing the clock.
            shadowOf(alarms).peekNextScheduledAlarm().operation.send();
            idle();
            assertTrue(top.isFinishing());
            assertForcedEnd(top, R.string.msg_reason_screenoff_timeout);
        } finally {
            SdeCntlActivity.reason_ = null;
        }
    }

    @Test
    public void noTimeoutArmsNoAlarm() throws Exception {
        SdeCntlTopActivityPub top = launch();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // With the shipped profile, screen off schedules no alarm at all.
        assertEquals(null, shadowOf(top.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void popupScreenWithoutLayoutGoesBackToLogin() throws Exception {
        SdeCntlTopActivityPub top = launch();
        // A publishscreen message named help starts a POPUP intent. With no layout for help, the
        // popup finishes at once, finishes the top activity too and asks for LOGIN.
        AppHost.navigate(top.mWidgetWebView, "sde-smt-fw://ui.screen/publishscreen?name=help");
        Intent popup = shadowOf(top).getNextStartedActivity();
        assertEquals("com.zenlabex.jp.sbrowser4android.ui.POPUP", popup.getAction());
        assertEquals("help", popup.getStringExtra("SCREEN_NAME"));
        // The started intent carries only an action, so the class is set for Robolectric to build
        // it.
        popup.setClassName(top, SdeCntlPopupActivityPub.class.getName());
        SdeCntlPopupActivityPub screen = Robolectric.buildActivity(SdeCntlPopupActivityPub.class, popup).create().get();
        assertTrue(screen.isFinishing());
        assertTrue(top.isFinishing());
        assertEquals("com.zenlabex.jp.sbrowser4android.ui.LOGIN", shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void lockScreenBringsTheBrowserBack() {
        // The lock screen finishes in onCreate and starts the top activity again.
        SdeLockScreenActivity lock = Robolectric.buildActivity(SdeLockScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SdeLockScreenActivity.class)).create().get();
        assertTrue(lock.isFinishing());
        Intent back = shadowOf(lock).getNextStartedActivity();
        assertEquals(SdeCntlTopActivityPub.class.getName(), back.getComponent().getClassName());
    }

    private static void assertForcedEnd(SdeCntlTopActivityPub top, int reason) {
        // A forced end starts SdeCntlForceLogoutActivity, whose dialog message is the reason text
        // followed by the append string.
        Intent end = shadowOf(top).getNextStartedActivity();
        assertEquals(SdeCntlForceLogoutActivity.class.getName(), end.getComponent().getClassName());
        // Shown but never closed here: closing it ends the process
        Robolectric.buildActivity(SdeCntlForceLogoutActivity.class, end).create().start();
        assertEquals(top.getString(reason) + top.getString(R.string.append), dialogMessage());
    }

    private static void addBookmark(SdeCntlTopActivityPub top, String title, String url) {
        // Fills both fields and saves without checking the toast, so callers must pass a unique,
        // non-empty title.
        tapMenu(top, R.string.menu_add_bookmark);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.bookmark_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.bookmark_url)).setText(url);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // ---- helpers shared by the browser tests ----

    /** Starts the launcher like AppHost.start, keeping the controller for later lifecycle steps. */
    static ActivityController<SdeCntlTopActivityPub> controller() {
        // setup runs create, start, postCreate, resume and visible. Unlike launch, this neither
        // clears the FileProvider cache nor resets the dialog statics through AppHost.start.
        AndroidKeyStoreStub.install();
        // Notifications are granted up front so that no permission request interrupts start-up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<SdeCntlTopActivityPub> controller =
                Robolectric.buildActivity(SdeCntlTopActivityPub.class).setup();
        idle();
        return controller;
    }

    /** Starts the launcher; notifications were allowed before, so no permission request is pending. */
    static SdeCntlTopActivityPub launch() {
        // Cleared before each launch because the cached roots would point to an earlier test's
        // data folder.
        clearFileProviderCache();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return AppHost.start();
    }

    /** Starts the launcher with the shipped profile where each "from" is replaced by the "to" after it. */
    static SdeCntlTopActivityPub start(String... fromTo) throws IOException {
        // Arguments come in pairs. For example, start("<a>0<", "<a>1<") asserts the profile
        // contains the first text, naming it if not, and replaces every occurrence with the
        // second. An odd count fails on fromTo[i + 1].
        String profile = AppHost.assetProfile();
        for (int i = 0; i < fromTo.length; i += 2) {
            assertTrue(fromTo[i], profile.contains(fromTo[i]));
            profile = profile.replace(fromTo[i], fromTo[i + 1]);
        }
        AppHost.useProfile(profile);
        return launch();
    }

    static List<String> menuNames(SdeCntlTopActivityPub top) {
        List<String> names = new ArrayList<>();
        // Collects each row's name from the side-menu adapter, in display order.
        ListAdapter adapter = top.mMenuListView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((SdeCntlMenuInfo) adapter.getItem(i)).getName());
        }
        return names;
    }

    /** Taps the side-menu item whose name starts with the given string. */
    static void tapMenu(SdeCntlTopActivityPub top, int name) {
        // The screen is laid out before the user can tap
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Prefix matching lets rows whose labels carry extra text after the resource string still
        // match. The first match wins, and a missing item fails with all names listed.
        List<String> names = menuNames(top);
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).startsWith(top.getString(name))) {
                // Position and id are both i. The idle that follows runs whatever the click
                // posted.
                top.mMenuListView.performItemClick(null, i, i);
                AppHost.idle();
                return;
            }
        }
        fail("no menu item " + top.getString(name) + " in " + names);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the full start-up, and the idle then runs the tasks it posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppHost.idle();
        return activity;
    }

    /** Hands the result of a finished activity back to the one that asked for it. */
    static void handBack(Activity caller, IntentForResult request, Activity finished) {
        // The finished activity must have ended before its result code and intent are given to the
        // caller's onActivityResult through the shadow.
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        AppHost.idle();
    }

    /** FileProvider caches its roots per authority in a static map, which outlives each test's data folder. */
    private static void clearFileProviderCache() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    static void broadcast(Intent intent) {
        // Sent through the application, so any receiver registered in the process can get it.
        // Callers idle afterwards to let delivery run.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    static void idle() {
        AppHost.idle();
    }

    /** Long-presses a row of the list and chooses an item of its context menu. */
    static void contextMenu(ListView list, int row, int item) {
        // Advances main-looper time so that the list has laid out its rows, because
        // getChildAt(row) needs laid-out children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // False here means no context menu was built for that row. The menu then appears as the
        // latest AlertDialog, whose items are clicked by index.
        assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails when no dialog has been shown yet.
        assertNotNull(dialog);
        return shadowOf(dialog).getMessage().toString();
    }
}
