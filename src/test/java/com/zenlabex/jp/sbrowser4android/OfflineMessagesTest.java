package com.zenlabex.jp.sbrowser4android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.zenlabex.jp.sbrowser4android.common.SdeCmnSettingManager;
import com.zenlabex.jp.sbrowser4android.data.SdeDataManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** data.download over HTTP and the offline.* hosts, against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMessagesTest {
    private HttpServer server;
    private WebView page;

    @Before
    public void serve() throws IOException {
        // Port 0 lets the system pick a free port, so url() reads the bound port back instead of
        // assuming one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A path containing "missing" gets a 404 with no body; any other path gets 200 and
            // "body of " plus the path, e.g. "/a.xml" answers "body of /a.xml", the text the tests
            // compare against.
            boolean found = !exchange.getRequestURI().getPath().contains("missing");
            byte[] body = ("body of " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            // For a 404, -1 tells HttpServer that no body follows; for a 200 the exact byte length
            // is declared.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(found ? body : new byte[0]);
            }
        });
        server.start();
        // The app starts after the server, so the first message's request already finds it
        // listening.
        page = AppHost.start().mWidgetWebView;
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void send(String message) {
        AppHost.navigate(page, "sde-smt-fw://" + message);
    }

    /** A file the offline hosts keep, under the app's own save directory. */
    private static File offline(String dir, String name) throws IOException {
        return new File(SdeCmnSettingManager.getInstance().getSyncFileSaveDirectory(),
                "offline/SMT/" + dir + "/" + URLEncoder.encode(name, "UTF-8"));
    }

    /** Waits (a few seconds at most) for the page's callback whose script starts with prefix. */
    private String await(String prefix) throws InterruptedException {
        // Each pass idles the main looper so that posted callbacks reach the page, then looks for
        // the prefix; the sleep runs as the loop's step. On timeout it returns whatever last()
        // gives, possibly null, so the caller's assertEquals reports the failure.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            AppHost.idle();
            if (AppHost.last(page, prefix) != null) {
                break;
            }
        }
        return AppHost.last(page, prefix);
    }

    private List<byte[]> awaitData(String name, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Unlike await, this never idles the looper, and it stops as soon as at least count
            // entries exist, not exactly count.
            if (SdeDataManager.getDataSet(name).size() >= count) {
                break;
            }
        }
        return SdeDataManager.getDataSet(name);
    }

    @Test
    public void downloadSetAppendAndDeleteKeepTheBytesTheServerSent() throws InterruptedException {
        // set and append queue two downloads for "d"; the append of a 404 URL still adds an entry,
        // an empty array at index 1.
        send("data.download/set?name=d&url=" + url("/a.xml"));
        send("data.download/append?name=d&url=" + url("/missing.xml"));
        List<byte[]> data = awaitData("d", 2);
        assertEquals("body of /a.xml", new String(data.get(0), StandardCharsets.UTF_8));
        assertEquals(0, data.get(1).length);
        // set starts the set again
        send("data.download/set?name=d&url=" + url("/b.txt"));
        // awaitData("d", 1) would return the old first entry at once if the earlier set were still
        // there, so this passes only because the new set replaces the old one.
        assertEquals("body of /b.txt", new String(awaitData("d", 1).get(0), StandardCharsets.UTF_8));
        assertEquals(1, SdeDataManager.getDataSetWait("d").size());
        send("data.download/delete?name=d");
        // Checked without waiting, so delete has already taken effect when navigate returns.
        assertNull(SdeDataManager.getDataSet("d"));
        // A set without a URL is not kept
        send("data.download/set?name=e");
        assertNull(SdeDataManager.getDataSet("e"));
    }

    @Test
    public void configFileIsCachedAndRemovedWithResultCodes() throws Exception {
        File config = offline("config", "sde_smt_sdk_config.xml");
        send("offline.configfile/download?url=" + url("/config.xml") + "&callback=got");
        // Result codes: 0 when the file was fetched and written, 1 when the server answered 404,
        // and remove answers 0 at once.
        assertEquals("javascript:got(0)", await("javascript:got"));
        assertEquals("body of /config.xml", new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
        send("offline.configfile/download?url=" + url("/missing.xml") + "&callback=none");
        assertEquals("javascript:none(1)", await("javascript:none"));
        send("offline.configfile/remove?callback=gone");
        assertEquals("javascript:gone(0)", AppHost.last(page, "javascript:gone"));
        assertFalse(config.exists());
    }

    @Test
    public void predownloadedFileIsReadInOfflineModeAndRemovedWithAll() throws Exception {
        String u = url("/pre.html");
        send("offline.predownloadcontentsfile/download?url=" + u + "&callback=pre");
        // Callbacks of this host echo the URL quoted before the result code.
        assertEquals("javascript:pre('" + u + "', 0)", await("javascript:pre"));
        File file = offline("downloadfile", u);
        assertTrue(file.exists());
        // With the server down and online mode off, the set below can only be filled from the
        // predownloaded file, and it is read without waiting.
        server.stop(0);
        send("sdk.control/setonline?mode=false");
        send("data.download/set?name=o&url=" + u);
        assertArrayEquals(Files.readAllBytes(file.toPath()), SdeDataManager.getDataSet("o").get(0));
        // Online mode is restored before removing, and removeall still answers 0 after the single
        // file is gone.
        send("sdk.control/setonline?mode=true");
        send("offline.predownloadcontentsfile/remove?url=" + u + "&callback=rm");
        assertEquals("javascript:rm('" + u + "', 0)", AppHost.last(page, "javascript:rm"));
        assertFalse(file.exists());
        send("offline.predownloadcontentsfile/removeall?callback=all");
        assertEquals("javascript:all(0)", AppHost.last(page, "javascript:all"));
    }

    @Test
    public void contentsFileGivesItsPathAndGroupsComeFromTheShippedConfig() throws Exception {
        String u = url("/contents/page.html");
        send("offline.contentsfile/download?url=" + u + "&callback=got");
        assertEquals("javascript:got('" + u + "', 0)", await("javascript:got"));
        File file = offline("offlinefile", u);
        send("offline.contentsfile/getpath?url=" + u + "&callback=path");
        // The path comes URL-encoded, but for its "/" and ":"
        assertEquals("javascript:path('" + file.getParent() + "/http%253A%252F%252F127.0.0.1%253A"
                + server.getAddress().getPort() + "%252Fcontents%252Fpage.html', 0)", AppHost.last(page, "javascript:path"));
        send("offline.contentsfile/removeall?callback=all");
        assertEquals("javascript:all(0)", AppHost.last(page, "javascript:all"));
        send("offline.contentsfile/getpath?url=" + u + "&callback=nopath");
        // After removeall the path is empty and the code is 2.
        assertEquals("javascript:nopath('', 2)", AppHost.last(page, "javascript:nopath"));
        // Groups come from the SDK configuration the start reads
        AppHost.awaitConfig();
        // group1 in the read configuration lists the app's index.html asset, whose copy then shows
        // up under offlinefile.
        send("offline.contentsfile/listdownload?groupid=group1&callback=list");
        assertEquals("javascript:list('group1', 0)", await("javascript:list"));
        assertTrue(offline("offlinefile", "file:///android_asset/index.html").exists());
        send("offline.contentsfile/listremove?groupid=group1&callback=unlist");
        assertEquals("javascript:unlist('group1', 0)", AppHost.last(page, "javascript:unlist"));
        send("offline.contentsfile/listdownload?groupid=group2&callback=none");
        // A download of group2 answers code 1.
        assertEquals("javascript:none('group2', 1)", await("javascript:none"));
    }

    @Test
    public void versionIsWrittenAndReadBack() throws Exception {
        send("offline.filemanager/getversion?callback=before");
        // Before any version is written the callback gets a bare null; after setversion it gets
        // the quoted string.
        assertEquals("javascript:before(null)", AppHost.last(page, "javascript:before"));
        send("offline.filemanager/setversion?version=1.2&callback=set");
        assertEquals("javascript:set(0)", AppHost.last(page, "javascript:set"));
        send("offline.filemanager/getversion?callback=get");
        assertEquals("javascript:get('1.2')", AppHost.last(page, "javascript:get"));
        File stamp = offline("version", "sde_smt_sdk_version.properties");
        // The version is kept as a properties file holding "version=1.2".
        assertTrue(new String(Files.readAllBytes(stamp.toPath()), StandardCharsets.UTF_8).contains("version=1.2"));
        send("offline.filemanager/setversion?callback=empty");
        // A setversion without a version parameter answers 2.
        assertEquals("javascript:empty(2)", AppHost.last(page, "javascript:empty"));
    }
}
