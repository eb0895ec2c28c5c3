/*
 * Drives the top browser activity through the WebView callbacks a real page would trigger, taking
 * the WebViewClient and WebChromeClient from Robolectric's ShadowWebView and calling them
 * directly. Each test starts the activity with either the default profile or profile text replaced
 * through BrowserMenuTest.start. It then checks the last URL the WebView was asked to load, the
 * intents the activity started, the dialogs it showed or the number of tabs. The tests expect
 * AppHost.navigate to return true when the app takes a URL away from the WebView and false when
 * the page is left to load. logIn is shared with the download tests, which rely on the login it
 * stores.
 */
package com.zenlabex.jp.sbrowser4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTopActivityPub;
import com.zenlabex.jp.sbrowser4android.ui.SdeUiWidgetWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Test
    public void addressBarOpensTheTypedUrlOrSearchesTheWords() throws Exception {
        SdeCntlTopActivityPub top = BrowserMenuTest.launch();
        // The action is read from the field's own IME options, so the test presses the same key
        // the keyboard would.
        int action = top.mUriText.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        top.mUriText.setText("example.com/a");
        top.mUriText.onEditorAction(action);
        assertEquals("http://example.com/a", shadowOf(top.mWidgetWebView).getLastLoadedUrl());
        top.mUriText.setText("secure browser");
        top.mUriText.onEditorAction(action);
        // Text with a space is sent to the search URL, with the space encoded as %20.
        assertEquals("https://www.google.co.jp/m/search?hl=ja&q=secure%20browser",
                shadowOf(top.mWidgetWebView).getLastLoadedUrl());
    }

    @Test
    public void toolbarButtonsDriveTheCurrentPage() throws Exception {
        // The home URL in the profile is replaced so that the Home menu entry has a known target.
        SdeCntlTopActivityPub top = BrowserMenuTest.start("<home_url>file://$LOCAL_PATH/index.html<",
                "<home_url>https://home.example/<");
        WebView web = top.mWidgetWebView;
        // Two history entries make going back possible, and after that going forward.
        shadowOf(web).pushEntryToHistory("https://a.example/");
        shadowOf(web).pushEntryToHistory("https://b.example/");
        top.mImageBtnBack.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // After going back, the forward button is enabled.
        assertTrue(top.mImageBtnNext.isEnabled());
        top.mImageBtnNext.performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        top.mImageBtnReload.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        top.mImageBtnMenu.performClick();
        // The drawer opens with an animation; twenty 50 ms steps advance the clock by one second
        // in total, and computeScroll after each step moves the drawer so it is fully open
        // afterward.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            top.mDrawer.computeScroll();
        }
        assertTrue(top.mDrawer.isDrawerOpen(Gravity.RIGHT));
        BrowserMenuTest.tapMenu(top, R.string.menu_home);
        assertEquals("https://home.example/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pageProgressTitleAndFinishRefreshTheToolbar() throws Exception {
        SdeCntlTopActivityPub top = BrowserMenuTest.launch();
        WebView web = top.mWidgetWebView;
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // At 40 percent the load is still running, so the cancel button is shown and the bar
        // stands at 40.
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, top.mImageBtnCancelLoad.getVisibility());
        assertEquals(40, top.mProgressBar.getProgress());
        // At 100 the toolbar switches from the cancel button back to reload.
        chrome.onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, top.mImageBtnReload.getVisibility());
        assertEquals(View.INVISIBLE, top.mImageBtnCancelLoad.getVisibility());
        web.loadUrl("https://a.example/page");
        // Once the page finishes, the address bar shows its URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://a.example/page");
        assertEquals("https://a.example/page", top.mUriText.getText().toString());
    }

    @Test
    public void whitelistAllowsMatchingUrlsOnly() throws Exception {
        // The profile turns the whitelist on with three patterns and an error page, and adds one
        // URL that must open in the default browser.
        SdeCntlTopActivityPub top = BrowserMenuTest.start("<whitelist_setting>0</whitelist_setting>",
                "<whitelist_setting>1</whitelist_setting><whitelist_list>"
                + "<whitelist_url>https://*.example.com</whitelist_url>"
                + "<whitelist_url>https://docs.test/pub/*</whitelist_url>"
                + "<whitelist_url>file://$LOCAL_PATH/</whitelist_url>"
                + "</whitelist_list><whitelist_error_url>file://$LOCAL_PATH/denied.html</whitelist_error_url>",
                "<default_browser_setting>0</default_browser_setting>", "<default_browser_setting>1</default_browser_setting>"
                + "<default_browser_list><default_browser_url>https://ext.test/</default_browser_url></default_browser_list>");
        WebView web = top.mWidgetWebView;
        // A default-browser URL is handed to another app, with the URL as the intent data.
        assertTrue(AppHost.navigate(web, "https://ext.test/"));
        assertEquals("https://ext.test/", shadowOf(top).getNextStartedActivity().getDataString());
        for (String ok : new String[] {"https://a.example.com/x", "https://user:pw@b.example.com/",
                "https://docs.test/pub/a b/c?x=1", "file:///android_asset/denied.html"}) {
            assertFalse(ok, AppHost.navigate(web, ok));
        }
        // Refused: a host that only starts with the allowed name, the pattern text placed in the
        // path, an allowed name used as user info before another host, a path outside /pub/, and a
        // file in the app's own files folder, which lies outside the allowed local path.
        for (String bad : new String[] {"https://example.com.evil.test/", "https://evil.test/.example.com/",
                "https://a.example.com@evil.test/", "https://docs.test/private/",
                "file://" + top.getFilesDir().getParent() + "/files/x.html"}) {
            assertTrue(bad, AppHost.navigate(web, bad));
            // Each refused URL is replaced by the error page from the profile.
            assertEquals(bad, "file:///android_asset/denied.html", shadowOf(web).getLastLoadedUrl());
            // Loading about:blank resets the last loaded URL, so the next check cannot pass on the
            // previous error page.
            web.loadUrl("about:blank");
        }
    }

    @Test
    public void deniedUrlWithoutErrorPageShowsAnAlert() throws Exception {
        // Only the local path is allowed, and no error page is configured.
        SdeCntlTopActivityPub top = BrowserMenuTest.start("<whitelist_setting>0</whitelist_setting>",
                "<whitelist_setting>1</whitelist_setting><whitelist_list>"
                + "<whitelist_url>file://$LOCAL_PATH/</whitelist_url></whitelist_list>");
        // The page gets a title first, as a loaded page would have.
        shadowOf(top.mWidgetWebView).getWebChromeClient().onReceivedTitle(top.mWidgetWebView, "Top");
        assertTrue(AppHost.navigate(top.mWidgetWebView, "https://other.test/"));
        assertEquals(top.getString(R.string.warning_msg_not_allowed_url), BrowserMenuTest.dialogMessage());
        // The refused URL opens no new tab.
        assertEquals(1, top.mWidgetManager.getWidgetList().size());
    }

    @Test
    public void telMailAndExternalBrowserLinksStartTheirApps() throws Exception {
        SdeCntlTopActivityPub top = BrowserMenuTest.launch();
        WebView web = top.mWidgetWebView;
        // A tel link opens the dialer with the number rather than placing a call.
        assertTrue(AppHost.navigate(web, "tel:0312345678"));
        Intent dial = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0312345678", dial.getDataString());
        AppHost.navigate(web, "mailto:a@example.com");
        assertEquals("mailto:a@example.com", shadowOf(top).getNextStartedActivity().getDataString());
        AppHost.navigate(web, "ex-browser://https%3A%2F%2Fexample.com%2Fa");
        Intent chooser = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://example.com/a",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void telLinkRefusedByTheProfileShowsANotice() throws Exception {
        // The profile switches tel links off.
        SdeCntlTopActivityPub top = BrowserMenuTest.start("<tel_link>1<", "<tel_link>0<");
        AppHost.navigate(top.mWidgetWebView, "tel:0312345678");
        // Nothing is started; a notice dialog appears instead.
        assertNull(shadowOf(top).getNextStartedActivity());
        assertEquals(top.getString(R.string.warning_msg_tel_start), BrowserMenuTest.dialogMessage());
    }

    @Test
    public void linkContextMenuOpensTheLinkHereOrInANewTab() throws Exception {
        SdeCntlTopActivityPub top = BrowserMenuTest.launch();
        SdeUiWidgetWebView web = top.mWidgetWebView;
        // The hit test reports a link, which the long-press menu acts on.
        shadowOf(web).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.ANCHOR_TYPE, "https://a.example/link"));
        web.showContextMenu();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 opens the link in the current tab.
        shadowOf(menu).clickOnItem(0);
        AppHost.idle();
        assertEquals("https://a.example/link", shadowOf(web).getLastLoadedUrl());
        web.showContextMenu();
        // Item 1 opens the link in a new tab, which becomes current, so top.mWidgetWebView then
        // refers to a different WebView than web.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppHost.idle();
        assertEquals(2, top.mWidgetManager.getWidgetList().size());
        assertEquals("https://a.example/link", shadowOf(top.mWidgetWebView).getLastLoadedUrl());
    }

    @Test
    public void httpAuthSslWarningAndNotFoundPage() throws Exception {
        // The profile enables a transition to a fixed page on HTTP errors.
        SdeCntlTopActivityPub top = BrowserMenuTest.start("<err_transition>0</err_transition>",
                "<err_transition>1</err_transition><err_transition_url>https://err.example/404</err_transition_url>");
        WebView web = top.mWidgetWebView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        List<String> calls = new ArrayList<>();
        // The handler records the credentials the app passes on, which are me:pw from the login
        // dialog.
        logIn(top, "auth.example", new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                calls.add("auth " + user + ":" + password);
            }
        });
        // The login is stored under the host it was given for.
        assertEquals("auth.example", top.getmAuthList().get(0).getName());

        // The SSL error brings up a dialog, and only pressing its positive button lets the handler
        // proceed.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                calls.add("ssl proceed");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://bad.example/"));
        assertEquals(top.getString(R.string.ssl_warnings_header), BrowserMenuTest.dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Both handlers were called once, in the order of the events.
        assertEquals(List.of("auth me:pw", "ssl proceed"), calls);

        // A 404 on the main frame sends the tab to the error page set in the profile.
        client.onReceivedHttpError(web, request("https://a.example/missing"),
                new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", Collections.emptyMap(), null));
        assertEquals("https://err.example/404", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pagePermissionIsAskedThenGranted() throws Exception {
        SdeCntlTopActivityPub top = BrowserMenuTest.launch();
        List<String> calls = new ArrayList<>();
        // A camera request whose grant and deny record which one the app called.
        PermissionRequest camera = new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://a.example/"); }
            @Override public String[] getResources() { return new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { calls.add("grant"); }
            @Override public void deny() { calls.add("deny"); }
        };
        shadowOf(top.mWidgetWebView).getWebChromeClient().onPermissionRequest(camera);
        // The app first asks the user in a dialog, then asks Android for the matching runtime
        // permission.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
        // Video capture maps to the CAMERA permission.
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Feeding in a granted result for that request code makes the app grant the page's
        // request.
        top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        AppHost.idle();
        assertEquals(List.of("grant"), calls);
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() throws Exception {
        SdeCntlTopActivityPub top = BrowserMenuTest.launch();
        List<Uri[]> picked = new ArrayList<>();
        // The callback collects what the app returns to the page; no chooser parameters are given.
        shadowOf(top.mWidgetWebView).getWebChromeClient().onShowFileChooser(top.mWidgetWebView, picked::add, null);
        IntentForResult chooser = shadowOf(top).getNextStartedActivityForResult();
        // The chooser is started for a result with request code 2.
        assertEquals(2, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Returning a result with a content URI delivers it to the callback as a one-element
        // array.
        shadowOf(top).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://docs/1")));
        assertEquals("content://docs/1", picked.get(0)[0].toString());
    }

    @Test
    public void windowOpenAddsATabAndWindowCloseRemovesIt() throws Exception {
        SdeCntlTopActivityPub top = BrowserMenuTest.launch();
        SdeUiWidgetWebView first = top.mWidgetWebView;
        // The app hands the new WebView back to the opener through the transport; the message
        // targets the main looper.
        WebView.WebViewTransport transport = first.new WebViewTransport();
        Message created = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // Returning true accepts the new window, which becomes a second tab and the current one.
        assertTrue(shadowOf(first).getWebChromeClient().onCreateWindow(first, false, true, created));
        assertSame(top.mWidgetWebView, transport.getWebView());
        assertEquals(2, top.mWidgetManager.getWidgetList().size());
        // Closing the new window removes its tab and makes the first tab current again.
        shadowOf(first).getWebChromeClient().onCloseWindow(transport.getWebView());
        AppHost.idle();
        assertSame(first, top.mWidgetWebView);
        assertEquals(1, top.mWidgetManager.getWidgetList().size());
        // The last remaining tab is not closed; the app shows a message instead.
        shadowOf(first).getWebChromeClient().onCloseWindow(first);
        assertEquals(top.getString(R.string.webview_append_message), BrowserMenuTest.dialogMessage());
    }

    @Test
    public void offlineUrlsAreServedFromTheContentsFolder() throws Exception {
        SdeCntlTopActivityPub top = BrowserMenuTest.launch();
        File dir = new File(top.getFilesDir(), "indelible/contents/manual");
        dir.mkdirs();
        Files.write(new File(dir, "index.html").toPath(), "<h1>manual</h1>".getBytes(StandardCharsets.UTF_8));
        WebView web = top.mWidgetWebView;
        // The app leaves the offline URL to the WebView instead of handling it itself.
        assertFalse(AppHost.navigate(web, "offline:///manual/"));
        // A folder URL is answered with the folder's index.html.
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "offline:///manual/");
        assertEquals("<h1>manual</h1>", IOUtils.toString(page.getData(), StandardCharsets.UTF_8));
        // A missing file gives null, which leaves the request to the WebView.
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "offline:///manual/none.png"));
    }

    @Test
    public void lifecycleIsToldToThePages() throws Exception {
        // The controller lets the test step the activity through its lifecycle.
        ActivityController<SdeCntlTopActivityPub> controller = BrowserMenuTest.controller();
        WebView web = controller.get().mWidgetWebView;
        controller.pause().stop();
        // Stopping the activity tells the page through a javascript: URL that calls SDKStop.
        assertEquals("javascript:sde.smt.local.SDKStop()", AppHost.last(web, "javascript:sde.smt.local.SDK"));
        controller.restart().start().resume();
        AppHost.idle();
        // Coming back tells the page SDKRestart once the posted work has run.
        assertEquals("javascript:sde.smt.local.SDKRestart()", AppHost.last(web, "javascript:sde.smt.local.SDK"));
        // Destroying the activity sends SDKOnEnd.
        controller.pause().stop().destroy();
        assertEquals("javascript:sde.smt.local.SDKOnEnd()", AppHost.last(web, "javascript:sde.smt.local.SDK"));
    }

    @Test
    public void proxyOfTheProfileIsSetOnResume() throws Exception {
        try {
            // The profile turns the proxy on with a host, a port and two domains that bypass it.
            BrowserMenuTest.start("<proxy_setting>0</proxy_setting>",
                    "<proxy_setting>1</proxy_setting><proxy_host>127.0.0.1</proxy_host><proxy_port>8888</proxy_port>",
                    "<disable_proxy_domain_name/>", "<disable_proxy_domain_name>a.test,b.test</disable_proxy_domain_name>");
            // The clock is advanced one second so that the work posted on resume runs before the
            // checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("127.0.0.1", System.getProperty("https.proxyHost"));
            assertEquals("8888", System.getProperty("http.proxyPort"));
            // The comma-separated domains become a |-separated list, which is the format of
            // http.nonProxyHosts.
            assertEquals("a.test|b.test", System.getProperty("http.nonProxyHosts"));
        } finally {
            // System properties outlive the test in the same JVM, so both the http. and https.
            // forms are cleared even when an assertion fails.
            for (String key : new String[] {"proxyHost", "proxyPort", "nonProxyHosts"}) {
                System.clearProperty("http." + key);
                System.clearProperty("https." + key);
            }
        }
    }

    /** The page asks for a login; the user types me / pw. */
    static void logIn(SdeCntlTopActivityPub top, String host, HttpAuthHandler handler) {
        WebView web = top.mWidgetWebView;
        // Raises the login request a page would send for the given host, with realm "realm".
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, handler, host, "realm");
        AlertDialog auth = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view is a LinearLayout whose first child is the user field and whose second
        // is the password field.
        LinearLayout fields = (LinearLayout) shadowOf(auth).getView();
        ((EditText) fields.getChildAt(0)).setText("me");
        ((EditText) fields.getChildAt(1)).setText("pw");
        // Confirming passes me / pw to the handler and stores the login, which the download tests
        // rely on for the same host.
        auth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private static WebResourceRequest request(String url) {
        // A minimal main-frame GET request without headers, enough for onReceivedHttpError.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
