/*
 * Robolectric tests of the QR/barcode scan and secure camera plug-ins as a page reaches them
 * through sde-smt-fw URLs. A request starts a go-between activity, QRCodeReaderActivity or
 * CameraAppProxyActivity, which starts the scan or camera screen for a result. The tests feed that
 * result back with receiveResult and read the JavaScript callback the web view is made to load.
 * The scan and capture helpers keep the go-between's controller in the reader and proxy fields, so
 * scanEnds and the later checks must follow them in the same test. Each answer is a status object
 * followed by the data.
 */
package com.zenlabex.jp.sbrowser4android.plugins;

import static com.zenlabex.jp.sbrowser4android.plugins.PluginHost.args;
import static com.zenlabex.jp.sbrowser4android.plugins.PluginHost.await;
import static com.zenlabex.jp.sbrowser4android.plugins.PluginHost.back;
import static com.zenlabex.jp.sbrowser4android.plugins.PluginHost.end;
import static com.zenlabex.jp.sbrowser4android.plugins.PluginHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import com.google.zxing.client.android.Intents;
import com.zenlabex.jp.sbrowser4android.AppHost;
import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.data.SdeCameraImageData;
import com.zenlabex.jp.sbrowser4android.data.SdeDataApplication;
import com.zenlabex.jp.sde4sd.commons.camera.CameraAppProxyActivity;
import com.zenlabex.jp.sde4sd.commons.camera.camera2.SdeCamera2Activity;
import com.zenlabex.jp.sde4sd.commons.qrcode.QRCodeCaptureActivity;
import com.zenlabex.jp.sde4sd.commons.qrcode.QRCodeReaderActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

/** QR / barcode scan; secure camera. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by scan and used by scanEnds; null until scan runs.
     */
    private ActivityController<QRCodeReaderActivity> reader;
    /**
     * Set by capture, and set directly in the refusal test.
     */
    private ActivityController<CameraAppProxyActivity> proxy;

    /** The page asks for a scan; the reader opens the scan screen. */
    private Intent scan(WebView web, String query) {
        // Granting the camera permission first lets the request go straight to the scan screen
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppHost.navigate(web, "sde-smt-fw://qrcodereader/read?" + query);
        reader = started(QRCodeReaderActivity.class);
        // The scan screen is started for a result from the reader, not from the launcher.
        Intent scan = shadowOf(reader.get()).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
        return scan;
    }

    /** The scan screen returns to the reader, which ends. */
    private void scanEnds(Intent scan, int resultCode, Intent data) {
        shadowOf(reader.get()).receiveResult(scan, resultCode, data);
        end(reader);
    }

    @Test
    public void qrCodeReadComesBackEscaped() throws Exception {
        WebView web = AppHost.start().mWidgetWebView;
        Intent scan = scan(web, "callback=onScan&barcodeformat=qrcode");
        // barcodeformat=qrcode becomes the scanner's FORMATS list, starting with QR_CODE.
        assertTrue(scan.getStringExtra(Intents.Scan.FORMATS).startsWith("QR_CODE,"));
        scanEnds(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "a`${b}\\"));
        // The result comes back inside a JavaScript template literal, so a backtick, the dollar of
        // ${ and a backslash are each escaped with one more backslash.
        assertEquals("onScan({'status':'status.OK'},`a\\`\\${b}\\\\`)", await(web, "onScan"));
    }

    @Test
    public void backOnTheScanScreenIsOkWithNoDataOtherEndsAreNg() throws Exception {
        WebView web = AppHost.start().mWidgetWebView;
        Intent scan = scan(web, "callback=s1");
        ActivityController<QRCodeCaptureActivity> capture = Robolectric.buildActivity(QRCodeCaptureActivity.class, scan).setup();
        // Back on the scan screen finishes it with a result that the reader takes as OK with empty
        // data.
        back(capture.get());
        assertTrue(capture.get().isFinishing());
        scanEnds(scan, shadowOf(capture.get()).getResultCode(), shadowOf(capture.get()).getResultIntent());
        assertEquals("s1({'status':'status.OK'},``)", await(web, "s1"));

        scan = scan(web, "callback=s2");
        // A cancelled scan with no intent is answered NG with empty data.
        scanEnds(scan, Activity.RESULT_CANCELED, null);
        assertEquals("s2({'status':'status.NG'},``)", await(web, "s2"));
    }

    /** The page asks for a picture; the proxy checks the camera permission and opens the camera screen. */
    private Intent capture(WebView web, String query) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppHost.navigate(web, "sde-smt-fw://sdesecurecamera/capture?" + query);
        proxy = started(CameraAppProxyActivity.class);
        // The proxy starts SdeCamera2Activity for a result and passes facing and viewfinderimage
        // through as extras.
        Intent camera = shadowOf(proxy.get()).getNextStartedActivityForResult().intent;
        assertEquals(SdeCamera2Activity.class.getName(), camera.getComponent().getClassName());
        return camera;
    }

    @Test
    public void capturedPictureComesBackAsBase64() throws Exception {
        WebView web = AppHost.start().mWidgetWebView;
        Intent camera = capture(web, "callback=onShot&facing=front&viewfinderimage=frame");
        assertEquals("front", camera.getStringExtra("facing"));
        assertEquals("frame", camera.getStringExtra("viewfinderimage"));
        // The camera screen's "finish" after a shot: Robolectric's camera gives no picture, so it is put where that screen puts it
        SdeCameraImageData picture = new SdeCameraImageData();
        picture.base64Data = "/9j/4AAQ";
        picture.width = 640;
        picture.height = 480;
        SdeDataApplication.setImageData(picture);
        shadowOf(proxy.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The OK result finishes the proxy and sends the stored picture to the page.
        assertTrue(proxy.get().isFinishing());
        JSONArray answer = args(web, "onShot");
        assertEquals("status.OK", answer.getJSONObject(0).getString("status"));
        JSONObject data = answer.getJSONObject(1);
        // Width and height come back as strings in the data object.
        assertEquals("/9j/4AAQ 640 480", data.getString("image") + " " + data.getString("width") + " " + data.getString("height"));
        // The proxy empties the shared image slot after sending it.
        assertNull(SdeDataApplication.getImageData());
    }

    @Test
    public void cancelOnTheCameraScreenIsOkWithNoPicture() throws Exception {
        WebView web = AppHost.start().mWidgetWebView;
        Intent camera = capture(web, "callback=onShot&viewfinderimage=frame");
        ActivityController<SdeCamera2Activity> screen = Robolectric.buildActivity(SdeCamera2Activity.class, camera).setup();
        // A frame named by viewfinderimage makes the viewfinder overlay visible.
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.viewFinderImage).getVisibility());
        screen.get().findViewById(R.id.cancel).performClick();
        assertTrue(screen.get().isFinishing());
        shadowOf(proxy.get()).receiveResult(camera, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        JSONArray answer = args(web, "onShot");
        assertEquals("status.OK", answer.getJSONObject(0).getString("status"));
        // Cancel counts as OK, not NG, with an empty image and zero sizes given as strings.
        assertEquals("{\"image\":\"\",\"width\":\"0\",\"height\":\"0\"}", answer.getJSONObject(1).toString());
    }

    @Test
    public void captureAfterARefusedOneAnswersOnce() throws Exception {
        WebView web = AppHost.start().mWidgetWebView;
        AppHost.navigate(web, "sde-smt-fw://sdesecurecamera/capture?callback=onShot");
        proxy = started(CameraAppProxyActivity.class);
        // The user refuses the camera and closes the dialog: the page is told it failed
        PermissionsRequest asked = shadowOf(proxy.get()).getLastRequestedPermission();
        // The denial goes straight into the proxy's callback with the same request code and
        // permissions it asked for.
        proxy.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals("status.NG", args(web, "onShot").getJSONObject(0).getString("status"));
        // The refused proxy is ended before the next capture puts a new one in the same field.
        end(proxy);
        Intent camera = capture(web, "callback=onShot");
        // An empty image data object is enough for an OK answer.
        SdeDataApplication.setImageData(new SdeCameraImageData());
        shadowOf(proxy.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals("status.OK", args(web, "onShot").getJSONObject(0).getString("status"));
        // Exactly two onShot calls, NG then OK, show the refused request is not answered again by
        // the later success.
        assertEquals(2, AppHost.loaded(web).stream().filter(s -> s.startsWith("onShot(")).count());
    }
}
