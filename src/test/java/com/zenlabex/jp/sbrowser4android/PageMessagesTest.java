package com.zenlabex.jp.sbrowser4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTopActivityPub;
import com.zenlabex.jp.sbrowser4android.ui.parts.SdeUiWebView;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Page messages of the built-in hosts and the plug-in (ExIF) dispatch. */
@RunWith(RobolectricTestRunner.class)
public class PageMessagesTest {
    /**
     * Script loaded after every message that the app takes, whether or not it answers.
     */
    private static final String ACK = "javascript:sde.smt.local.SetNativeReceptionFlg()";
    private SdeCntlTopActivityPub activity;
    private WebView page;

    private void start() {
        activity = AppHost.start();
        page = activity.mWidgetWebView;
    }

    private boolean send(String message) {
        // True when the app took the message, false when it was left to the WebView.
        return AppHost.navigate(page, "sde-smt-fw://" + message);
    }

    private String last() {
        List<String> all = AppHost.loaded(page);
        // Throws if nothing has been loaded yet.
        return all.get(all.size() - 1);
    }

    /** The script loaded just before the acknowledgement of the last message. */
    private String answer() {
        List<String> all = AppHost.loaded(page);
        // Asserting the ACK first makes a reply without acknowledgement fail here instead of being
        // read as an answer.
        assertEquals(ACK, all.get(all.size() - 1));
        return all.get(all.size() - 2);
    }

    @Test
    public void jsAllowListGatesMessagesAndEveryMessageIsAcknowledged() throws IOException {
        // Turns the flag from 0 to 1 and adds a single allowed prefix ending in app/, so only
        // pages below that folder may send messages.
        AppHost.useProfile(AppHost.assetProfile().replace("<js_allow_list_setting>0</js_allow_list_setting>",
                "<js_allow_list_setting>1</js_allow_list_setting>"
                        + "<js_allow_list><js_allow_url>file://$LOCAL_PATH/app/</js_allow_url></js_allow_list>"));
        start();
        // The start page is not on the list: a toast, and the acknowledgement only
        assertTrue(send("sdk.control/onstartend"));
        assertEquals(activity.getString(R.string.warning_msg_not_allowed_js_url), ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.last(page, "javascript:sde.smt.local.OnStartEnd"));
        assertEquals(ACK, last());
        // A page on the list is answered
        page.loadUrl("file:///android_asset/app/menu.html");
        send("sdk.control/onstartend");
        assertEquals("javascript:sde.smt.local.OnStartEnd()", answer());
        // An empty path is acknowledged only; a message that is no URI is left to the WebView
        page.loadUrl("file:///android_asset/app/menu.html");
        // Baseline count: an empty path adds exactly one load, the ACK.
        int count = AppHost.loaded(page).size();
        send("sdk.control/");
        assertEquals(count + 1, AppHost.loaded(page).size());
        assertEquals(ACK, last());
        // The spaces make the text an invalid URI, so navigate returns false.
        assertFalse(send("sdk.control/on start end"));
    }

    @Test
    public void sdedemoFinishClosesTheScreen() {
        start();
        send("sdedemo/finish");
        // The screen closes, and the ACK is still loaded.
        assertTrue(activity.isFinishing());
        assertEquals(ACK, last());
    }

    @Test
    public void webViewPartIsCreatedMovedAndDestroyedByName() {
        start();
        send("ui.webview/create?name=part&url=file%3A%2F%2F%2Fandroid_asset%2Findex.html&width=100&height=50&x=5&y=6");
        SdeUiWebView part = (SdeUiWebView) activity.mWidgetManager.getPartsOrDevice("part");
        RelativeLayout box = part.mPartsLayout;
        WebView partView = (WebView) box.getChildAt(0);
        assertEquals("file:///android_asset/index.html", AppHost.last(partView, "file:"));
        assertEquals(6, ((RelativeLayout.LayoutParams) box.getLayoutParams()).topMargin);
        send("ui.webview/seturl?name=part&url=https%3A%2F%2Fexample.test%2Fa");
        assertEquals("https://example.test/a", AppHost.last(partView, "https:"));
        send("ui.webview/setsize?name=part&width=200&height=80");
        assertEquals(200, partView.getLayoutParams().width);
        send("ui.webview/setposition?name=part&x=7&y=9");
        assertEquals(7, ((RelativeLayout.LayoutParams) box.getLayoutParams()).leftMargin);
        send("ui.webview/setvisibility?name=part&visibility=false");
        // visibility=false maps to INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, box.getVisibility());
        send("ui.webview/destroy?name=part");
        // Destroy both drops the name from the widget manager and detaches the box from its
        // parent.
        assertNull(activity.mWidgetManager.getPartsOrDevice("part"));
        assertNull(box.getParent());
    }

    @Test
    public void webViewMessagesReachAnotherWidgetByNameAndSkipUnknownNames() {
        start();
        // The main page answers to the name "defalt_widget", spelled as the app registers it.
        send("ui.webview/seturl?name=defalt_widget&url=https%3A%2F%2Fexample.test%2Fb");
        assertEquals("https://example.test/b", AppHost.last(page, "https:"));
        send("ui.webview/setvisibility?name=defalt_widget&visibility=false");
        assertEquals(View.INVISIBLE, page.getVisibility());
        int count = AppHost.loaded(page).size();
        send("ui.webview/seturl?name=nobody&url=https%3A%2F%2Fexample.test%2Fc");
        send("ui.webview/seturl?url=https%3A%2F%2Fexample.test%2Fc");
        // An unknown name and an absent name each add only one load, the ACK, hence count + 2.
        assertEquals(count + 2, AppHost.loaded(page).size());
    }

    @Test
    public void cooperationRunsScriptInNamedOrAllWidgets() {
        start();
        // func is run as a javascript: URL in the named widget, or without a name in every widget,
        // the main page included.
        send("ui.cooperation/call?func=a()&name=defalt_widget");
        assertEquals("javascript:a()", answer());
        send("ui.cooperation/call?func=b()");
        assertEquals("javascript:b()", answer());
        send("ui.cooperation/call?func=c()&name=nobody");
        send("ui.cooperation/call?name=defalt_widget");
        assertNull(AppHost.last(page, "javascript:c"));
        // The second-last load is the ACK of the unknown name, so neither of the last two messages
        // ran any script.
        assertEquals(ACK, AppHost.loaded(page).get(AppHost.loaded(page).size() - 2));
    }

    @Test
    public void hashtableDeleteForgetsTheValueAndKindsDoNotMix() {
        start();
        send("data.hashtable/set?name=k&value=v");
        send("data.hashtable/delete?name=k");
        send("data.hashtable/get?name=k&callback=cb");
        assertNull(AppHost.last(page, "javascript:cb"));
        // A name filled by data.download is not visible to hashtable get, so no callback is
        // loaded.
        send("data.download/set?name=d&url=file%3A%2F%2F%2Fandroid_asset%2Findex.html");
        send("data.hashtable/get?name=d&callback=cb");
        assertNull(AppHost.last(page, "javascript:cb"));
    }

    @Test
    public void sdkConfigAnswersTheValuesOfTheShippedConfig() throws InterruptedException {
        start();
        // Waits until the configuration read at start is ready; the answers below come from it.
        AppHost.awaitConfig();
        // The names are a comma list with an encoded space; only a known key comes back, so
        // "nothing" is left out.
        send("common.config/getappparam?name=title,%20nothing&callback=cb");
        assertEquals("javascript:cb({title:'Sample'})", answer());
        send("common.config/getsdenativelogparam?callback=cb");
        assertEquals("javascript:cb({level:'ERROR'})", answer());
        send("common.config/getsdeapplicationlogparam?callback=cb");
        assertEquals("javascript:cb({level:'WARN'})", answer());
        send("common.config/getsdetimeoutparam?callback=cb");
        // Numbers come back as quoted strings, in the order post then get.
        assertEquals("javascript:cb({post:'60',get:'30'})", answer());
        send("common.config/getsdebarcodeparam?callback=cb");
        assertEquals("javascript:cb({name:'reader'})", answer());
    }

    @Test
    public void sdkControlAndMdmAnswerWithTheStandInAgentsValues() {
        start();
        send("sdk.control/onstartend");
        assertEquals("javascript:sde.smt.local.OnStartEnd()", answer());
        send("mdm.auth/get?callback=cb");
        assertEquals("javascript:cb({result : \"0\", auth : \"sample-auth\", name : \"sample-user\", info : \"sample-info\"})",
                answer());
        // The stand-in reports one update entry: exists "0"
        send("mdm.file/check?callback=cb");
        assertEquals("javascript:cb({result : \"0\", exists : \"0\"})", answer());
        send("mdm.file/update?callback=cb");
        assertEquals("javascript:cb(0)", answer());
        // update also makes the page load SDKMDMOnReady.
        assertEquals("javascript:sde.smt.local.SDKMDMOnReady()", AppHost.last(page, "javascript:sde.smt.local.SDKMDMOnReady"));
    }

    @Test
    public void systemResourceAnswersTheDevicesValues() {
        start();
        // An unknown path on this host loads no callback.
        send("system.resource/nosuchpath?callback=res");
        assertNull(AppHost.last(page, "javascript:res"));
        // The device's values as Robolectric reports them
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4294967296 and 1L << 30 is 1073741824, the values expected below.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        // Arguments are block count, free blocks and available blocks; with Robolectric's
        // 4096-byte block, 1000 blocks give 4096000 and the 400 available, not the 500 free, give
        // 1638400, and likewise 8192000 and 4915200 outside.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 400);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1500, 1200);
        send("system.resource/getinfo?callback=res");
        // cpuusage is not set by the test, so -1 or up to three digits is accepted.
        assertTrue(answer(), answer().matches("javascript:res\\(\\{cpuusage : \"(-1|\\d{1,3})\", "
                + "physicalmemtotal : \"4294967296\", physicalmemavailable : \"1073741824\", storagetotal : \"4096000\", "
                + "storageavailable : \"1638400\", externalstoragetotal : \"8192000\", externalstorageavailable : \"4915200\"\\}\\)"));
    }

    @Test
    public void pluginIsFoundByClassAndMethodNameAndAnswersByEvaluateJavascript() {
        start();
        // A plug-in answers through evaluateJavascript, so the reply has no javascript: prefix and
        // is found by "cb(".
        send("osinformation/getosinformation?callback=cb");
        assertEquals("cb({'status':'status.OK'},'{\"os_info\":\"Android\",\"os_ver\":\"15\"}')",
                AppHost.last(page, "cb("));
        // Unknown plug-in, unknown method and the dead hosts give nothing but the acknowledgement
        int count = AppHost.loaded(page).size();
        send("nosuchplugin/run?callback=cb");
        send("osinformation/nosuchmethod?callback=cb");
        send("ui.pdfview/seturl?callback=cb");
        send("intent.function/getargs?callback=cb");
        send("common.logappender/logout?callback=cb");
        // Five messages, five ACKs, and nothing else loaded.
        assertEquals(count + 5, AppHost.loaded(page).size());
    }
}
