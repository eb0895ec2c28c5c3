/*
 * Drives the display-related plug-ins through sde-smt-fw page messages. Each test checks both the
 * callback script sent back and the effect on the activity's window: its brightness,
 * keep-screen-on flag and requested orientation. brightness() sends one sdebrightness method and
 * parses the number after the status object, and windowBrightness reads the window's own value, so
 * the two can be compared. The system-info test checks that the answer comes only once its
 * activity is destroyed, and that two quick requests produce one answer and leave no receiver
 * registered. The setdisp tests check that a failed request puts earlier settings back, and that a
 * callback which is not a plain name gets no script.
 */
package com.zenlabex.jp.sbrowser4android.plugins;

import static com.zenlabex.jp.sbrowser4android.plugins.PluginHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;
import android.webkit.WebView;

import com.zenlabex.jp.sbrowser4android.AppHost;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTopActivityPub;
import com.zenlabex.jp.sde4sd.commons.systeminfo.SdeSystemInfo;
import com.zenlabex.jp.sde4sd.commons.systeminfo.SdeSystemInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plug-ins that act on the screen or report about the device, brightness among them. */
@RunWith(RobolectricTestRunner.class)
public class DisplayPluginsTest {
    /** Sends the page message and returns the brightness the page's callback gets. */
    private static float brightness(WebView web, String method, String callback) throws InterruptedException {
        AppHost.navigate(web, "sde-smt-fw://sdebrightness/" + method + "&callback=" + callback);
        String script = await(web, callback);
        assertTrue(script.startsWith(callback + "({'status':'status.OK'},"));
        // For a reply such as b1({'status':'status.OK'},0.5), the text between "}," and the last
        // ")" is "0.5".
        return Float.parseFloat(script.substring(script.indexOf("},") + 2, script.length() - 1));
    }

    private static float windowBrightness(SdeCntlTopActivityPub activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    @Test
    public void brightnessStepsSetsTogglesAndResetsTheWindowBrightness() throws Exception {
        // The system brightness is set before the app starts, which gives toggle and reset a fixed
        // value to return to.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        SdeCntlTopActivityPub activity = AppHost.start();
        WebView web = activity.mWidgetWebView;
        assertEquals(0.5f, brightness(web, "set?brightness=0.5", "b1"), 0.001f);
        // Starting from 0.5, up adds 0.1 to give 0.6 and down takes it back to 0.5.
        assertEquals(0.6f, brightness(web, "up?", "b2"), 0.001f);
        assertEquals(0.5f, brightness(web, "down?", "b3"), 0.001f);
        assertEquals(0.5f, brightness(web, "get?", "b4"), 0.001f);
        assertTrue(windowBrightness(activity) > 0f && windowBrightness(activity) < 0.5f);
        // Toggling from below full brightness sets the window to 1.0.
        assertEquals(1.0f, brightness(web, "toggle?", "b5"), 0.001f);
        assertEquals(1.0f, windowBrightness(activity), 0.001f);
        // Toggling at full brightness, and reset, hand the screen back to the system's brightness (128 of 255)
        assertEquals(0.872f, brightness(web, "toggle?", "b6"), 0.001f);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, windowBrightness(activity), 0f);
        brightness(web, "set?brightness=0.2", "b7");
        // reset answers with the same value as the second toggle, even though brightness was set
        // to 0.2 just before.
        assertEquals(0.872f, brightness(web, "reset?", "b8"), 0.001f);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, windowBrightness(activity), 0f);
    }

    @Test
    public void brightnessKeepsWithinZeroToOne() throws Exception {
        WebView web = AppHost.start().mWidgetWebView;
        // Out-of-range values are clamped: 7 becomes 1, and up at 1 stays 1. Likewise -1 becomes
        // 0, and down at 0 stays 0.
        assertEquals(1.0f, brightness(web, "set?brightness=7", "b1"), 0f);
        assertEquals(1.0f, brightness(web, "up?", "b2"), 0f);
        assertEquals(0.0f, brightness(web, "set?brightness=-1", "b3"), 0f);
        assertEquals(0.0f, brightness(web, "down?", "b4"), 0f);
        assertEquals(0.6f, brightness(web, "set?brightness=0.6", "b5"), 0.001f);
        // A value that is not a number sets the lowest brightness
        assertEquals(0.0f, brightness(web, "set?brightness=bright", "b6"), 0f);
    }

    @Test
    public void osInformationGivesTheAndroidRelease() throws Exception {
        WebView web = AppHost.start().mWidgetWebView;
        AppHost.navigate(web, "sde-smt-fw://osinformation/getosinformation?callback=onOs");
        // The OS details come back as a JSON text inside single quotes, after the status object.
        assertEquals("onOs({'status':'status.OK'},'{\"os_info\":\"Android\",\"os_ver\":\"" + Build.VERSION.RELEASE + "\"}')",
                await(web, "onOs"));
    }

    @Test
    public void systemInfoComesWhenItsActivityEnds() throws Exception {
        WebView web = AppHost.start().mWidgetWebView;
        AppHost.navigate(web, "sde-smt-fw://sdesysteminfo/systeminfo?callback=onInfo");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SdeSystemInfoActivity.class.getName(), started.getComponent().getClassName());
        // Only create() is run. The activity is already finishing at that point, yet no answer is
        // sent until destroy.
        ActivityController<SdeSystemInfoActivity> info = Robolectric.buildActivity(SdeSystemInfoActivity.class, started).create();
        assertTrue(info.get().isFinishing());
        assertNull(AppHost.last(web, "onInfo("));
        info.destroy();
        String script = await(web, "onInfo");
        assertTrue(script.startsWith("onInfo({'status':'status.OK'},'"));
        // Skips past ",'" and drops the closing "')" (2 characters), which leaves the JSON text.
        JSONObject data = new JSONObject(script.substring(script.indexOf(",'") + 2, script.length() - 2));
        assertEquals(Build.MODEL, data.getString("device_name"));
        assertEquals(Build.VERSION.RELEASE, data.getString("system_version"));
        assertTrue(Integer.parseInt(data.getString("win_width")) > 0);
        assertTrue(Float.parseFloat(data.getString("pixel_ratio")) > 0);
        // Asked again twice before an answer comes: one answer, and no receiver is left behind
        AppHost.navigate(web, "sde-smt-fw://sdesysteminfo/systeminfo?callback=onInfo2");
        AppHost.navigate(web, "sde-smt-fw://sdesysteminfo/systeminfo?callback=onInfo2");
        for (int i = 0; i < 2; i++) {
            // Each of the two started activities is created and destroyed in turn, with queued
            // work run after each one.
            Robolectric.buildActivity(SdeSystemInfoActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().destroy();
            AppHost.idle();
        }
        // Two requests under the same callback name must produce exactly one onInfo2 script.
        assertEquals(1, AppHost.loaded(web).stream().filter(s -> s.startsWith("onInfo2(")).count());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(SdeSystemInfo.ACTION_SYSTEM_INFO_RESULT)).isEmpty());
    }

    private static String inparam(String luminance, String sleep, String rotation) {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips a null rotation, so passing null leaves the key out instead of sending
            // null.
            json.put("luminance", luminance).put("sleep", sleep).putOpt("rotation", rotation);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        // Comes with a leading "&" so it can follow the callback parameter.
        return "&inparam=" + Uri.encode(json.toString());
    }

    private static boolean keepsScreenOn(SdeCntlTopActivityPub activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void setDispAppliesBrightnessSleepAndRotation() throws Exception {
        SdeCntlTopActivityPub activity = AppHost.start();
        WebView web = activity.mWidgetWebView;
        // luminance 0.3 sets the window brightness, sleep ON sets FLAG_KEEP_SCREEN_ON, and
        // rotation ON locks portrait.
        AppHost.navigate(web, "sde-smt-fw://sdesetdisp/setdisp?callback=onDisp" + inparam("0.3", "ON", "ON"));
        assertEquals("onDisp({'status':'status.OK'})", await(web, "onDisp"));
        assertEquals(0.3f, windowBrightness(activity), 0f);
        assertTrue(keepsScreenOn(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void setDispRollsBackOnABadInparamAndChecksTheCallbackName() throws Exception {
        SdeCntlTopActivityPub activity = AppHost.start();
        WebView web = activity.mWidgetWebView;
        // This successful request sets the baseline (0.3, screen-on off, orientation unspecified)
        // that the failed one must restore.
        AppHost.navigate(web, "sde-smt-fw://sdesetdisp/setdisp?callback=ok1" + inparam("0.3", "OFF", "OFF"));
        await(web, "ok1");
        // No "rotation": brightness and sleep were set already and are put back
        AppHost.navigate(web, "sde-smt-fw://sdesetdisp/setdisp?callback=ng1" + inparam("0.8", "ON", null));
        assertEquals("ng1({'status':'status.NG'})", await(web, "ng1"));
        assertEquals(0.3f, windowBrightness(activity), 0f);
        assertFalse(keepsScreenOn(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // A luminance that is not a number is also answered with NG.
        AppHost.navigate(web, "sde-smt-fw://sdesetdisp/setdisp?callback=ng2" + inparam("dark", "ON", "ON"));
        assertEquals("ng2({'status':'status.NG'})", await(web, "ng2"));
        // A callback that is not a plain function name is never called
        int before = AppHost.loaded(web).size();
        AppHost.navigate(web, "sde-smt-fw://sdesetdisp/setdisp?callback=" + Uri.encode("alert(1);f") + inparam("0.4", "ON", "ON"));
        // Exactly one script is loaded for this request, the reception-flag call, and the callback
        // is never invoked.
        assertEquals(before + 1, AppHost.loaded(web).size());
        assertEquals("javascript:sde.smt.local.SetNativeReceptionFlg()", AppHost.loaded(web).get(before));
    }

    @Test
    public void reviewFlowEndsWithOk() throws Exception {
        WebView web = AppHost.start().mWidgetWebView;
        AppHost.navigate(web, "sde-smt-fw://sdereview/callreviewapi?callback=onReview");
        assertEquals("onReview({'status':'status.OK'})", await(web, "onReview"));
    }
}
