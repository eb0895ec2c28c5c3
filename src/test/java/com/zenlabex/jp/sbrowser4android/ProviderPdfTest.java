/*
 * Robolectric tests for three areas: the app's two content providers, a page's blob download
 * reaching a viewer, and the PDF viewer. The providers must serve files under the files directory
 * and refuse paths that lead outside it. The downloaded file must reach a viewer as a FileProvider
 * URI with a read grant, and profile directives choose that viewer. The viewer is driven by page
 * messages and renders a PDF fetched over HTTP from a cache copy. Each test writes into a fresh
 * data directory, starts the app through AppHost, and checks results the way another app would,
 * through the content resolver, or by draining the activities and dialogs Robolectric recorded.
 */
package com.zenlabex.jp.sbrowser4android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTopActivityPub;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Providers, opening a downloaded file in a viewer (via SdeAcFileOpener) and the PDF viewer. */
@RunWith(RobolectricTestRunner.class)
public class ProviderPdfTest {
    /**
     * Content URI prefix whose path is relative to getFilesDir(), so AC + "coop/a.txt" reads
     * files/coop/a.txt.
     */
    private static final String AC = "content://jp.lg.tokyo.metro.waterworks.suidoapp.aplcooperation.SdeAcContentProvider/";
    /**
     * Content URI prefix whose path starts with the segment files, so DL + "files/file_1.pdf"
     * reads file_1.pdf in getFilesDir(); a space in a name arrives percent-encoded.
     */
    private static final String DL = "content://jp.lg.tokyo.metro.waterworks.suidoapp.SdeDownloadFileContentProvider/";
    /** A minimal one-page PDF (PdfDocument, like PdfRenderer, has no native code under Robolectric). */
    private static final byte[] PDF = ("%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 100 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n")
            .getBytes(StandardCharsets.US_ASCII);

    /**
     * getStaticField looks the map up by its name sCache, so every test here fails at setup if
     * FileProvider has no field of that name.
     */
    @Before
    public void forgetFileProviderRoots() {
        // FileProvider keeps its roots statically; each test has a new data directory
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Each call returns the current test's Robolectric application, so helpers never hold an
     * earlier test's context.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The ACTION_VIEW intents the app started, oldest first (the first start also asks for permissions). */
    private static List<Intent> views() {
        List<Intent> views = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop drains the queue and
        // a later call sees only newer starts.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            // Starts with any other action, such as the permission request, are dropped here.
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                views.add(i);
            }
        }
        return views;
    }

    /**
     * Creates missing parent directories first so nested paths like coop/a.txt work in a fresh
     * data directory; Files.write replaces an existing file.
     */
    private static File write(File dir, String path, byte[] bytes) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** What another app reads through the app's content:// URI. */
    private static byte[] read(String uri) throws IOException {
        // openInputStream throws FileNotFoundException when the provider refuses the path, which
        // the refusal tests expect; try-with-resources closes the stream after readAllBytes.
        try (InputStream in = app().getContentResolver().openInputStream(Uri.parse(uri))) {
            return in.readAllBytes();
        }
    }

    @Test
    public void acContentProviderServesTheAppsFilesAndRefusesPathsOutside() throws IOException {
        write(app().getFilesDir(), "coop/a.txt", "hello".getBytes());
        // data is the parent of the files directory, so secret.txt and files2/ lie outside the
        // served tree.
        File data = app().getFilesDir().getParentFile();
        write(data, "secret.txt", "no".getBytes());
        // files2/ sits beside files/ and begins with the same letters, so the refusal has to
        // compare whole path segments, not a string prefix.
        write(data, "files2/x.txt", "no".getBytes());
        assertEquals("hello", new String(read(AC + "coop/a.txt")));
        // Each case must fail: a plain ../ step, an encoded %2F that becomes ../ only after
        // decoding, the sibling directory, and the empty path, which names no file; the case
        // string is the assertion message.
        for (String outside : new String[] {"../secret.txt", "coop/..%2F..%2Fsecret.txt", "../files2/x.txt", ""}) {
            assertThrows(outside, FileNotFoundException.class, () -> read(AC + outside));
        }
    }

    @Test
    public void downloadFileProviderServesTheFileByNameAndRefusesPathsOutside() throws IOException {
        write(app().getFilesDir(), "file_1.pdf", PDF);
        write(app().getFilesDir().getParentFile(), "secret.txt", "no".getBytes());
        // The first path segment files maps to getFilesDir(), so this reads back the file just
        // written.
        assertArrayEquals(PDF, read(DL + "files/file_1.pdf"));
        write(app().getFilesDir(), "file 2.pdf", PDF);
        // %20 has to be decoded before the lookup for the name with a space to be found.
        assertArrayEquals(PDF, read(DL + "files/file%202.pdf"));
        // Decoded, ..%2F becomes ../ and would reach secret.txt in the data directory, so the
        // provider must refuse it.
        assertThrows(FileNotFoundException.class, () -> read(DL + "files/..%2Fsecret.txt"));
    }

    @Test
    public void downloadedFileGoesToTheViewerAsAFileProviderUri() throws IOException {
        // AppHost.start returns the started top activity, whose web view widget takes the
        // download.
        SdeUiWidgetWebView web = AppHost.start().mWidgetWebView;
        // a page saves a blob download through its AndroidBlob interface
        web.getBase64FromBlobData(Base64.encodeToString(PDF, Base64.NO_WRAP), "application/pdf");
        // Exactly one viewer start is expected; views() has already discarded the permission
        // request.
        List<Intent> views = views();
        assertEquals(1, views.size());
        Intent view = views.get(0);
        assertEquals("application/pdf", view.getType());
        // The URI must end in files/file_ plus 14 digits and .pdf; the data string is the
        // assertion message, so a mismatch shows the actual URI.
        assertTrue(view.getDataString(), view.getDataString().matches(
                "content://jp\\.lg\\.tokyo\\.metro\\.waterworks\\.suidoapp\\.aplcooperation\\.SdeAcFileProvider/files/file_\\d{14}\\.pdf"));
        // Without this grant the receiving viewer could not open the content URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI back through the resolver shows it resolves to the saved bytes
        // unchanged.
        assertArrayEquals(PDF, read(view.getDataString()));
    }

    @Test
    public void profileDirectivesPickTheViewerAndRestrictOtherExtensions() throws IOException {
        // The directive ties extension pdf and MIME type application/pdf to one viewer class,
        // inserted right after the asset profile's empty useragent element.
        AppHost.useProfile(AppHost.assetProfile().replace("<useragent/>", "<useragent/><directives><directive>"
                + "<file><extension>pdf</extension><mime_type>application/pdf</mime_type></file>"
                + "<open_pkg>com.example.viewer</open_pkg><open_class>com.example.viewer.Pdf</open_class>"
                + "</directive></directives>"));
        SdeCntlTopActivityPub activity = AppHost.start();
        activity.mWidgetWebView.getBase64FromBlobData(Base64.encodeToString(PDF, Base64.NO_WRAP), "application/pdf");
        // A text/plain file matches no directive, so no viewer starts and the restricted-file
        // alert is shown instead.
        activity.mWidgetWebView.getBase64FromBlobData(Base64.encodeToString("text".getBytes(), Base64.NO_WRAP), "text/plain");
        List<Intent> views = views();
        // Only the PDF starts a viewer, and its intent names the directive's class explicitly.
        assertEquals(1, views.size());
        assertEquals("com.example.viewer.Pdf", views.get(0).getComponent().getClassName());
        assertEquals(activity.getString(R.string.error_msg_open_restricted_file),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void pdfFromAPageIsShownFromTempDataWhichRestartRemoves() throws Exception {
        SdeCntlTopActivityPub activity = AppHost.start();
        // Port 0 lets the system choose a free port, read back with getAddress() to build the URL.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Every request to /doc.pdf gets status 200 with the fixed PDF and its exact length.
        server.createContext("/doc.pdf", exchange -> {
            exchange.sendResponseHeaders(200, PDF.length);
            exchange.getResponseBody().write(PDF);
            exchange.close();
        });
        server.start();
        try {
            // The message carries the HTTP URL and the callback name pdf; the answer comes after a
            // background download, so answer() polls for it.
            AppHost.navigate(activity.mWidgetWebView, "sde-smt-fw://sdeuipdfviewpub/seturl?url=http://127.0.0.1:"
                    + server.getAddress().getPort() + "/doc.pdf&callback=pdf");
            assertEquals("pdf({'status':'status.OK'})", answer(activity.mWidgetWebView, "pdf("));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound; on success
            // the PDF has already been read.
            server.stop(0);
        }
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The dialog content's first child is a scroll container, and that container's first child
        // holds the first page's image as its first child.
        android.view.ViewGroup scroll = (android.view.ViewGroup) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        android.widget.ImageView page = (android.widget.ImageView) ((android.view.ViewGroup) scroll.getChildAt(0)).getChildAt(0);
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) page.getDrawable()).getBitmap();
        assertEquals(2 * bitmap.getWidth(), bitmap.getHeight());   // the page's 100 x 200 MediaBox at screen width
        // The viewer's working copy sits in cache/pdfview; exactly one copy, byte-identical to the
        // download, is expected.
        File tmp = new File(app().getCacheDir(), "pdfview");
        File[] copies = tmp.listFiles();
        assertEquals(1, copies.length);
        assertArrayEquals(PDF, Files.readAllBytes(copies[0].toPath()));

        Instrumentation lifecycle = InstrumentationRegistry.getInstrumentation();   // the user leaves and comes back
        lifecycle.callActivityOnPause(activity);
        lifecycle.callActivityOnStop(activity);
        lifecycle.callActivityOnRestart(activity);
        lifecycle.callActivityOnStart(activity);
        lifecycle.callActivityOnResume(activity);
        // Returning to the activity must remove the pdfview directory itself, not just the files
        // in it.
        assertFalse(tmp.exists());
    }

    @Test
    public void pdfViewerRefusesAMissingUrlOrFile() throws InterruptedException {
        WebView web = AppHost.start().mWidgetWebView;
        // No url parameter at all.
        AppHost.navigate(web, "sde-smt-fw://sdeuipdfviewpub/seturl?callback=none");
        // A relative url gets the same answer as a missing one.
        AppHost.navigate(web, "sde-smt-fw://sdeuipdfviewpub/seturl?url=doc.pdf&callback=relative");
        // An absolute file URL to a missing file fails only after the background read, so its
        // answer is polled and only its start, which includes the path, is checked.
        AppHost.navigate(web, "sde-smt-fw://sdeuipdfviewpub/seturl?url=file:///nowhere/doc.pdf&callback=missing");
        // The first two refusals are read without polling, since they are answered before any
        // background work.
        assertEquals("none({'status':'status.NG','errormsg':'url is not specified'})", AppHost.last(web, "none("));
        assertEquals("relative({'status':'status.NG','errormsg':'url is not specified'})", AppHost.last(web, "relative("));
        assertTrue(answer(web, "missing(").startsWith("missing({'status':'status.NG','errormsg':'/nowhere/doc.pdf"));
        // list() returns null when the directory does not exist, so a failed request leaves
        // neither a copy nor the directory.
        assertNull(new File(app().getCacheDir(), "pdfview").list());
    }

    /** The page's callback that starts with prefix, once the viewer has read the PDF in the background. */
    private static String answer(WebView web, String prefix) throws InterruptedException {
        // Polls every 20 ms for up to 15 seconds, letting AppHost.idle run queued work each round;
        // if no callback came, the result is null and the caller's assertion reports it.
        for (long end = System.currentTimeMillis() + 15000; AppHost.last(web, prefix) == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            AppHost.idle();
        }
        return AppHost.last(web, prefix);
    }
}
