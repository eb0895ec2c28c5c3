/*
 * Checks what the observe service, started when the app launches, does with profile settings: it
 * clears the clipboard when copy/paste is off, deletes screenshots in a watched directory along
 * with their MediaStore rows, and posts a foreground notification when a block list is set. Each
 * test edits the asset profile text by string replacement, hands it to AppHost, starts the app,
 * waits for the app to ask for a service, and then builds that service itself through Robolectric.
 * Robolectric only records started services and does not run them. After each test, the screenshot
 * watcher that SdeReceiverManager keeps in a static field is stopped and cleared, so it cannot act
 * during a later test.
 */
package com.zenlabex.jp.sbrowser4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnScreenCapture;
import com.zenlabex.jp.sbrowser4android.receiver.SdeReceiverManager;
import com.zenlabex.jp.sbrowser4android.service.SdeObserveService;
import com.zenlabex.jp.stubs.media.MediaStoreStub;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowClipboardManager;
import org.robolectric.shadows.ShadowToast;

/** The observe service started at launch and the screenshot watcher it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ObserveServiceTest.Clipboard.class)
public class ObserveServiceTest {
    /** Robolectric tells the listeners even when an empty clipboard is cleared; a clearing listener would recurse. */
    @Implements(ClipboardManager.class)
    public static class Clipboard extends ShadowClipboardManager {
        @Implementation
        @Override
        protected void clearPrimaryClip() {
            // Only an existing clip is cleared, which ends the loop after one round: setting a
            // clip notifies a listener, the listener's clear notifies it again with no clip, and
            // that second clear does nothing.
            if (getPrimaryClip() != null) {
                super.clearPrimaryClip();
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This directory is written into the profile as screen_capture_save_dir, so it is the
     * directory the watcher observes.
     */
    private final File screenshots = new File(app.getCacheDir(), "Screenshots");

    @Before
    public void mediaStore() {
        // Registers MediaStoreStub under the "media" authority before every test, so the
        // MediaStore.Images inserts and queries below reach a real provider.
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
    }

    @Test
    public void serviceStartedAtLaunchClearsTheClipboardWhenTheProfileDisablesCopyPaste() throws Exception {
        startObserveService(copyPasteAndCaptureProfile());
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "secret"));
        // The clip is expected to be gone as soon as setPrimaryClip returns, so the service's
        // clearing has to happen during that call's listener notification.
        assertNull(clipboard.getPrimaryClip());
    }

    @Test
    public void screenshotWatcherDeletesScreenshots() throws Exception {
        // Both the file and its MediaStore row exist before the service starts, and the test
        // expects the watcher to remove both.
        File shot = new File(screenshots, "Screenshot_1.png");
        screenshots.mkdirs();
        Files.write(shot.toPath(), new byte[] {1});
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, shot.getPath());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        startObserveService(copyPasteAndCaptureProfile());
        // Deletion does not happen on this thread, so the loop polls every 20 ms and stops as soon
        // as the file is gone, or after 15 seconds.
        for (long end = System.currentTimeMillis() + 15000; shot.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // Lets queued work run before the checks, including the toast that announces the deletion.
        AppHost.idle();
        assertFalse(shot.exists());
        // A count of 0 means the watcher deleted the media row as well as the file.
        assertEquals(0, app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null).getCount());
        assertEquals(app.getString(R.string.delete_screencapture), ShadowToast.getTextOfLatestToast());
    }

    @After
    public void stopWatcher() throws Exception {
        // sScreenCapture is a private static field that outlives a test, so reflection is the only
        // way to reach it; nulling it lets the next test's service start a fresh watcher.
        Field watcher = SdeReceiverManager.class.getDeclaredField("sScreenCapture");
        watcher.setAccessible(true);
        if (watcher.get(null) != null) {
            ((SdeCmnScreenCapture) watcher.get(null)).stopWatching();
            watcher.set(null, null);
        }
    }

    @Test
    public void blockListInTheProfileStartsTheAppMonitorInTheForeground() throws Exception {
        // The profile turns block_process_setting on and adds a one-entry block list. The service
        // is then expected to go into the foreground, and onDestroy stops it so the monitor ends
        // with the test.
        SdeObserveService service = startObserveService(AppHost.assetProfile().replace("<block_process_setting>0</block_process_setting>",
                "<block_process_setting>1</block_process_setting><block_process_list><block_process>com.example.blocked</block_process></block_process_list>"));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        service.onDestroy();
    }

    /** Copy/paste disabled and screenshots watched. */
    private String copyPasteAndCaptureProfile() throws Exception {
        // If the asset's text does not contain a searched string, replace changes nothing and the
        // profile keeps its original setting. The save directory is inserted right after the
        // observer tag.
        return AppHost.assetProfile()
                .replace("<copy_paste>0", "<copy_paste>1")
                .replace("<screen_capture_observer>0</screen_capture_observer>", "<screen_capture_observer>1"
                        + "</screen_capture_observer><screen_capture_save_dir>" + screenshots + "</screen_capture_save_dir>");
    }

    /** Starts the app with the profile, then (as the system) the service it asks for. */
    private SdeObserveService startObserveService(String profile) throws Exception {
        // The profile must be set before start, because the launch reads it.
        AppHost.useProfile(profile);
        AppHost.start();
        // peekNextStartedService leaves the intent queued, so the getNextStartedService call that
        // follows still takes it.
        for (long end = System.currentTimeMillis() + 15000;
                shadowOf(app).peekNextStartedService() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SdeObserveService.class.getName(), intent.getComponent().getClassName());
        SdeObserveService service = Robolectric.buildService(SdeObserveService.class, intent).create().get();
        // Building the service runs only onCreate, so onStartCommand is called by hand with start
        // id 1, as the system would call it, and it must ask to be restarted (START_STICKY).
        assertEquals(Service.START_STICKY, service.onStartCommand(intent, 0, 1));
        return service;
    }
}
