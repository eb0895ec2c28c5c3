package com.zenlabex.jp.sbrowser4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlPopupActivityPub;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTopActivityPub;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** ui.screen page messages. */
@RunWith(RobolectricTestRunner.class)
public class ScreenMessagesTest {
    private SdeCntlTopActivityPub activity;
    private WebView page;

    private void start() {
        activity = AppHost.start();
        page = activity.mWidgetWebView;
    }

    private void send(String message) {
        AppHost.navigate(page, "sde-smt-fw://" + message);
    }

    @Test
    public void alertDialogShowsTheQueryAndCallsBackWithTheButtonPressed() {
        start();
        send("ui.screen/alertdialog?title=T&message=Save%3F&button1=Yes&button2=No&callback=onAnswer");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Save?", shadowOf(dialog).getMessage());
        // No is the second button and sits on the negative side, so the callback gets 2.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The callback is loaded only once queued work has run.
        AppHost.idle();
        assertEquals("javascript:onAnswer(2)", AppHost.last(page, "javascript:onAnswer"));
        // Without a first button no dialog is shown (it could not be closed)
        ShadowAlertDialog.reset();
        send("ui.screen/alertdialog?message=M&callback=onAnswer");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pageLoadingIsShownWithTheMessageAndHidden() {
        start();
        send("ui.screen/showpageloading?message=Wait");
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Wait", shadowOf(loading).getMessage());
        // An alert dialog closes the loading dialog
        send("ui.screen/alertdialog?message=M&button1=OK");
        // The same loading dialog was closed by the alert.
        assertFalse(loading.isShowing());
        // A loading dialog without a message is shown and then closed by hidepageloading.
        send("ui.screen/showpageloading");
        loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        send("ui.screen/hidepageloading");
        assertFalse(loading.isShowing());
    }

    @Test
    public void screenControllerSetsOrientationAndPublishesAndClosesPopupScreens() {
        start();
        send("ui.screen/setorientation?side=landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // An unknown side leaves the orientation as it was.
        send("ui.screen/setorientation?side=upside");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // publishscreen starts the popup action with the screen name in the SCREEN_NAME extra.
        send("ui.screen/publishscreen?name=help");
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zenlabex.jp.sbrowser4android.ui.POPUP", popup.getAction());
        assertEquals("help", popup.getStringExtra("SCREEN_NAME"));
        // closescreen broadcasts an action ending in the screen name.
        send("ui.screen/closescreen?name=help");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.zenlabex.jp.sbrowser4android.control.help", sent.get(sent.size() - 1).getAction());
        // Without a name nothing is started
        send("ui.screen/publishscreen");
        // Whatever starts next is not the popup action, so the nameless message started no popup.
        assertFalse(popup.getAction().equals(shadowOf(activity).getNextStartedActivity().getAction()));
    }

    @Test
    public void layoutScreenShowsItsWidgetWhichGetsOnStartAndClosesTheScreen() {
        start();
        // Points the layout download at the asset layout file, where publishscreen below finds
        // screen help and its help_widget.
        send("data.download/set?name=sde_smt_sdk_layout&url=file%3A%2F%2F%2Fandroid_asset%2Fsde_smt_sdk_layout.xml");
        send("ui.screen/publishscreen?name=help");
        // The started intent has only the popup action; setting the class lets Robolectric build
        // SdeCntlPopupActivityPub from it.
        Intent intent = shadowOf(activity).getNextStartedActivity().setClassName(activity, SdeCntlPopupActivityPub.class.getName());
        // setup() runs the popup through create, start and resume.
        SdeCntlPopupActivityPub popup = Robolectric.buildActivity(SdeCntlPopupActivityPub.class, intent).setup().get();
        assertFalse(popup.isFinishing());
        WebView widget = popup.mWidgetManager.getWidget("help_widget");
        assertEquals(popup.mBaseLayout, widget.getParent());
        // The widget loads index.html with the query topic=start.
        assertEquals("file:///android_asset/index.html?topic=start", AppHost.last(widget, "file:"));
        RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) widget.getLayoutParams();
        // Left 10, top 20, width 300, height 400, all taken from the layout.
        assertEquals(Arrays.asList(10, 20, 300, 400), Arrays.asList(frame.leftMargin, frame.topMargin, frame.width, frame.height));
        // The finished page gets the screen sizes (less the status bar) and its layout parameters
        shadowOf(widget).getWebViewClient().onPageFinished(widget, "file:///android_asset/index.html?topic=start");
        // Portrait is 320 by 446 and landscape 470 by 296, heights already reduced by the status
        // bar.
        assertTrue(AppHost.last(widget, "javascript: var sdeOnStartInterval").contains(
                "SDKOnStart({screenSizePortrait:{width:320, height:446}, screenSizeLandscape:{width:470, height:296}, "));
        // The query topic=start reaches the widget as the parameter object {topic:'start'}.
        assertTrue(AppHost.last(widget, "javascript:sde.smt.local.InitWidgetParam").endsWith(", {topic:'start'})"));
        // Its page closes the screen by name
        AppHost.navigate(widget, "sde-smt-fw://ui.screen/closescreen?name=help");
        assertTrue(popup.isFinishing());
        // A screen that the layout does not have goes back to the login
        send("ui.screen/publishscreen?name=nosuch");
        intent = shadowOf(activity).getNextStartedActivity().setClassName(activity, SdeCntlPopupActivityPub.class.getName());
        // create() is enough, since the popup is already finishing after onCreate.
        popup = Robolectric.buildActivity(SdeCntlPopupActivityPub.class, intent).create().get();
        assertTrue(popup.isFinishing());
        assertEquals("com.zenlabex.jp.sbrowser4android.ui.LOGIN", shadowOf(popup).getNextStartedActivity().getAction());
    }
}
