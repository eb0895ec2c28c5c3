/*
 * Robolectric tests of the remote management features. A page signs in through
 * sderemotemanager/login against a local RemoteManageServerStub, and its answer is found by
 * polling the web view's loaded scripts, since it arrives after network work.
 * SdeRemoteManagerAgent runs its manage sequence directly, and SdeRemoteOfflineVersionManager
 * deploys zipped contents and compares versions. Helpers build Content entries, one-entry zip
 * streams and the expected failure answers.
 */
package com.zenlabex.jp.sbrowser4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Pair;
import android.webkit.WebView;

import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTopActivityPub;
import com.zenlabex.jp.sbrowser4android.remote.SdeRemoteManagerAgent;
import com.zenlabex.jp.sbrowser4android.remote.SdeRemoteManagerEntity.Content;
import com.zenlabex.jp.sbrowser4android.remote.SdeRemoteOfflineVersionManager;
import com.zenlabex.jp.stubs.remote.RemoteManageServerStub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-in to the push server from a page, the remote manager's entry, contents deployment and version compare. */
@RunWith(RobolectricTestRunner.class)
public class RemoteManagerTest {
    @Test
    public void pageSignsInToThePushServer() throws Exception {
        // The stub accepts login id alice with password s3cret and is closed when the try block
        // ends.
        try (RemoteManageServerStub server = new RemoteManageServerStub("alice", "s3cret")) {
            WebView webView = AppHost.start().mWidgetWebView;
            // Success answers JSON with an empty errormsg and status.OK.
            assertEquals("onLogin({\"errormsg\":\"\",\"status\":\"status.OK\"})", login(webView, "s3cret"));
        }
    }

    @Test
    public void refusedOrUnreachableSignInIsNg() throws Exception {
        WebView webView = AppHost.start().mWidgetWebView;
        try (RemoteManageServerStub server = new RemoteManageServerStub("alice", "s3cret")) {
            // A wrong password reaches the server and gets the push-operation error message.
            assertEquals(ng(webView, R.string.result_msg_ope_push), login(webView, "wrong"));
        }
        // Once the stub is closed nothing listens, so even the correct password gets the
        // connection error message.
        assertEquals(ng(webView, R.string.result_msg_connectin_error), login(webView, "s3cret"));
    }

    @Test
    public void remoteManageSequenceReloadsTheProfileBehindTheLaunchCheck() throws Exception {
        SdeCntlTopActivityPub activity = AppHost.start();
        // The profile is swapped after start, lowering max_tab_num from 4 to 2, so the value 2 can
        // only come from a reload by the sequence.
        AppHost.useProfile(AppHost.assetProfile().replace("<max_tab_num>4<", "<max_tab_num>2<"));
        new SdeRemoteManagerAgent(activity).startRemoteManageSequence();
        assertEquals(2, activity.getmSecurityProfileParser().getMax_tab_num());
        // This host is no booted device (no "getprop sys.boot_completed"): the launch check stops the
        // sequence before it clears the block list
        assertTrue(activity.getSharedPreferences("blockList", Context.MODE_PRIVATE).contains("copyPasteDisable"));
    }

    @Test
    public void contentsAreDeployedAndComparedByVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SdeRemoteOfflineVersionManager versions = new SdeRemoteOfflineVersionManager(context);
        // Each zip's site/ entry lands directly in the content's own folder.
        assertTrue(SdeRemoteOfflineVersionManager.deployContents(context, content("c1", 1), zip("site/index.html")));
        assertTrue(SdeRemoteOfflineVersionManager.deployContents(context, content("c1", 2), zip("site/top.html")));
        // Only top.html remains: the leading site/ is dropped, and version 2 replaced version 1's
        // index.html instead of adding to it.
        assertEquals(Arrays.asList("top.html"), Arrays.asList(new File(context.getFilesDir(), "indelible/contents/c1").list()));
        // An id containing ../ is refused and no version is recorded for it.
        assertFalse(SdeRemoteOfflineVersionManager.deployContents(context, content("../c2", 1), zip("site/x.html")));
        // Only c1 is recorded, at its latest version 2.
        assertEquals(Map.of("c1", 2), versions.getVersion());

        // The same version for every installed id means no update.
        assertFalse(versions.needUpdate(Arrays.asList(content("c1", 2))));
        // A new id, c3, needs an update.
        assertTrue(versions.needUpdate(Arrays.asList(content("c1", 2), content("c3", 1))));
        // first holds entries to fetch, the newer c1 and the new c3; second holds installed ids
        // missing from the list, none here.
        Pair<List<Content>, List<Content>> diff = versions.compareVersion(Arrays.asList(content("c1", 3), content("c3", 1)));
        assertEquals(Arrays.asList("c1", "c3"), ids(diff.first));
        assertEquals(Arrays.asList(), ids(diff.second));
        // Once the list drops c1, c1 moves to second while c3 stays to fetch.
        diff = versions.compareVersion(Arrays.asList(content("c3", 1)));
        assertEquals(Arrays.asList("c3"), ids(diff.first));
        assertEquals(Arrays.asList("c1"), ids(diff.second));
    }

    /** The page calls sderemotemanager/login; returns the callback it gets. */
    private static String login(WebView webView, String password) throws InterruptedException {
        // Only scripts loaded after this point are searched, so an earlier sign-in's answer is
        // never returned.
        int before = AppHost.loaded(webView).size();
        AppHost.navigate(webView, "sde-smt-fw://sderemotemanager/login?loginid=alice&password=" + password + "&callback=onLogin");
        // Polls every 20 ms for up to 15 seconds, running queued work with AppHost.idle and
        // returning the first script that starts with onLogin(.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            AppHost.idle();
            List<String> loaded = AppHost.loaded(webView);
            for (String script : loaded.subList(before, loaded.size())) {
                if (script.startsWith("onLogin(")) {
                    return script;
                }
            }
        }
        // fail throws AssertionError, so the return below is never reached.
        fail("no callback");
        return null;
    }

    private static String ng(WebView webView, int message) {
        // Builds the expected NG answer with the localized message of the given string resource.
        return "onLogin({\"errormsg\":\"" + webView.getContext().getString(message) + "\",\"status\":\"status.NG\"})";
    }

    private static Content content(String id, int ver) {
        Content content = new Content();
        content.setId(id);
        content.setVer(ver);
        return content;
    }

    private static List<String> ids(List<Content> contents) {
        List<String> ids = new ArrayList<>();
        for (Content content : contents) {
            ids.add(content.getId());
        }
        return ids;
    }

    /**
     * Builds a zip with one entry of the given name holding a tiny HTML page; closing the
     * ZipOutputStream finishes the archive before its bytes are taken.
     */
    private static InputStream zip(String entry) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write("<html></html>".getBytes(StandardCharsets.UTF_8));
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }
}
