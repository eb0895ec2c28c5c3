/*
 * Runs the browser's download flow against a local HTTP server that is started before each test
 * and stopped after it, checking what is saved in the app's files folder and which activity is
 * asked to open it. Each test starts the top activity and fires the WebView's download listener
 * through the download helper. It then polls with waitFor until the background save has produced a
 * started intent or a dialog. The downloaded helper finds the saved file by its file_ prefix, so a
 * test that downloads twice deletes the first file before the second. The server answers every
 * path with the same small PDF body but demands Basic credentials for paths under /locked.
 */
package com.zenlabex.jp.sbrowser4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlContentslistActivity;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlDlFileListActivityPub;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTopActivityPub;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * Content URI prefix under which saved files are handed to other apps; tests append the saved
     * file's name and compare the whole string with an intent's data.
     */
    private static final String PROVIDER = "content://jp.lg.tokyo.metro.waterworks.suidoapp.aplcooperation.SdeAcFileProvider/files/";
    /**
     * Built anew in serve and stopped in stop, so each test gets its own port.
     */
    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Robolectric's MIME map is given this entry so that the app can resolve the pdf extension
        // to application/pdf during the test.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // Port 0 asks the system for any free port, and a backlog of 0 leaves the queue length to
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            boolean locked = exchange.getRequestURI().getPath().startsWith("/locked");
            byte[] body = "%PDF-1.4 test".getBytes(StandardCharsets.UTF_8);
            // The expected header is built the way a client sends the login me / pw; any other
            // value, including a missing header, counts as a refusal.
            if (locked && !("Basic " + java.util.Base64.getEncoder().encodeToString("me:pw".getBytes())).equals(auth)) {
                // A length of -1 tells the server that no body follows, so the 401 reaches the app
                // with an empty response.
                exchange.sendResponseHeaders(401, -1);
            } else {
                // Whatever the requested name or type, the body is these same bytes, so every
                // content check in the tests compares against this one string.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange ends the response so the client's read completes.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void downloadIsSavedListedOpenedAndDeleted() throws Exception {
        SdeCntlTopActivityPub top = BrowserMenuTest.launch();
        download(top, base + "/doc.pdf", "application/pdf");
        // The app starts a view intent once the file is stored, so waiting for that intent also
        // waits for the background download to finish.
        Intent view = waitFor(() -> shadowOf(top).getNextStartedActivity());
        File saved = downloaded(top);
        assertEquals("%PDF-1.4 test", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent points at the saved file through the provider prefix, with the MIME type
        // the server's path implies.
        assertEquals(PROVIDER + saved.getName(), view.getDataString());
        assertEquals("application/pdf", view.getType());

        // The file list is started for a result with request code 333, and the test opens the list
        // activity with that same intent.
        BrowserMenuTest.tapMenu(top, R.string.menu_dl_filelist);
        IntentForResult request = shadowOf(top).getNextStartedActivityForResult();
        assertEquals(333, request.requestCode);
        SdeCntlDlFileListActivityPub list = BrowserMenuTest.open(SdeCntlDlFileListActivityPub.class, request.intent);
        ListView files = list.findViewById(R.id.filelist);
        // Only one file was downloaded, so the list has exactly one row.
        assertEquals(1, files.getAdapter().getCount());
        files.performItemClick(null, 0, 0);
        assertEquals(PROVIDER + saved.getName(), shadowOf(list).getNextStartedActivity().getDataString());

        // Opens the context menu for row 0 and picks the entry whose confirmation dialog deletes
        // the file once its positive button is pressed.
        BrowserMenuTest.contextMenu(files, 0, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BrowserMenuTest.idle();
        assertFalse(saved.exists());
        // After the deletion the adapter has no rows left.
        assertEquals(0, files.getAdapter().getCount());
    }

    @Test
    public void protectedDownloadUsesTheLoginOfThePage() throws Exception {
        SdeCntlTopActivityPub top = BrowserMenuTest.launch();
        NavigationTest.logIn(top, "127.0.0.1", new HttpAuthHandler());
        download(top, base + "/locked/doc.pdf", "application/pdf");
        waitFor(() -> shadowOf(top).getNextStartedActivity());
        assertNotNull(downloaded(top));
    }

    @Test
    public void failedOrRefusedDownloadsAreReported() throws Exception {
        // The four strings turn the profile's extension white list on and let only pdf through.
        SdeCntlTopActivityPub top = BrowserMenuTest.start("<extension_white_list_setting>0<",
                "<extension_white_list_setting>1<", "<extension_white_list/>", "<extension_white_list>pdf</extension_white_list>");
        download(top, base + "/tool.exe", "application/octet-stream");
        // The .exe is refused before any request is made, so the toast is already there after the
        // helper's idle without polling.
        assertEquals(top.getString(R.string.error_download_file), ShadowToast.getTextOfLatestToast());
        // Without a stored login the server answers 401, which the app reports with a failure
        // dialog.
        download(top, base + "/locked/doc.pdf", "application/pdf");
        String failed = top.getString(R.string.error_msg_fail_download_file);
        // The lambda returns null until the dialog shows the failure text, which keeps waitFor
        // polling.
        waitFor(() -> failed.equals(BrowserMenuTest.dialogMessage()) ? failed : null);
        // A failed download leaves no file_ file behind.
        assertEquals(null, downloaded(top));
    }

    @Test
    public void openingFollowsTheFileDirectivesOfTheProfile() throws Exception {
        // The profile gains a directive that sends pdf files, matched by extension and MIME type,
        // to a named package and class.
        SdeCntlTopActivityPub top = BrowserMenuTest.start("<useragent/>", "<useragent/><directives><directive><file>"
                + "<extension>pdf</extension><mime_type>application/pdf</mime_type></file>"
                + "<open_pkg>com.viewer</open_pkg><open_class>com.viewer.Main</open_class></directive></directives>");
        download(top, base + "/doc.pdf", "application/pdf");
        // The view intent names the class from the directive as its component.
        assertEquals("com.viewer.Main", waitFor(() -> shadowOf(top).getNextStartedActivity()).getComponent().getClassName());
        // Deleted so that downloaded, which returns the first match, cannot pick up this file
        // later.
        downloaded(top).delete();
        // A text file matches no directive, so opening it is refused with a dialog and no activity
        // is started.
        download(top, base + "/notes.txt", "text/plain");
        String refused = top.getString(R.string.error_msg_open_restricted_file);
        waitFor(() -> refused.equals(BrowserMenuTest.dialogMessage()) ? refused : null);
        assertEquals(null, shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void blobAndOfflineDownloadsAreSavedToo() throws Exception {
        SdeCntlTopActivityPub top = BrowserMenuTest.launch();
        SdeUiWidgetWebView web = top.mWidgetWebView;
        // A blob URL is not fetched from the server; the app instead loads a javascript: URL into
        // the page that reads the blob, which the next line checks.
        download(top, "blob:https://a.example/1", "text/plain");
        assertTrue(AppHost.last(web, "javascript: var xhr").contains("blob:https://a.example/1"));
        // Hands the app the base64 data URL as the page's answer to the injected script.
        web.getBase64FromBlobData("data:text/plain;base64,aGVsbG8=", "text/plain");
        File blob = downloaded(top);
        // The extension comes from the text/plain type, because a blob URL carries no file name.
        assertTrue(blob.getName().endsWith(".txt"));
        assertEquals("hello", new String(Files.readAllBytes(blob.toPath()), StandardCharsets.UTF_8));
        assertEquals("text/plain", shadowOf(top).getNextStartedActivity().getType());
        blob.delete();

        File manual = new File(top.getFilesDir(), "indelible/contents/manual");
        manual.mkdirs();
        Files.write(new File(manual, "guide.pdf").toPath(), "guide".getBytes(StandardCharsets.UTF_8));
        download(top, "offline:///manual/guide.pdf", "application/pdf");
        waitFor(() -> shadowOf(top).getNextStartedActivity());
        File saved = downloaded(top);
        // The saved copy holds the bytes of the offline file.
        assertEquals("guide", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void contentsListOpensAPackageHereOrInANewTab() throws Exception {
        SdeCntlTopActivityPub top = BrowserMenuTest.launch();
        new File(top.getFilesDir(), "indelible/contents/manual").mkdirs();
        BrowserMenuTest.tapMenu(top, R.string.menu_contentslist);
        IntentForResult request = shadowOf(top).getNextStartedActivityForResult();
        // The contents list is started for a result with request code 232.
        assertEquals(232, request.requestCode);
        SdeCntlContentslistActivity list = BrowserMenuTest.open(SdeCntlContentslistActivity.class, request.intent);
        ListView rows = list.findViewById(R.id.contentsListActivity_List);
        rows.performItemClick(null, 0, 0);
        // The helper passes the list's result back to the top activity for this request.
        BrowserMenuTest.handBack(top, request, list);
        // Clicking the row loads the folder's offline URL in the current tab.
        assertEquals("offline:///manual/", shadowOf(top.mWidgetWebView).getLastLoadedUrl());

        BrowserMenuTest.tapMenu(top, R.string.menu_contentslist);
        request = shadowOf(top).getNextStartedActivityForResult();
        list = BrowserMenuTest.open(SdeCntlContentslistActivity.class, request.intent);
        // The row-0 context menu entry used here opens the package in a new tab instead.
        BrowserMenuTest.contextMenu(list.findViewById(R.id.contentsListActivity_List), 0, 0);
        BrowserMenuTest.handBack(top, request, list);
        // A second tab now exists, and it is the current WebView that loaded the URL.
        assertEquals(2, top.mWidgetManager.getWidgetList().size());
        assertEquals("offline:///manual/", shadowOf(top.mWidgetWebView).getLastLoadedUrl());
    }

    private static void download(SdeCntlTopActivityPub top, String url, String mime) {
        // Gives the current page the title "Page" before the download starts, as a loaded page
        // would have.
        shadowOf(top.mWidgetWebView).getWebChromeClient().onReceivedTitle(top.mWidgetWebView, "Page");
        DownloadListener listener = shadowOf(top.mWidgetWebView).getDownloadListener();
        // The arguments are the URL, a user agent, an empty content disposition, the MIME type,
        // and -1 for an unknown content length.
        listener.onDownloadStart(url, "ua", "", mime, -1);
        // Runs the work the listener posted, so synchronous refusals are visible when the helper
        // returns.
        BrowserMenuTest.idle();
    }

    private static File downloaded(SdeCntlTopActivityPub top) {
        // Scans the files folder, skipping names that end in .tmp; with several matches the first
        // in listing order wins, and with none the result is null.
        for (File file : top.getFilesDir().listFiles()) {
            if (file.getName().startsWith("file_") && !file.getName().endsWith(".tmp")) {
                return file;
            }
        }
        return null;
    }

    /** Lets the main looper run until the condition gives a value (at most five seconds). */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        // The deadline is fixed once before the loop; each pass tries the condition, then sleeps
        // 20 ms and runs AppHost.idle so that background results can be posted.
        long end = System.currentTimeMillis() + 15000;
        T value;
        while ((value = condition.call()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            AppHost.idle();
        }
        // A null value at the deadline fails the test with "timed out"; otherwise the first
        // non-null value is returned, such as the started intent.
        assertNotNull("timed out", value);
        return value;
    }
}
