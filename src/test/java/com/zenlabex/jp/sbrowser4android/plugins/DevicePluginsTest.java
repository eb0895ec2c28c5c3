/*
 * Robolectric tests of the signature pad and two device plug-ins as a page calls them through
 * sde-smt-fw URLs. The signature pad is a separate activity whose decision comes back to the page
 * as a base64 PNG with its size. Bad parameters are refused with a message before any activity
 * starts. The barcode-reader plug-in connects a named part; device.barcode URLs with that name
 * then read through the QR reader activity, cancel, destroy and disconnect. The
 * handwritten-signature plug-in reads through the signature pad, and GraphicsMode NATIVE lets the
 * returned PNG be decoded and its pixels checked.
 */
package com.zenlabex.jp.sbrowser4android.plugins;

import static com.zenlabex.jp.sbrowser4android.plugins.PluginHost.args;
import static com.zenlabex.jp.sbrowser4android.plugins.PluginHost.await;
import static com.zenlabex.jp.sbrowser4android.plugins.PluginHost.back;
import static com.zenlabex.jp.sbrowser4android.plugins.PluginHost.end;
import static com.zenlabex.jp.sbrowser4android.plugins.PluginHost.started;
import static com.zenlabex.jp.sbrowser4android.plugins.PluginHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.google.zxing.client.android.Intents;
import com.zenlabex.jp.sbrowser4android.AppHost;
import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sde4sd.commons.qrcode.QRCodeReaderActivity;
import com.zenlabex.jp.sde4sd.commons.signaturedialog.SdeSignatureDialogActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The signature pad; the barcode-reader device plug-in and the device.barcode part it registers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevicePluginsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signatureComesBackAsPng() throws Exception {
        WebView web = AppHost.start().mWidgetWebView;
        // The pad is asked for 120 by 60 with a red stroke 3 wide on a green background.
        AppHost.navigate(web, "sde-smt-fw://sdesignaturedialog/signature?callback=onSign&width=120&height=60"
                + "&strokecolor=ff0000&strokewidth=3&bgcolor=00ff00");
        ActivityController<SdeSignatureDialogActivity> pad = started(SdeSignatureDialogActivity.class);
        // Deciding with nothing drawn returns only the background.
        tap(pad.get(), R.string.decide);
        end(pad);
        JSONArray answer = args(web, "onSign");
        assertEquals("status.OK", answer.getJSONObject(0).getString("status"));
        JSONObject data = answer.getJSONObject(1);
        byte[] png = Base64.decode(data.getString("image"), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(120, image.getWidth());
        assertEquals(60, image.getHeight());
        // The centre pixel, at half of each size, is opaque green, from the bgcolor given as
        // RRGGBB.
        assertEquals(0xff00ff00, image.getPixel(60, 30));
        assertEquals("120", data.getString("width"));
        assertEquals("60", data.getString("height"));
    }

    @Test
    public void signatureBackGivesOkWithoutImage() throws Exception {
        WebView web = AppHost.start().mWidgetWebView;
        AppHost.navigate(web, "sde-smt-fw://sdesignaturedialog/signature?callback=onSign");
        ActivityController<SdeSignatureDialogActivity> pad = started(SdeSignatureDialogActivity.class);
        // Back leaves the pad without an image, which is still OK but with an empty image and zero
        // sizes.
        back(pad.get());
        end(pad);
        JSONArray answer = args(web, "onSign");
        assertEquals("status.OK", answer.getJSONObject(0).getString("status"));
        assertEquals("{\"image\":\"\",\"width\":\"0\",\"height\":\"0\"}", answer.getJSONObject(1).toString());
    }

    @Test
    public void signatureBadParametersGiveNg() throws Exception {
        WebView web = AppHost.start().mWidgetWebView;
        // Clearing started activities first lets the null check after the loop show that no case
        // opened the pad.
        shadowOf(app).clearNextStartedActivities();
        // Each pair is a bad parameter and the string resource its error message must match: a
        // non-number, zero or negative sizes, a colour with a leading #, and a seven-digit colour
        // are each refused.
        String[][] cases = {
            {"width=wide", "result_msg_invalid_width"}, {"width=0", "result_msg_invalid_width"},
            {"height=-5", "result_msg_invalid_height"}, {"strokecolor=" + Uri.encode("#ff0000"), "result_msg_invalid_strokecolor"},
            {"strokewidth=0", "result_msg_invalid_strokewidth"}, {"bgcolor=fffffff", "result_msg_invalid_backgroundcolor"},
        };
        for (int i = 0; i < cases.length; i++) {
            // Each case uses its own callback name so its answer can't be mixed up with an earlier
            // one.
            AppHost.navigate(web, "sde-smt-fw://sdesignaturedialog/signature?callback=ng" + i + "&" + cases[i][0]);
            JSONArray answer = args(web, "ng" + i);
            // The resource id is looked up by name at run time in the app's package.
            int message = app.getResources().getIdentifier(cases[i][1], "string", app.getPackageName());
            assertEquals(cases[i][0], app.getString(message), answer.getJSONObject(0).getString("errormsg"));
            assertEquals("status.NG", answer.getJSONObject(0).getString("status"));
            assertEquals("{\"image\":\"\",\"width\":\"0\",\"height\":\"0\"}", answer.getJSONObject(1).toString());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
        // A good call after them answers once
        AppHost.navigate(web, "sde-smt-fw://sdesignaturedialog/signature?callback=onSign");
        ActivityController<SdeSignatureDialogActivity> pad = started(SdeSignatureDialogActivity.class);
        back(pad.get());
        end(pad);
        assertEquals("status.OK", status(web, "onSign"));
        // A single onSign answer in the whole load history shows the good call was answered once.
        assertEquals(1, AppHost.loaded(web).stream().filter(s -> s.startsWith("onSign(")).count());
    }

    /**
     * Reads the status field from the first argument of the callback's answer.
     */
    private static String status(WebView web, String callback) throws Exception {
        return args(web, callback).getJSONObject(0).getString("status");
    }

    @Test
    public void barcodeReaderConnectsAsADevicePartAndReadsThroughTheScanner() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        WebView web = AppHost.start().mWidgetWebView;
        // Connecting under name registers that name for device.barcode URLs.
        AppHost.navigate(web, "sde-smt-fw://sdedevbarcodereaderpub/connect?callback=c1&name=scanner");
        assertEquals("status.OK", status(web, "c1"));
        // The page reads through the part it connected
        AppHost.navigate(web, "sde-smt-fw://device.barcode/read?name=scanner&callback=onRead&barcodeformat=qrcode");
        ActivityController<QRCodeReaderActivity> reader = started(QRCodeReaderActivity.class);
        Intent scan = shadowOf(reader.get()).getNextStartedActivityForResult().intent;
        // The read goes through the same reader and scan-for-result path as a direct scan, and the
        // code comes back in backticks.
        shadowOf(reader.get()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "4901234567894"));
        end(reader);
        assertEquals("onRead({'status':'status.OK'},`4901234567894`)", await(web, "onRead"));
        // Cancel ends a read in progress with NG; with none in progress cancel itself is NG
        AppHost.navigate(web, "sde-smt-fw://device.barcode/read?name=scanner&callback=onRead2");
        // Cancel while the second read waits ends that read with NG and is itself OK.
        AppHost.navigate(web, "sde-smt-fw://device.barcode/cancel?name=scanner&callback=onCancel");
        assertEquals("onRead2({'status':'status.NG'},``)", await(web, "onRead2"));
        assertEquals("status.OK", status(web, "onCancel"));
        // The plug-in's own cancel with no read in progress is NG, and write is answered NG.
        AppHost.navigate(web, "sde-smt-fw://sdedevbarcodereaderpub/cancel?callback=onCancel2");
        assertEquals("status.NG", status(web, "onCancel2"));
        AppHost.navigate(web, "sde-smt-fw://sdedevbarcodereaderpub/write?callback=onWrite&name=scanner");
        assertEquals("status.NG", status(web, "onWrite"));
        // After disconnect the part is gone
        AppHost.navigate(web, "sde-smt-fw://sdedevbarcodereaderpub/disconnect?callback=d1&name=scanner");
        assertEquals("status.OK", status(web, "d1"));
        // After disconnect, a read under the old name starts no activity.
        shadowOf(app).clearNextStartedActivities();
        AppHost.navigate(web, "sde-smt-fw://device.barcode/read?name=scanner&callback=onRead3");
        assertNull(shadowOf(app).getNextStartedActivity());
        // A second disconnect of the same name is NG, and so is connect without a name.
        AppHost.navigate(web, "sde-smt-fw://sdedevbarcodereaderpub/disconnect?callback=d2&name=scanner");
        assertEquals("status.NG", status(web, "d2"));
        AppHost.navigate(web, "sde-smt-fw://sdedevbarcodereaderpub/connect?callback=c2");
        assertEquals("status.NG", status(web, "c2"));
    }

    @Test
    public void destroyingTheDevicePartEndsItsRead() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        WebView web = AppHost.start().mWidgetWebView;
        AppHost.navigate(web, "sde-smt-fw://sdedevbarcodereaderpub/connect?name=scanner");
        AppHost.navigate(web, "sde-smt-fw://device.barcode/read?name=scanner&callback=onRead");
        // Destroying the part while its read waits answers the read NG and removes the part, so
        // the later disconnect is NG.
        AppHost.navigate(web, "sde-smt-fw://device.barcode/destroy?name=scanner");
        assertEquals("onRead({'status':'status.NG'},``)", await(web, "onRead"));
        AppHost.navigate(web, "sde-smt-fw://sdedevbarcodereaderpub/disconnect?callback=d1&name=scanner");
        assertEquals("status.NG", status(web, "d1"));
    }

    @Test
    public void handwrittenSignatureDeviceReadsThroughTheSignaturePad() throws Exception {
        WebView web = AppHost.start().mWidgetWebView;
        // The read opens the signature pad; cancel closes it with OK, and the read is answered NG.
        AppHost.navigate(web, "sde-smt-fw://sdedevhandwrittensignaturepub/read?callback=onSign&width=50");
        started(SdeSignatureDialogActivity.class);
        AppHost.navigate(web, "sde-smt-fw://sdedevhandwrittensignaturepub/cancel?callback=onCancel");
        assertEquals("status.OK", status(web, "onCancel"));
        assertEquals("status.NG", status(web, "onSign"));
    }
}
