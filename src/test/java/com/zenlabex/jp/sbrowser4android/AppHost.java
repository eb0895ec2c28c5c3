package com.zenlabex.jp.sbrowser4android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTopActivityPub;
import com.zenlabex.jp.stubs.keystore.AndroidKeyStoreStub;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/** The host's part: starts the app the way a user does and talks to its pages. */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the launcher activity of the manifest (create, start, resume) and runs the main looper. */
    public static SdeCntlTopActivityPub start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static SdeCntlTopActivityPub start(Intent intent) {
        AndroidKeyStoreStub.install();
        intent.setClassName(RuntimeEnvironment.getApplication(), SdeCntlTopActivityPub.class.getName());
        ActivityController<SdeCntlTopActivityPub> controller =
                Robolectric.buildActivity(SdeCntlTopActivityPub.class, intent).setup();
        idle();
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page navigates to url (for example an sde-smt-fw:// message) in the given WebView. */
    public static boolean navigate(WebView webView, String url) {
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle();
        return handled;
    }

    /** Every URL and script the WebView was given, oldest first. */
    public static List<String> loaded(WebView webView) {
        return ((RecordingWebViewShadow) Shadow.extract(webView)).loaded;
    }

    /** The last URL or script given to the WebView that starts with prefix, or null. */
    public static String last(WebView webView, String prefix) {
        List<String> all = loaded(webView);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).startsWith(prefix)) {
                return all.get(i);
            }
        }
        return null;
    }
}
