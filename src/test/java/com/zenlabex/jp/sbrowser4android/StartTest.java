/*
 * Robolectric tests of the app's start. They check that the launcher from AppHost.start loads the
 * asset start page into its Cordova web view, and that it answers page messages sent as sde-smt-fw
 * URLs by loading JavaScript callbacks. They also check that it parses the SDK timeouts and hands
 * off to the end screen when the security profile cannot be used. Each test drives the app only
 * through AppHost and reads results from Robolectric shadows.
 */
package com.zenlabex.jp.sbrowser4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnTimeOutParser;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlEndActivity;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTopActivityPub;
import com.zenlabex.jp.sbrowser4android.pub.ui.SdeUiCordovaViewControllerPub;

import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherLoadsTheStartPageIntoTheCordovaWebView() {
        SdeCntlTopActivityPub activity = AppHost.start();
        WebView webView = activity.mWidgetWebView;
        assertTrue(webView instanceof SdeUiCordovaViewControllerPub.CordovaWidgetWebView);
        // getLastLoadedUrl is the shadow's record of the newest load, so the start page must still
        // be the last URL loaded when start returns.
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("defalt_widget", webView.getTag());
    }

    @Test
    public void pageMessageComesBackAsJavaScriptCallback() {
        WebView webView = AppHost.start().mWidgetWebView;
        // The set message must report true before the get below can read the stored value back.
        assertTrue(AppHost.navigate(webView, "sde-smt-fw://data.hashtable/set?name=color&value=blue"));
        AppHost.navigate(webView, "sde-smt-fw://data.hashtable/get?name=color&callback=onColor");
        // loaded gives every URL the view was asked to load, not just the last, because another
        // load follows the callback; the stored name and value come back as its two arguments.
        assertTrue(AppHost.loaded(webView).contains("javascript:onColor('color','blue')"));
        // After a message, the flag-setting script is the newest load, not the callback.
        assertEquals("javascript:sde.smt.local.SetNativeReceptionFlg()", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void startParsesTheSdkConfigNamedByTheCordovaConfig() throws InterruptedException {
        // Zeroing both fields first means the 30 and 60 checked below can only come from the parse
        // that start begins, not from an earlier value.
        SdeCmnTimeOutParser.getTimeout = 0;
        SdeCmnTimeOutParser.postTimeout = 0;
        AppHost.start();
        // awaitConfig waits for the parse; reading the fields before it could still see the zeros.
        AppHost.awaitConfig();
        assertEquals(30, SdeCmnTimeOutParser.getTimeout);
        assertEquals(60, SdeCmnTimeOutParser.postTimeout);
    }

    @Test
    public void brokenSecurityProfileEndsInTheEndScreen() throws IOException {
        // Removing the init_url element breaks the asset profile; useProfile must be called before
        // start so the activity reads the edited copy.
        AppHost.useProfile(AppHost.assetProfile().replaceAll("<init_url>[^<]*</init_url>", ""));
        SdeCntlTopActivityPub activity = AppHost.start();
        assertTrue(activity.isFinishing());
        // The launcher finishes itself, and the next started activity is the end screen, whose
        // ERROR_MSG begins with the security-profile message and may carry more text.
        Intent end = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SdeCntlEndActivity.class.getName(), end.getComponent().getClassName());
        assertTrue(end.getStringExtra("ERROR_MSG").startsWith(activity.getString(R.string.error_msg_fail_security_profile_open)));
    }
}
